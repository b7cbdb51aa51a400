/*
 * Acts as the MetricsSink during reload. For each loaded row, it reuses the proxy cached under the
 * same id in the old map and points it at the fresh identity, or creates a new proxy, then puts
 * the proxy into the new map.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.identity.model.IdentityProxy;

import java.util.LinkedHashMap;

class PendingIdentityLoader implements MetricsSink {
  PendingIdentityLoader(PendingIdentityRegistry reg, LinkedHashMap old_identities,
      LinkedHashMap new_identities) {

    registry = reg;

    old_map = old_identities;
    changed_map = new_identities;
  }

  public void load(PendingIdentity identity) {
    int id = identity.getId();

    IdentityProxy p;
    if (old_map == null)
      p = null;
    else
      p = (IdentityProxy) old_map.get(new Integer(id));

    if (p == null) {
      // The third argument is true only when an old map exists, which is every reload after the
      // first.
      p = new IdentityProxy(registry, identity, old_map != null);
    }
    else {
      p.setDelegate(identity);
    }

    changed_map.put(id, p);
  }

  public void accept(Object o) {
    load((PendingIdentity) o);
  }

  private final LinkedHashMap changed_map;
  private final LinkedHashMap old_map;
  final PendingIdentityRegistry registry;
}
