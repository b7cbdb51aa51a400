/*
 * Describes one change to a cube object with its change type as a binding, and optionally carries
 * members that build up across setMembers calls.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.CubeBinding;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.model.ChangeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class EntryChangeEvent implements CubeBinding {

  private final CubeObject entry;

  private final ChangeType eventType;

  private Collection items;

  public EntryChangeEvent(CubeObject entry, ChangeType eventType) {
    this.entry = entry;
    this.eventType = eventType;
  }

  /**
   * Appends rather than replaces, creating the list on the first call.
   */
  public void setMembers(Collection items) {
    if (this.items == null) {
      this.items = new ArrayList();
    }

    this.items.addAll(items);

  }

  public CubeObject getBoundObject() {
    return entry;
  }

  public ChangeType getModel() {
    return eventType;
  }

  /**
   * Returns an immutable empty list until setMembers has been called.
   */
  public Collection getItems() {
    if (items == null) {
      return Collections.emptyList();
    }
    return items;
  }
}
