/*
 * One recorded change, pairing the affected keyset record with its change type.
 */
package com.selroria.core.keyset;

import com.selroria.core.keyset.impl.KeysetRecord;
import com.selroria.core.model.ChangeType;

public interface KeysetChange {

    KeysetRecord getRecord();

    ChangeType getAction();

}
