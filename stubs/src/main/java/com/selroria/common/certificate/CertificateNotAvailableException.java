// Stand-in for the maker's certificate library (com.selroria.common.certificate): the node's own
// certificate is not there, so it cannot join the network.
package com.selroria.common.certificate;

public class CertificateNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public CertificateNotAvailableException(String message) {
        super(message);
    }
}
