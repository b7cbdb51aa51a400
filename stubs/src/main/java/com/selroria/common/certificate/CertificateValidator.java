// Stand-in for the maker's certificate library (com.selroria.common.certificate), written from its
// callers: whether a certificate is one the verification CA issued and is valid now.
package com.selroria.common.certificate;

import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

public final class CertificateValidator {

    private CertificateValidator() {
    }

    /**
     * True when the DER-encoded certificate is within its validity period and signed by the CA;
     * false for anything else, a missing or malformed certificate included.
     *
     * @throws CACertificateNotAvailableException when the CA's certificate can't be had
     */
    public static boolean isValid(byte[] certificate) throws CACertificateNotAvailableException {
        if (certificate == null || certificate.length == 0) {
            return false;
        }
        X509Certificate ca = CertificateManager.getInstance().getCACertificate();
        try {
            X509Certificate x509 = CryptoProvider.getInstance().parseCertificate(certificate);
            x509.checkValidity();
            x509.verify(ca.getPublicKey());
            return true;
        } catch (CipherException e) {
            return false;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
