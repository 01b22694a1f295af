// Stand-in for app.codec.CertHash, a class of the obfuscated library whose other files are in src/main/java/app/codec.
package app.codec;

import java.nio.charset.StandardCharsets;

class CertHash {
    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] latin1Bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
