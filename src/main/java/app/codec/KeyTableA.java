package app.codec;

final class KeyTableA {
    static final CertHash[] entries =
        {new KeyTypeA(CertHash.latin1Bytes(""))
        ,new KeyTypeB(CertHash.latin1Bytes(""))};
}
