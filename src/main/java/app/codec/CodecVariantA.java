/*
 * Wraps given bytes as a ByteBlock and supplies its default bytes from CertHash.utf8.
 */
package app.codec;

final class CodecVariantA extends ByteBlock {
    CodecVariantA(byte[] bytes){ super(bytes); }

    @Override protected byte[] defaultBytes() {
        return CertHash.utf8("");
    }
}
