package com.selroria.core.contact.category;

import com.selroria.core.model.IconDescriptor;

/**
 * Represents a Category for organising contact fields. These have a name,
 * number (determining precedence wrt other categories), an icon and a set of
 * contact field ids belonging to the category.
 */
public interface Category {
  
  /** The identifier for a category representing an unknown category. */
  public static final String UNKNOWN_CATEGORY_ID = "unknown";

  /**
   * Returns the <code> String </code> uniquely identifying the category of
   * which this object represents.
   * 
   * @return A <code> String </code> uniquely identifying the category of which
   *         this object represents.
   */
  public String getCategoryId();

  /**
   * Gets the category name. This is the displayed category name
   * in the user's locale.
   * 
   * @return The category name.
   */
  public String getCategoryName();

  /**
   * Returns an object representing the graphic to display for the category.
   *
   * @return The icon to display for the category.
   */
  public IconDescriptor getIcon();

  /**
   * Returns the identifiers for the contact fields pertaining to this
   * category.
   *
   * @return An array of <code>String</code>s representing the identifiers for
   *         the identifying contact fields pertaining to this category.
   */
  public String[] getIncludedFieldIds();

  /**
   * Compares this category's sort order with that of another category.
   *
   * @param other The <code>Category</code> to compare with.
   * @return Positive if this category sorts after the other, zero if the
   *         categories are in the same sort order, or negative otherwise.
   */
  public int compareSortOrder(Category other);

  /**
   * Determines whether the category contains communications IDs.
   *
   * @return true if the category contains
   *         communications ID contact field types, or false if not.
   */
  public boolean isCommunicationsId();

  /**
   * Returns the integral sort order of the category. Lower numbers sort before
   * higher numbers.
   * 
   * @return The sort order of the category.
   */
  public int getSortOrder();

  /**
   * Sets the sort order of this contact field category.
   * 
   * @param sortOrder The positive integral sort order.
   */
  public void setSortOrder(int sortOrder);
}
