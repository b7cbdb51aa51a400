package com.selroria.core.contact.category;

import com.selroria.core.contact.contactfield.ContactFieldSorter;

/** A registry of contact field categories.
  * 
  * <p>Clients should obtain handles on the <code>CategoryRegistry</code> through
  * <code>ContactService</code>.
  */
public interface CategoryRegistry {
  
  /** Obtains the categories registered.
   * 
   * @return A <code>Category[]</code>
   * @see com.selroria.core.contact.category.Category
   */
  public Category[] getCategories();
  
  /** Gets a <code>Category</code> by identifier.
   * 
   * @param categoryId The identifier of the desired <code>Category</code>.
   * @return A <code>Category</code> corresponding to an identifier, or null if no
   *          such <code>Category</code> is registered.
   */
  public Category getCategory(String categoryId);
  
  /** Gets the Contact Field sorter associated with the registry.
   * 
   * @return An implementation of <code>ContactFieldSorter</code> sorting in terms of 
   *          the <code>Category</code> registry.
   */
  public ContactFieldSorter getSorter();
  
  /** Returns the identifier for the default category.
   * 
   * @return A <code>String</code> being the identifier for the default category.
   */
  public String getDefaultCategoryId();
}
