package app.codec;

final class KeyTableB {
    static final CertHash[] entries =
        {new KeyTypeC(CertHash.latin1Bytes(""))
        ,new KeyTypeD(CertHash.latin1Bytes(""))};
}
