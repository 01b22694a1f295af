package app.codec;

final class KeyTypeC extends ByteBlock {
    KeyTypeC(byte[] bytes) {
        super(bytes);
    }
    @Override protected byte[] keyBytes() {
        return CertHash.latin1Bytes("");
    }
}
