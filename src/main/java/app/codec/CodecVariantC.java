/*
 * Wraps given bytes as a ByteBlock, the first entry in CodecRegistry.codecs; defaults come from
 * CertHash.utf8.
 */
package app.codec;

final class  CodecVariantC extends ByteBlock {
    CodecVariantC(byte[] bytes){ super(bytes); }

    @Override protected byte[] defaultBytes() {
        return CertHash.utf8("");
    }
}
