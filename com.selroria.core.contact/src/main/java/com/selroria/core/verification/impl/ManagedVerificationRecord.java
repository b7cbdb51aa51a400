/*
 * Marker type combining the verification record contract with DeletableContact, implemented by
 * VerificationElement.
 */
package com.selroria.core.verification.impl;

import com.selroria.core.contact.impl.DeletableContact;
import com.selroria.core.verification.VerificationRecord;

public interface ManagedVerificationRecord extends VerificationRecord, DeletableContact
{
}
