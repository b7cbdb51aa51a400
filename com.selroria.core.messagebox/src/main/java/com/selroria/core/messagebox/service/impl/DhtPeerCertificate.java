/*
 * Picks certificate bytes from a DHT listing. When useCa is set and the listing has a CA
 * certificate, the endorsement certificate is preferred. Otherwise the listing's own certificate
 * is used.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.dht.bp.ListingCertificates;
import com.selroria.common.dht.bp.Listing;

import org.apache.log4j.Logger;

public class DhtPeerCertificate
  implements CertificateSource
{
  private final Listing certificate;
  private final boolean useCa;
  
  DhtPeerCertificate(Listing certificate, boolean useCa)
  {
    this.certificate = certificate;
    this.useCa = useCa;
  }
  
  public byte[] getCertificate()
  {
    byte[] cert = (byte[])null;
    if (useCa) {
      try
      {
        if (ListingCertificates.hasCaCertificate(certificate)) {
          cert = certificate.getEndorsementCertificate();
        }
      }
      catch (CACertificateNotAvailableException e)
      {
        // A failed CA lookup returns null right away and skips the plain-certificate fallback
        // below.
        Logger.getLogger(DhtPeerCertificate.class).error("CHECKME", e);
        return null;
      }
    }
    // Reached when CA use is off, when the listing has no CA certificate, or when the endorsement
    // certificate was null.
    if (cert == null) {
      cert = certificate.getCertificate();
    }
    return cert;
  }
  
  public boolean isUsingCa()
  {
    return useCa;
  }
}
