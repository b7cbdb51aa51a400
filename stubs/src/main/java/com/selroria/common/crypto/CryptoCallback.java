// Stand-in for the maker's crypto library (com.selroria.common.crypto): what the peer network asks
// of whoever publishes or unpublishes a listing, to prove that it holds the private key of the
// listing's certificate.
package com.selroria.common.crypto;

public interface CryptoCallback {

    /** Signs data with the private key that belongs to the listing's certificate. */
    byte[] sign(byte[] data) throws CipherException;
}
