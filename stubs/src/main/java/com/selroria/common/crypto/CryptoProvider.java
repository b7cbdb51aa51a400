// Stand-in for the maker's crypto library (com.selroria.common.crypto), written from its callers,
// on the JDK's providers: certificates parsed from DER, key pairs rebuilt from their encodings
// (RSA, EC or DSA), SHA-256 signatures made and checked, messages signed and encrypted for a
// recipient's RSA key (AES/GCM, the AES key under RSA-OAEP) and decrypted again.
package com.selroria.common.crypto;

import com.selroria.common.nodeid.UnifiedID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoProvider {

    private static final CryptoProvider INSTANCE = new CryptoProvider();

    private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA" };

    private static final String KEY_WRAP_CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String DATA_CIPHER = "AES/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;

    private final SecureRandom random = new SecureRandom();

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

    /** A new id for an outgoing message: a random positive number. */
    public int nextUid() {
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /** The private key encoded as PKCS#8. */
    public PrivateKey parsePrivateKey(byte[] privateKey) throws CipherException {
        return toPrivateKey(privateKey);
    }

    /**
     * The key info of an identity: a SHA-256 digest that binds the identity (its unified id, so
     * that an identity URI and its unified id give the same) to its public key (X.509-encoded). A
     * message carries the key info of its destination, by which the receiver finds which of its
     * keys the message was encrypted for.
     */
    public byte[] wrapKey(byte[] publicKey, String identity) throws CipherException {
        if (publicKey == null || identity == null) {
            throw new CipherException("No public key or identity");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(publicKey);
            digest.update((byte) 0);
            digest.update(UnifiedID.parse(identity).toString().getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot digest: " + e.getMessage(), e);
        }
    }

    /** The key info of the identity with that public key, as wrapKey(byte[], String). */
    public byte[] wrapKey(PublicKey publicKey, String identity) throws CipherException {
        return wrapKey(publicKey.getEncoded(), identity);
    }

    /**
     * Signs the data with the sender's private key and encrypts data and signature for the
     * recipient: AES-256/GCM under a new key, the key encrypted with the recipient's RSA key
     * (OAEP). decrypt reverses it.
     */
    public byte[] encrypt(PrivateKey senderKey, PublicKey recipientKey, byte[] data) throws CipherException {
        try {
            Signature signer = Signature.getInstance(signatureAlgorithm(senderKey.getAlgorithm()));
            signer.initSign(senderKey);
            signer.update(data);
            byte[] signature = signer.sign();

            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            SecretKey secret = generator.generateKey();
            byte[] iv = new byte[GCM_IV_LENGTH];
            random.nextBytes(iv);

            Cipher keyCipher = Cipher.getInstance(KEY_WRAP_CIPHER);
            keyCipher.init(Cipher.ENCRYPT_MODE, recipientKey);
            byte[] wrappedKey = keyCipher.doFinal(secret.getEncoded());

            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            DataOutputStream signedOut = new DataOutputStream(signed);
            signedOut.writeInt(signature.length);
            signedOut.write(signature);
            signedOut.write(data);
            signedOut.flush();

            Cipher dataCipher = Cipher.getInstance(DATA_CIPHER);
            dataCipher.init(Cipher.ENCRYPT_MODE, secret, new GCMParameterSpec(128, iv));
            byte[] encrypted = dataCipher.doFinal(signed.toByteArray());

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(result);
            out.writeInt(wrappedKey.length);
            out.write(wrappedKey);
            out.write(iv);
            out.write(encrypted);
            out.flush();
            return result.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot encrypt: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new CipherException("Cannot encrypt: " + e.getMessage(), e);
        }
    }

    /**
     * Decrypts what encrypt made with the recipient's private key (PKCS#8), then asks the supplier
     * for the certificates of the possible senders (the criterion is the decrypted data) and
     * checks the signature with them.
     *
     * @throws CipherException when the data is not for this key or was not signed by the key of
     *             any supplied certificate
     */
    public DecryptionResult decrypt(byte[] privateKey, CertificateSupplier supplier, byte[] data) throws CipherException {
        byte[] signature;
        byte[] plaintext;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            byte[] wrappedKey = new byte[in.readInt()];
            in.readFully(wrappedKey);
            byte[] iv = new byte[GCM_IV_LENGTH];
            in.readFully(iv);
            byte[] encrypted = new byte[in.available()];
            in.readFully(encrypted);

            Cipher keyCipher = Cipher.getInstance(KEY_WRAP_CIPHER);
            keyCipher.init(Cipher.DECRYPT_MODE, toPrivateKey(privateKey));
            SecretKey secret = new SecretKeySpec(keyCipher.doFinal(wrappedKey), "AES");

            Cipher dataCipher = Cipher.getInstance(DATA_CIPHER);
            dataCipher.init(Cipher.DECRYPT_MODE, secret, new GCMParameterSpec(128, iv));
            DataInputStream signed = new DataInputStream(new ByteArrayInputStream(dataCipher.doFinal(encrypted)));
            signature = new byte[signed.readInt()];
            signed.readFully(signature);
            plaintext = new byte[signed.available()];
            signed.readFully(plaintext);
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot decrypt: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new CipherException("Not an encrypted message: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new CipherException("Not an encrypted message: " + e.getMessage(), e);
        }
        Collection certificates = supplier.getCertificates(plaintext);
        if (certificates != null) {
            for (Iterator it = certificates.iterator(); it.hasNext();) {
                byte[] certificate = (byte[]) it.next();
                if (certificate != null && verify(certificate, plaintext, signature)) {
                    return new DecryptionResult(plaintext);
                }
            }
        }
        throw new CipherException("The message is not signed by the key of any certificate of its sender");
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
