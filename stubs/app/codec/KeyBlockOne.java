// Stand-in for app.codec.KeyBlockOne, a class of the obfuscated library whose other files are in src/main/java/app/codec.
package app.codec;

final class KeyBlockOne extends ByteBlock {
    KeyBlockOne(byte[] bytes) {
        super(bytes);
    }
}
