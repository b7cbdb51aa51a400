// Stand-in for the maker's crypto library (com.selroria.common.crypto), written from its callers:
// what CryptoProvider.decrypt gives back: the decrypted bytes, whose signature was verified with
// one of the supplied certificates.
package com.selroria.common.crypto;

public class DecryptionResult {

    private final byte[] plaintext;

    public DecryptionResult(byte[] plaintext) {
        this.plaintext = plaintext;
    }

    public byte[] getPlaintext() {
        return plaintext;
    }
}
