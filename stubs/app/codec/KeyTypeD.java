// Stand-in for app.codec.KeyTypeD, a class of the obfuscated library whose other files are in src/main/java/app/codec.
package app.codec;

final class KeyTypeD extends ByteBlock {
    KeyTypeD(byte[] bytes) {
        super(bytes);
    }
}
