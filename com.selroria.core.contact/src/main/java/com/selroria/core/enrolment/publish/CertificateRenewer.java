/*
 * Handles the answer to a certificate renewal request. When the service returns bytes that parse
 * to a certificate valid at the current time, those bytes replace the certificate in the
 * endorsement's keyset. That keyset is saved and set on the enrolment. The caller's one-element
 * complete array is set to true only on that path, and renewCertificate reads complete[0] after
 * execute returns.
 */
package com.selroria.core.enrolment.publish;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.Keyset;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.model.Enrolment;
import com.selroria.wsclient.service.verification.renewal.CertificateRenewalRequest;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

class CertificateRenewer extends CertificateRenewalRequest
{

  /**
   * @param x509Certificate current certificate
   * @param keyPair keypair linked to the certificate.
   */
  CertificateRenewer(EnrolmentPublisher owner, X509Certificate x509Certificate, KeyPair keyPair, CryptoProvider crypto,
      Enrolment enrolment, Endorsement endorsement, Boolean[] complete)
  {
    super(x509Certificate, keyPair);
    this.owner = owner;
    this.crypto = crypto;
    this.enrolment = enrolment;
    this.endorsement = endorsement;
    // The array is shared with the caller, which lets this callback report success back to it; the
    // caller starts it at false.
    this.complete = complete;
  }

  @Override
  protected void onRenewed(byte[] newCertBytes, KeyPair keyPair)
  {
    // Null or empty bytes leave complete unchanged and log nothing, so the caller sees no renewal.
    if (newCertBytes != null && newCertBytes.length > 0)
    {

      try
      {
        // if we can parse the certificate and it is valid then the renewal is ok.
        X509Certificate cert = crypto.parseCertificate(newCertBytes);

        if (cert != null)
        {
          // Throws if the new certificate is expired or not yet valid now; the catch below logs it
          // and complete stays false.
          cert.checkValidity();
          Keyset keyset = endorsement.getCertificateInfo();
          keyset.setCertificate(newCertBytes);
          // The keyset is saved before the enrolment is updated, so a failure in the cast below
          // still leaves the new certificate stored.
          ContactHelper.getKeysetStorage().updateKeyset(keyset);
          // the enrolment holds the same stored keyset: it takes the renewed one to publish
          ((StoredEnrolment) enrolment).setKeyset(keyset);
          complete[0] = true;
        }
        else
        {
          EnrolmentPublisher.logger.error("Unable to renew certificate for " + enrolment.getIdentity());
        }
      }
      catch (Exception ex)
      {
        // Parse, validity, storage and cast failures all end here; they are logged and not
        // rethrown.
        EnrolmentPublisher.logger.error("Obtained an invalid certificate in renew for " + enrolment.getIdentity() + ": " + ex.getLocalizedMessage());
      }


    }
  }

  final EnrolmentPublisher owner;
  private final CryptoProvider crypto;
  private final Enrolment enrolment;
  private final Endorsement endorsement;
  private final Boolean[] complete;

}
