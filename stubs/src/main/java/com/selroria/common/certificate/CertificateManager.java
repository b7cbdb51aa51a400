// Stand-in for the maker's certificate library (com.selroria.common.certificate), written from its
// callers: hands out the certificates of the CA, here the stand-in CA of this process.
package com.selroria.common.certificate;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

public final class CertificateManager {

    private static final CertificateManager INSTANCE = new CertificateManager();

    private CertificateManager() {
    }

    public static CertificateManager getInstance() {
        return INSTANCE;
    }

    /** The certificate of the verification CA. */
    public X509Certificate getCACertificate() throws CACertificateNotAvailableException {
        try {
            return StandInCA.getInstance().getCertificate();
        } catch (GeneralSecurityException e) {
            throw new CACertificateNotAvailableException("CA certificate not available: " + e.getMessage(), e);
        }
    }

    /** The root certificate that the CA's certificates chain to. */
    public X509Certificate getRootCertificate() {
        try {
            return StandInCA.getInstance().getCertificate();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Root certificate not available: " + e.getMessage(), e);
        }
    }
}
