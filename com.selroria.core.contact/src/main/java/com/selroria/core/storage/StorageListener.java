/*
 * Interface for listeners that receive each batch of storage changes.
 */
package com.selroria.core.storage;

import java.util.EventListener;

public interface StorageListener extends EventListener {
  void onChange(ChangeBatch batch);
}
