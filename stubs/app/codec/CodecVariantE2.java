// Stand-in for app.codec.CodecVariantE2, a class of the obfuscated library whose other files are in src/main/java/app/codec.
package app.codec;

final class CodecVariantE2 extends ByteBlock {
    CodecVariantE2(byte[] bytes) {
        super(bytes);
    }
}
