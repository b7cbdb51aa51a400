package com.selroria.core.contact.impl;

/**
 * Any implementor of this is noted as being able to remove ContactDetailItems.
 * We use this class to disconnect {@link Contact}s from knowing about their
 * managing class.
 */
public interface ContactItemRemover {

  /**
   * Remove the given contact item.
   * 
   * @param item the contact item.
   */
  public void removeItem(ContactDetailItemImpl item);

}
