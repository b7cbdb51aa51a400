// Stand-in for the maker's crypto library (com.selroria.common.crypto), written from its callers:
// the plain Keyset, filled field by field or made from a private key, a public key and a
// certificate. Two keysets are equal when their id and all three byte arrays are.
package com.selroria.common.crypto;

import java.util.Arrays;

public class KeysetBuilder implements Keyset {

    private int id;
    private byte[] privateKey;
    private byte[] publicKey;
    private byte[] certificate;

    public KeysetBuilder() {
    }

    public KeysetBuilder(byte[] privateKey, byte[] publicKey, byte[] certificate) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.certificate = certificate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public boolean equals(Object o) {
        if (!(o instanceof KeysetBuilder)) {
            return false;
        }
        KeysetBuilder other = (KeysetBuilder) o;
        return id == other.id && Arrays.equals(privateKey, other.privateKey)
                && Arrays.equals(publicKey, other.publicKey) && Arrays.equals(certificate, other.certificate);
    }

    public int hashCode() {
        return 31 * id + Arrays.hashCode(publicKey);
    }
}
