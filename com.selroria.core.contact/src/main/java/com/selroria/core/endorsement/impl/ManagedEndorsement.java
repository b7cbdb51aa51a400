/*
 * Joins the Endorsement accessors with DeletableContact; EndorsementProxy implements this pairing.
 */
package com.selroria.core.endorsement.impl;

import com.selroria.core.contact.impl.DeletableContact;
import com.selroria.core.endorsement.Endorsement;

public interface ManagedEndorsement extends DeletableContact, Endorsement {
}
