// Stand-in for the maker's crypto library (com.selroria.common.crypto), written from its callers:
// a stored key pair with its certificate, as encoded bytes (private key PKCS#8, public key X.509,
// certificate DER).
package com.selroria.common.crypto;

public interface Keyset {

    int getId();

    void setId(int id);

    byte[] getPrivateKey();

    void setPrivateKey(byte[] privateKey);

    byte[] getPublicKey();

    void setPublicKey(byte[] publicKey);

    byte[] getCertificate();

    void setCertificate(byte[] certificate);
}
