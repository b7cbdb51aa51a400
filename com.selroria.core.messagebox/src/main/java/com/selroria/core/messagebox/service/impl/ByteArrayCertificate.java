/*
 * Stores certificate bytes passed in at construction, returns them unchanged, and always reports
 * that no CA is used.
 */
package com.selroria.core.messagebox.service.impl;

public class ByteArrayCertificate
  implements CertificateSource
{
  private final byte[] certificateBytes;
  
  ByteArrayCertificate(byte[] certificateBytes)
  {
    this.certificateBytes = certificateBytes;
  }
  
  public byte[] getCertificate()
  {
    return certificateBytes;
  }
  
  public boolean isUsingCa()
  {
    return false;
  }
}
