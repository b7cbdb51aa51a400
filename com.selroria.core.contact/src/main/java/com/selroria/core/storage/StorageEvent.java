/*
 * Interface for one change: the tracked record affected and its change type.
 */
package com.selroria.core.storage;

import com.selroria.core.model.ChangeType;
import com.selroria.core.storage.entry.TrackedRecord;

public interface StorageEvent {

    TrackedRecord getRecord();

    ChangeType getKind();

}
