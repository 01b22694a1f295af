package app.codec;

final class KeyTableC {
    static final CertHash[] entries =
        {new KeyBlockOne(CertHash.latin1Bytes(""))
        ,new KeyBlockTwo(CertHash.latin1Bytes(""))};
}
