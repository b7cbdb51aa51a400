// Stand-in for the maker's certificate library (com.selroria.common.certificate): the certificate
// of the verification CA could not be had.
package com.selroria.common.certificate;

public class CACertificateNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public CACertificateNotAvailableException(String message) {
        super(message);
    }

    public CACertificateNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
