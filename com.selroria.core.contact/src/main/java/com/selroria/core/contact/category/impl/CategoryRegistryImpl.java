package com.selroria.core.contact.category.impl;

import com.selroria.core.contact.ContactPlugin;
import com.selroria.core.contact.category.Category;
import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.contact.contactfield.ContactFieldSorter;
import com.selroria.core.contact.contactfield.impl.CategorySorter;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Categories are read once from the "categories" extension point of the contact plugin and kept by
 * identifier.
 */
public class CategoryRegistryImpl implements CategoryRegistry {
  // ------------------------------------------------------------------------
  private HashMap categoriesById;

  private CategorySorter sorter;

  /*
   * Plugin.xml constants Attribute and element names used in reading
   * plugin.xml files
   */
  private static final String EXTENSION_POINT_CATEGORIES = "categories";

  private static final String ELEMENT_CATEGORY = "category";

  // ------------------------------------------------------------------------
  /** The identifier for the default Category */
  public static final String DEFAULT_CATEGORY_ID = "misc";

  /**
   * Obtains an array of <code>Category</code> objects representing the
   * contact field categories currently registered.
   *
   * @return An array of Category objects.
   * @see com.selroria.core.contact.category.Category
   * @see com.selroria.core.contact.category.impl.CategoryImpl
   */
  public Category[] getCategories() {
    // The categories load on first use, from whichever accessor runs first.
    if (categoriesById == null)
      loadCategories();

    // The order follows the HashMap, so it is unspecified. Callers wanting precedence order must
    // sort by sort order themselves.
    return (Category[]) categoriesById.values().toArray(new Category[categoriesById.size()]);
  }

  /**
   * Obtains the category with a given id.
   *
   * @param categoryId The unique identifier for the category, or null for the
   *                   default category.
   * @return The <code>Category</code> with that identifier, or null if none is registered.
   */
  public Category getCategory(String categoryId) {
    if (categoriesById == null)
      loadCategories();

    // A null identifier resolves to the default "misc" category, not to null.
    if (categoryId == null)
      categoryId = DEFAULT_CATEGORY_ID;
    return (Category) categoriesById.get(categoryId);
  }

  //
  // Loads the contact field categories from the extension registry
  //
  private void loadCategories() {
    // A fresh map replaces any earlier one, so calling this again discards the previously loaded
    // categories.
    categoriesById = new HashMap();
    CategoryImpl category;
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint extensionPoint = registry.getExtensionPoint(ContactPlugin.getInstance()
      .getBundle().getSymbolicName(), EXTENSION_POINT_CATEGORIES);
    IConfigurationElement[] configurationElements = extensionPoint
      .getConfigurationElements();

    for (int i = 0; i < configurationElements.length; i++) {
      IConfigurationElement element = configurationElements[i];
      // Child elements with any other name are skipped.
      if (ELEMENT_CATEGORY.equals(element.getName())) {
        category = new CategoryImpl(element);
        String categoryId = category.getCategoryId();
        // the first contribution of a category identifier wins
        if (!categoriesById.containsKey(categoryId))
          categoriesById.put(categoryId, category);
      }
    }
  }

  /**
   * Gets the category based sorter associated with this service.
   */
  public ContactFieldSorter getSorter() {
    if (sorter == null)
      sorter = new CategorySorter();
    return sorter;
  }

  /** @see CategoryRegistry#getDefaultCategoryId() */
  public String getDefaultCategoryId() {
    return DEFAULT_CATEGORY_ID;
  }
}
