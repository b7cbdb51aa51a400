package com.selroria.core.contact.impl;

/**
 * Answers questions about what a contact contains.
 */
public interface ContactMatcher {

  /**
   * Does the contact match this category?
   * 
   * @param categoryId the category id.
   * @return <code>true</code> if it does,
   * <code>false</code> if it does not.
   */
  public boolean hasCategory(String categoryId);

  /**
   * Does the contact have details with this contact field id and owner?
   * 
   * @param contactFieldId the contact field.
   * @param ownerId the owner id.
   * @return <code>true</code> if it does,
   * <code>false</code> if it does not.
   */
  public boolean containsItem(String contactFieldId, int ownerId)
      throws UnknownContactIdException;

  /**
   * Does the contact have items with this contact field id owned by the owner?
   * 
   * @param contactFieldId the contact field.
   * @param ownerId the owner id.
   * @return <code>true</code> if it does,
   * <code>false</code> if it does not.
   */
  public boolean containsItemOwnedBy(String contactFieldId, int ownerId);

}
