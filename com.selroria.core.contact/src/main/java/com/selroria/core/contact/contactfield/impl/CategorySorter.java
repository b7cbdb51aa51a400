/*
 * Keeps an ordered list of category IDs and uses it to sort categories and categorised items. The
 * list is loaded lazily on the first sort or compare call: from the comma-separated setting if it
 * is non-empty, otherwise from every registered category sorted by the sort-order comparator.
 * sortByLabel replaces the list and writes it back to the settings. compareCategoryIds ranks IDs
 * by their position in the list.
 */
package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.category.Category;
import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.contact.contactfield.ContactFieldSorter;
import com.selroria.core.contact.ContactPlugin;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class CategorySorter implements ContactFieldSorter {
    Comparator categoryIdComparator = new CategoryComparator(this);
    /**
     * Null until init runs; each sort and compare method checks this before using the list.
     */
    private List categoryIds;

    private Comparator categoryComparator = new CategorySortOrderComparator(this);

    private static final String CATEGORY_SORT_SETTING = "categorySort";

    private void init() {
        String order = getSelroriaSettings().getString(CATEGORY_SORT_SETTING);
        // A missing or empty setting falls back to the default order.
        if (order != null && order.length() != 0)
            loadCategoryOrder(order);
        else
            loadDefaultCategoryOrder();
    }

    /**
     * Loads the default category sort order.
     */
    private void loadDefaultCategoryOrder() {
        categoryIds = new ArrayList();
        Category[] categories = ContactPlugin.getInstance().getContactService().getCategories();
        ArrayList cats = new ArrayList(Arrays.asList(categories));
        Collections.sort(cats, categoryComparator);

        for (Iterator i = cats.iterator(); i.hasNext();) {
            Category category = (Category) i.next();
            categoryIds.add(category.getCategoryId());
        }
    }

    /**
     * Loads the category order based on a sequence of category IDs present in
     * the user preferences.
     * 
     * @param order
     *            A comma separated list of category IDs.
     */
    private void loadCategoryOrder(String order) {
        final CategoryRegistry contactService = ContactPlugin.getInstance().getContactService();

        StringTokenizer st = new StringTokenizer(order, ",");
        // StringTokenizer skips empty tokens, so "a,,b" yields only a and b. Duplicates are kept,
        // but indexOf ranks by the first occurrence.
        categoryIds = new ArrayList(st.countTokens());

        while (st.hasMoreElements())
            categoryIds.add(st.nextToken());

        Category[] categories = contactService.getCategories();
        // Arrays.sort uses the categories' natural ordering. Registered IDs missing from the
        // setting are appended after the saved ones in that order.
        Arrays.sort(categories);

        // now add categories not in the list already.
        for (int i = 0; i < categories.length; i++) {
            String categoryId = categories[i].getCategoryId();

            if (!categoryIds.contains(categoryId))
                categoryIds.add(categoryId);
        }
    }

    public void sortByLabel(List categories) {
        List idList = new ArrayList(categories.size());

        for (Iterator i = categories.iterator(); i.hasNext();)
            idList.add(((Category) i.next()).getCategoryId());

        // IDs not in the given list become unranked until the next init.
        categoryIds = idList;
        saveCategoryOrder();
    }

    private void saveCategoryOrder() {
        StringBuffer sb = new StringBuffer();

        for (Iterator i = categoryIds.iterator(); i.hasNext();) {
            sb.append((String) i.next());

            // Writes a comma only between IDs, so [a, b, c] becomes "a,b,c".
            if (i.hasNext())
                sb.append(",");
        }

        getSelroriaSettings().setValue(CATEGORY_SORT_SETTING, sb.toString());
        ContactPlugin.getInstance().savePluginPreferences();
    }

    public void sort(List items) {
        if (categoryIds == null)
            init();

        final CategoryRegistry contactService = ContactPlugin.getInstance().getContactService();
        // Lazy init must happen first, because the comparator receives this sorter.
        Collections.sort(items, new CategorisableComparator(this, contactService));
    }

    public void sortByCategory(List categories) {
        if (categoryIds == null)
            init();

        Collections.sort(categories, categoryIdComparator);
    }

    protected int compareCategories(Category cat1, Category cat2) {
        return compareCategoryIds(cat1.getCategoryId(), cat2.getCategoryId());
    }

    public int compareCategoryIds(String id1, String id2) {
        if (categoryIds == null)
            init();

        // This check comes before any lookup, so equal IDs are 0 even when unranked. A null id1
        // throws here.
        if (id1.equals(id2))
            return 0;

        final int idx1 = categoryIds.indexOf(id1);
        final int idx2 = categoryIds.indexOf(id2);

        // -1 means it wasn't in array
        if (idx1 == -1) {
            // With the list [work, home, misc], compare("home", "misc") gives 1 - 2 = -1. An
            // unknown ID against "work" gives -1, so unranked IDs sort first. Two unknown IDs
            // compare as equal.
            if (idx2 == -1)
                return 0;

            return -1;
        } else if (idx2 == -1)
            return 1;

        return idx1 - idx2;
    }


    private ISelroriaSettings getSelroriaSettings() {

        // The settings service is looked up again on every call rather than cached.
        return (ISelroriaSettings)ServiceLocator.lookup(ISelroriaSettings.class.getName());
    }

    
}
