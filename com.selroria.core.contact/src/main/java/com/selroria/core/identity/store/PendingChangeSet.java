/*
 * Carries the PendingChange entries of one notification together with its channel name, which is
 * Manual when none was given; the collection is stored as passed, not copied.
 */
package com.selroria.core.identity.store;

import com.selroria.core.identity.model.IdentityGroup;

import java.util.Collection;

class PendingChangeSet implements IdentityGroup {
  public PendingChangeSet(Collection changes, String evt_name) {
    this.identities = changes; this.source = evt_name;
  }

  public Collection getItems() {
    return identities;
  }

  public String getName() {
    return source;
  }

  private final Collection identities;
  private final String source;
}
