package app.codec;

final class KeyTypeB extends ByteBlock {
    KeyTypeB(byte[] bytes) {
        super(bytes);
    }
    @Override protected byte[] keyBytes() {
        return CertHash.latin1Bytes("");
    }
}
