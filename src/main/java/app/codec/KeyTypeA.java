package app.codec;

final class KeyTypeA extends ByteBlock {
    KeyTypeA(byte[] bytes) {
        super(bytes);
    }
    @Override protected byte[] keyBytes() {
        return CertHash.latin1Bytes("");
    }
}
