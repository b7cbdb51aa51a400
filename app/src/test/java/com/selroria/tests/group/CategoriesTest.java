/*
 * Checks the category registry of the contact service: the default "misc", lookups by id, and the
 * order in which categories and contact items are sorted. Categories start in their sortOrder.
 * Once sortByLabel is given a list, that list is stored in the categorySort setting and read back
 * by the next start. The finally block restores the original order and setting, so later tests see
 * the categories as before.
 */
package com.selroria.tests.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.ContactPlugin;
import com.selroria.core.contact.category.Category;
import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.contact.contactfield.ContactFieldSorter;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.DefaultContactItemValue;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The contributed categories, their lookup and default, and the user's order kept in categorySort. */
public class CategoriesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /**
     * Reduces categories to their ids so whole orders can be compared as lists of strings.
     */
    private static List<String> ids(List<Category> categories) {
        List<String> ids = new ArrayList<String>();
        for (Category category : categories) {
            ids.add(category.getCategoryId());
        }
        return ids;
    }

    private static List<Category> sortedCategories() {
        CategoryRegistry registry = ContactPlugin.getInstance().getContactService();
        // Sorting a copy leaves the array from getCategories untouched, since a list from
        // Arrays.asList writes through to its array.
        List<Category> categories = new ArrayList<Category>(Arrays.asList(registry.getCategories()));
        registry.getSorter().sortByCategory(categories);
        return categories;
    }

    @Test
    public void categoriesAreFoundAndOrderedAsTheUserKeepsThem() throws Exception {
        CategoryRegistry registry = ContactPlugin.getInstance().getContactService();
        assertEquals("misc", registry.getDefaultCategoryId());
        // A null id falls back to the default category.
        assertEquals("misc", registry.getCategory(null).getCategoryId());
        Category communication = registry.getCategory("communication");
        assertTrue(communication.isCommunicationsId());
        assertFalse(registry.getCategory("name").isCommunicationsId());
        assertTrue(Arrays.asList(communication.getIncludedFieldIds()).contains("emailaddress"));

        // by their sortOrder until the user orders them
        assertEquals(Arrays.asList("name", "communication", "misc"), ids(sortedCategories()));
        Contact dora = ContactHelper.getContactStorage().getContactByIdentifier("g2-dora");
        FacetRegistry facets = FacetRegistry.getInstance();
        IContactDetailItem url = dora.addItem(facets.getContactField("url"), null, new DefaultContactItemValue("http://dora.example"));
        IContactDetailItem email = dora.addItem(facets.getContactField("emailaddress"), "personal", new DefaultContactItemValue("dora@example.org"));
        IContactDetailItem name = dora.addItem(facets.getContactField("fullname"), null, new DefaultContactItemValue("Dora Mills"));
        List<IContactDetailItem> items = new ArrayList<IContactDetailItem>(Arrays.asList(url, email, name));
        // Items sort by the order of their categories: url (misc), emailaddress (communication)
        // and fullname (name) come out as name, e-mail, url.
        registry.getSorter().sort(items);
        assertEquals(Arrays.asList(name, email, url), items);

        ISelroriaSettings settings = (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
        String kept = settings.getString("categorySort");
        List<Category> original = sortedCategories();
        try {
            // sortByLabel takes the user's order and keeps it
            registry.getSorter().sortByLabel(Arrays.asList(registry.getCategory("misc"), registry.getCategory("name")));
            // The stored setting holds the ids joined by commas, in the order given.
            assertEquals("misc,name", settings.getString("categorySort"));
            // Before a restart, the two ordered categories sit after communication, the one the
            // list didn't name; subList(1, 3) skips that first entry.
            assertEquals(Arrays.asList("misc", "name"), ids(sortedCategories()).subList(1, 3));

            // a new start reads the order back and puts the categories it doesn't name after it
            Program.restart();
            assertEquals(Arrays.asList("misc", "name", "communication"), ids(sortedCategories()));
        } finally {
            // Puts the registry back in its earlier order, then restores the setting's earlier
            // value, since sortByLabel also writes categorySort.
            ContactPlugin.getInstance().getContactService().getSorter().sortByLabel(original);
            settings.setValue("categorySort", kept);
        }
    }
}
