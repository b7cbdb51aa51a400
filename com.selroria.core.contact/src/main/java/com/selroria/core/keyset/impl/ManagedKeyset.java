package com.selroria.core.keyset.impl;

import com.selroria.common.crypto.Keyset;
import com.selroria.core.contact.impl.DeletableContact;

/**
 * This marker interface combines multiple interfaces in a handy way.
 */
public interface ManagedKeyset extends Keyset, DeletableContact {
}
