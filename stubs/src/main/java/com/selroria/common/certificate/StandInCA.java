// Stand-in for the maker's certificate authority (a server that is not here): a CA made in this
// process, with a fresh RSA key and a self-signed certificate named "Selroria stand-in CA", which
// issues certificates with BouncyCastle. It serves as the root and as the verification CA.
package com.selroria.common.certificate;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandInCA {

    private static final Logger logger = Logger.getLogger(StandInCA.class);

    public static final String NAME = "CN=Selroria stand-in CA,O=Selroria stand-in";

    private static final long TEN_YEARS = 3650L * 24 * 60 * 60 * 1000;

    private static StandInCA instance;

    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final SecureRandom random = new SecureRandom();

    private StandInCA() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        X500Principal name = new X500Principal(NAME);
        long now = System.currentTimeMillis();
        certificate = build(name, keyPair.getPublic(), new Date(now - 60000L), new Date(now + TEN_YEARS), true);
        logger.info("Stand-in CA made: " + NAME + " (no real certificate authority is contacted)");
    }

    /** The CA of this process, made on first use. */
    public static synchronized StandInCA getInstance() throws GeneralSecurityException {
        if (instance == null) {
            instance = new StandInCA();
        }
        return instance;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** A certificate for the subject's public key, valid between the two dates, signed by this CA. */
    public X509Certificate issue(X500Principal subject, PublicKey publicKey, Date notBefore, Date notAfter)
            throws GeneralSecurityException {
        return build(subject, publicKey, notBefore, notAfter, false);
    }

    private X509Certificate build(X500Principal subject, PublicKey publicKey, Date notBefore, Date notAfter,
            boolean ca) throws GeneralSecurityException {
        try {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal(NAME),
                    new BigInteger(64, random).abs(), notBefore, notAfter, subject, publicKey);
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException("Cannot sign the certificate: " + e.getMessage(), e);
        } catch (org.bouncycastle.cert.CertIOException e) {
            throw new GeneralSecurityException("Cannot build the certificate: " + e.getMessage(), e);
        }
    }
}
