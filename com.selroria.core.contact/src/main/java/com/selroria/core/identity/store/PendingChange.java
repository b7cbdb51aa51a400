/*
 * Pairs an IdentityProxy with the kind of change made to it; PendingIdentityRegistry queues one of
 * these per change and later delivers them to listeners.
 */
package com.selroria.core.identity.store;

import com.selroria.core.model.ChangeType;
import com.selroria.core.identity.model.IdentityHolder;
import com.selroria.core.identity.model.IdentityProxy;

class PendingChange implements IdentityHolder {
  public PendingChange(IdentityProxy target, ChangeType action) {
    this.target = target; this.action = action;
  }

  /**
   * Returns the same proxy as getProxy.
   */
  public IdentityProxy getIdentityList() {
    return target;
  }

  public IdentityProxy getProxy() {
    return target;
  }

  public ChangeType getChangeKind() {
    return action;
  }

  private final IdentityProxy target;
  private final ChangeType action;
}
