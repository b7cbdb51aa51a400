// Stand-in for the maker's crypto library (com.selroria.common.crypto), written from its callers,
// on the JDK's providers: certificates parsed from DER, key pairs rebuilt from their encodings
// (RSA, EC or DSA), SHA-256 signatures made and checked.
package com.selroria.common.crypto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class CryptoProvider {

    private static final CryptoProvider INSTANCE = new CryptoProvider();

    private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA" };

    private CryptoProvider() {
    }

    public static CryptoProvider getInstance() {
        return INSTANCE;
    }

    /** The X.509 certificate encoded in DER (or PEM) bytes. */
    public X509Certificate parseCertificate(byte[] certificate) throws CipherException {
        if (certificate == null) {
            throw new CipherException("No certificate");
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificate));
        } catch (GeneralSecurityException e) {
            throw new CipherException("Not a certificate: " + e.getMessage(), e);
        }
    }

    /** The key pair from a public key encoded as X.509 and a private key encoded as PKCS#8. */
    public KeyPair createKeyPair(byte[] publicKey, byte[] privateKey) throws CipherException {
        return new KeyPair(toPublicKey(publicKey), toPrivateKey(privateKey));
    }

    public byte[] getPrivateKeyBytes(KeyPair keyPair) {
        return keyPair.getPrivate().getEncoded();
    }

    public byte[] getPublicKeyBytes(KeyPair keyPair) {
        return keyPair.getPublic().getEncoded();
    }

    /** The SHA-256 signature of data made with the PKCS#8-encoded private key. */
    public byte[] sign(byte[] privateKey, byte[] data) throws CipherException {
        PrivateKey key = toPrivateKey(privateKey);
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm(key.getAlgorithm()));
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot sign: " + e.getMessage(), e);
        }
    }

    /** The signature of the text's UTF-8 bytes. */
    public byte[] sign(byte[] privateKey, String data) throws CipherException {
        return sign(privateKey, data.getBytes(StandardCharsets.UTF_8));
    }

    /** True when signature is the SHA-256 signature of data by the key of the certificate. */
    public boolean verify(byte[] certificate, byte[] data, byte[] signature) throws CipherException {
        if (signature == null) {
            return false;
        }
        PublicKey key = parseCertificate(certificate).getPublicKey();
        try {
            Signature verifier = Signature.getInstance(signatureAlgorithm(key.getAlgorithm()));
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (java.security.SignatureException e) {
            // a malformed signature is one that does not verify
            return false;
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot verify: " + e.getMessage(), e);
        }
    }

    private static PublicKey toPublicKey(byte[] encoded) throws CipherException {
        if (encoded == null) {
            throw new CipherException("No public key");
        }
        for (int i = 0; i < KEY_ALGORITHMS.length; i++) {
            try {
                return KeyFactory.getInstance(KEY_ALGORITHMS[i]).generatePublic(new X509EncodedKeySpec(encoded));
            } catch (GeneralSecurityException e) {
                // not a key of this algorithm: try the next one
            }
        }
        throw new CipherException("Not an RSA, EC or DSA public key");
    }

    private static PrivateKey toPrivateKey(byte[] encoded) throws CipherException {
        if (encoded == null) {
            throw new CipherException("No private key");
        }
        for (int i = 0; i < KEY_ALGORITHMS.length; i++) {
            try {
                return KeyFactory.getInstance(KEY_ALGORITHMS[i]).generatePrivate(new PKCS8EncodedKeySpec(encoded));
            } catch (GeneralSecurityException e) {
                // not a key of this algorithm: try the next one
            }
        }
        throw new CipherException("Not an RSA, EC or DSA private key");
    }

    private static String signatureAlgorithm(String keyAlgorithm) {
        if ("EC".equals(keyAlgorithm)) {
            return "SHA256withECDSA";
        }
        return "SHA256with" + keyAlgorithm;
    }
}
