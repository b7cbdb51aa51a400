package com.selroria.core.contact.category.impl;

import com.selroria.core.contact.category.Category;
import com.selroria.core.model.IconDescriptor;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Implementation of the contact field Category interface.
 */
public class CategoryImpl implements Category, Comparable {
  // ------------------------------------------------------------------------
  private String categoryName;
  private String myId;
  private int sortOrder;
  private String includedFieldIds[];
  private IconDescriptor icon;
  // some interesting contact fields are not necessarily just "categories"
  private boolean communicationsId = false;

  /*
   * Extension point constants. Attribute and element names used in reading the
   * extension point (plugin.xml)
   */
  private static final String ATTR_ID = "id";

  private static final String ATTR_NAME = "name";

  private static final String ATTR_ICON = "icon";

  private static final String ATTR_SORT_ORDER = "sortOrder";

  private static final String ATTR_INCLUDES = "includes";

  private static final String ATTR_CONTACT_FIELD_ID = "contactFieldId";

  private static final String ATTR_TYPE = "type";

  private static final String TYPE_COMMUNICATION = "communication";

  // ------------------------------------------------------------------------
  /**
   * Creates a category, loaded from the plugin extension mechanism.
   *
   * @param element The configuration element containing the configuration data
   *                for the category.
   */
  public CategoryImpl(IConfigurationElement element) {
    // Missing attributes leave the identifier, name and icon null. No validation is done here.
    this.myId = element.getAttribute(ATTR_ID);
    this.categoryName = element.getAttribute(ATTR_NAME);
    String ctype = element.getAttribute(ATTR_TYPE);
    // The type is matched case-insensitively, so "Communication" counts too. A missing type leaves
    // the flag false.
    if (ctype != null)
      this.communicationsId = TYPE_COMMUNICATION.equalsIgnoreCase(ctype);
    String iconBase = element.getAttribute(ATTR_ICON);
    // The icon is resolved against the contributing bundle, so each plugin's icon path is relative
    // to that plugin.
    if (iconBase != null)
      this.icon = new IconDescriptor(element.getContributor().getName(), iconBase);
    try {
      // A missing attribute (parseInt(null)) or non-numeric text throws NumberFormatException.
      // Either way the category gets Integer.MAX_VALUE and sorts after every category with a
      // numeric order.
      this.sortOrder = Integer.parseInt(element.getAttribute(ATTR_SORT_ORDER));
    } catch (NumberFormatException e) {
      this.sortOrder = Integer.MAX_VALUE;
    }

    // Each "includes" child contributes one field id. Children without contactFieldId are dropped.
    // Duplicates are kept, in contribution order.
    IConfigurationElement[] elements = element.getChildren(ATTR_INCLUDES);
    Collection c = new ArrayList(elements.length);
    for (int i = 0; i < elements.length; i++) {
      String fieldId = elements[i].getAttribute(ATTR_CONTACT_FIELD_ID);
      if (fieldId != null)
        c.add(fieldId);
    }
    this.includedFieldIds = (String[]) c.toArray(new String[c.size()]);
  }

  /**
   * Gets the identifier of this category.
   *
   * @return The category identifier.
   */
  public String getCategoryId() {
    return this.myId;
  }

  /**
   * Gets the category name. This is the displayed category name
   * in the user's locale.
   *
   * @return The category name.
   */
  public String getCategoryName() {
    return this.categoryName;
  }

  /**
   * Returns an object representing the graphic to display for the category.
   *
   * @return The icon to display for the category.
   */
  public IconDescriptor getIcon() {
    return this.icon;
  }

  /**
   * Gets the included contact field identifiers.
   *
   * @return An array of <code>String</code> being the contact field
   *         identifiers.
   */
  public String[] getIncludedFieldIds() {
    // A copy is returned, so callers cannot alter the category's field list.
    return includedFieldIds.clone();
  }

  /**
   * Compares a category with this for sort order.
   *
   * @return Positive if this category is after the provided one, zero if the
   *         sort orders are identical, negative otherwise.
   */
  public int compareSortOrder(Category other) {
    int otherOrder = other.getSortOrder();
    return (this.sortOrder < otherOrder) ? -1 : ((this.sortOrder == otherOrder) ? 0 : 1);
  }

  /**
   * Determines whether the category contains communications IDs.
   *
   * @return true if the category contains communications ID contact field
   *         types, or false if not.
   */
  public boolean isCommunicationsId() {
    return this.communicationsId;
  }

  /**
   * Sets whether contact field types in this category are communications IDs.
   *
   * @param communicationsId true if contact field types in this category are
   *            communications IDs, false if not.
   */
  public void setCommunicationsId(boolean communicationsId) {
    this.communicationsId = communicationsId;
  }

  /** Gets the sort order of this category. */
  public int getSortOrder() {
    return this.sortOrder;
  }

  /** Sets the sort order of this category. */
  public void setSortOrder(int order) {
    this.sortOrder = order;
  }

  /**
   * Allows categories to be compared. Only the sort order is interesting.
   *
   * @see com.selroria.core.contact.category.Category#compareSortOrder(com.selroria.core.contact.category.Category)
   */
  public int compareTo(Object o) {
    // Only the sort order counts. Two distinct categories with equal orders compare as 0. A
    // non-Category argument throws ClassCastException.
    return this.compareSortOrder((Category) o);
  }
}
