/*
 * Supplies certificate bytes and says whether CA-based certificate selection applies.
 */
package com.selroria.core.messagebox.service.impl;

public abstract interface CertificateSource
{
  public abstract byte[] getCertificate();
  
  public abstract boolean isUsingCa();
}
