/*
 * Publishes one package-wide static array of two codec objects, each built from UTF-8 bytes.
 */
package app.codec;

final class CodecRegistry {
    static final CertHash[] codecs = new CertHash[]{
        new CodecVariantC(CertHash.utf8("")),
        new CodecVariantE2(CertHash.utf8(""))
    };
}
