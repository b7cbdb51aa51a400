/*
 * Delivers one PendingChangeSet to a PendingIdentityListener;
 * PendingIdentityRegistry.notifyChanges hands one instance to notifyListeners for each batch.
 */
package com.selroria.core.identity.store;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.pending.PendingIdentityListener;

class PendingChangeNotifier extends AbstractEventListenerNotifier {
  PendingChangeNotifier(PendingIdentityRegistry reg, PendingChangeSet evt_change_set) {
    registry = reg;
    change_set = evt_change_set;
  }

  public void notifyListener(PendingIdentityListener l) {
    l.pendingIdentityChanged(change_set);
  }

  public void notify(Object o) {
    // Any object that is not a PendingIdentityListener fails here with ClassCastException.
    notifyListener((PendingIdentityListener) o);
  }

  private final PendingChangeSet change_set;
  final PendingIdentityRegistry registry;
}
