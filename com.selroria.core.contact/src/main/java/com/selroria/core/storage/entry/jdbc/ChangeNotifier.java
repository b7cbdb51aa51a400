/*
 * Carries one ChangeBatch to each listener that the registry passes to notify. It forwards the
 * batch to that listener's onChange method.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.storage.StorageListener;

class ChangeNotifier extends AbstractEventListenerNotifier {
  
  //------------------------------------------------
  // ATTRIBUTES
  //------------------------------------------------
  private final ChangeBatchImpl batch;
  final AbstractOperationalStorage storage;
  //------------------------------------------------
  // CONSTRUCTORS
  //------------------------------------------------
  ChangeNotifier(AbstractOperationalStorage storage,
                 ChangeBatchImpl batch) {
    this.storage = storage;
    this.batch = batch;
  }
  
  //------------------------------------------------
  // METHODS
  //------------------------------------------------
  public void dispatch(StorageListener listener) {
      listener.onChange(batch);
  }

  /**
   * Every registered listener must be a StorageListener, or this cast throws ClassCastException.
   * addStorageListener registers only that type.
   */
  public void notify(Object listener) {
      dispatch((StorageListener) listener);
  }

}
