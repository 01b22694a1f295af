// Stand-in for app.codec.ByteBlock, a class of the obfuscated library whose other files are in src/main/java/app/codec.
package app.codec;

class ByteBlock extends CertHash {
    ByteBlock(byte[] bytes) {
    }

    protected byte[] defaultBytes() {
        return null;
    }

    protected byte[] keyBytes() {
        return null;
    }
}
