package com.selroria.core.contact;

import com.selroria.core.model.ContactRecord;

/**
 * The contact of the user: its detail items are the user's own identities.
 */
public interface SelfContact extends ContactRecord {
}
