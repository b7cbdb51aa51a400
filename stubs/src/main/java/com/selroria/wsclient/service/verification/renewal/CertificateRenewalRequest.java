// Stand-in for the maker's certificate renewal web service client
// (com.selroria.wsclient.service.verification.renewal). No server is contacted: the stand-in CA of
// this process renews the certificate, with the same subject and public key and a validity as long
// as the old one's, starting now, and hands it to onRenewed.
package com.selroria.wsclient.service.verification.renewal;

import com.selroria.common.certificate.StandInCA;
import com.xynk.server.verification.exception.VerificationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class CertificateRenewalRequest {

    private static final Logger logger = Logger.getLogger(CertificateRenewalRequest.class);

    private final X509Certificate certificate;
    private final KeyPair keyPair;

    /**
     * @param certificate the certificate to renew
     * @param keyPair the key pair the certificate was issued for
     */
    protected CertificateRenewalRequest(X509Certificate certificate, KeyPair keyPair) {
        this.certificate = certificate;
        this.keyPair = keyPair;
    }

    /** Asks for the renewal; onRenewed receives the new certificate. */
    public void execute() throws VerificationException {
        long validity = certificate.getNotAfter().getTime() - certificate.getNotBefore().getTime();
        long now = System.currentTimeMillis();
        X509Certificate renewed;
        try {
            renewed = StandInCA.getInstance().issue(certificate.getSubjectX500Principal(), keyPair.getPublic(),
                    new Date(now), new Date(now + validity));
            logger.info("Stand-in CA renewed the certificate of " + certificate.getSubjectX500Principal().getName());
            onRenewed(renewed.getEncoded(), keyPair);
        } catch (GeneralSecurityException e) {
            throw new VerificationException("error.certificate.renewal");
        }
    }

    /** Receives the renewed certificate, DER-encoded, and the key pair it is for. */
    protected abstract void onRenewed(byte[] certificate, KeyPair keyPair);
}
