// Stand-in for app.codec.KeyBlockTwo, a class of the obfuscated library whose other files are in src/main/java/app/codec.
package app.codec;

final class KeyBlockTwo extends ByteBlock {
    KeyBlockTwo(byte[] bytes) {
        super(bytes);
    }
}
