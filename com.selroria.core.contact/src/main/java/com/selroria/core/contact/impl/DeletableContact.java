/*
 * Contract for flagging a contact deleted and asking whether it still exists.
 */
package com.selroria.core.contact.impl;

public interface DeletableContact {
  public void setDeleted();

  boolean exists();
}
