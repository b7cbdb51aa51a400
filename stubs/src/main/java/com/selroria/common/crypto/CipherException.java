// Stand-in for the maker's crypto library (com.selroria.common.crypto): a key, certificate or
// signature operation failed (bad encoding, unknown algorithm, wrong key).
package com.selroria.common.crypto;

public class CipherException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
