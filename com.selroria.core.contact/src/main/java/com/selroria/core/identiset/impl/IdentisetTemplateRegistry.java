/*
 * Reads identiset templates from the platform extension registry and applies them to the self
 * contact's data. The constructor loads each identisetTemplate element into a TemplateData holding
 * TemplateField entries and audience labels, then looks up the self contact and the identiset and
 * audience storages. For each template, applyTemplates finds or creates the identiset named after
 * it, adds every self detail item matching a field, and adds the identiset to each existing
 * audience named in the template. The instance and the template list are static and are replaced
 * whenever the constructor runs.
 */
package com.selroria.core.identiset.impl;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.model.IContactDetailItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * Manages identiset templates that are defined by the
 * "identisetTemplates" extension point of "com.selroria.core.contact".
 */
public class IdentisetTemplateRegistry {

    private static final Logger logger = Logger.getLogger(IdentisetTemplateRegistry.class);
    
    /**
     * Set by the constructor as well as by getInstance, so the most recent construction is the one
     * getInstance returns.
     */
    private static IdentisetTemplateRegistry instance;
    
    /**
     * Reset to an empty list by every constructor call, so building a second registry discards the
     * templates loaded by the first.
     */
    private static ArrayList templates;
    
    public static String loadedTemplateName;
    
    /**
     * The self contact whose detail items are matched against template fields.
     */
    private SelfContact contacts;
    
    private IdentisetStorage identisetStorage;
    
    private AudienceStorage audienceStorage;
    
    /**
     * The unique ID for the identiset template extension point.
     */
    public static final String EXTENSION_POINT_NAME = "identisetTemplates";
    
    /**
     * The identiset template element name.
     */
    public static final String ELEMENT_NAME = "identisetTemplate";
    
    /**
     * The template name.
     */
    public static final String NAME_ATTRIBUTE = "name";
    
    /**
     * An item template definition.
     */
    public static final String ITEM_ELEMENT = "item";
    
    /**
     * The ID of the facet to be added to the template. 
     */
    public static final String FACET_ID_ATTRIBUTE = "facetId";
    
    /**
     * The qualifier of the facet item added to this template.
     */
    public static final String QUALIFIER_ATTRIBUTE = "qualifier";
    
    /**
     * The item collection element tag.
     */
    public static final String ITEMS_ELEMENT = "items";
    
    /**
     * An audience template definition.
     */
    public static final String AUDIENCE_ELEMENT = "audience";
    
    /**
     * The audience collection element tag.
     */
    public static final String AUDIENCES_ELEMENT = "audiences";
    
    /**
     * The label of the audience being added to the template. 
     */
    public static final String LABEL_ATTRIBUTE = "label";
    
    
    /**
     * Read-only SINGLETON reference.
     * @return IdentisetTemplateRegistry
     */
    public static IdentisetTemplateRegistry getInstance() {
        // The first call creates the registry, which loads templates and resolves storages as a
        // side effect.
        if (instance == null) {
            instance = new IdentisetTemplateRegistry();
        }
        return instance;
    }
    
    /**
     * Default constructor.
     */
    public IdentisetTemplateRegistry() {
        instance = this;
        templates = new ArrayList();
        // Templates are loaded before the storage lookups, so they are present even when a lookup
        // below fails.
        loadTemplates();
        // On a StorageException the remaining fields stay null; applyTemplates checks for that and
        // returns without applying anything.
        try {
            this.contacts = ContactHelper.getSelfContact();
            this.identisetStorage = (IdentisetStorage) StorageLocator.getStorage("IdentisetStorage");
            this.audienceStorage = (AudienceStorage) StorageLocator.getStorage("AudienceStorage");
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all identiset templates from extension.
     *
     */
    private void loadTemplates() {
        if (logger.isDebugEnabled()) {
            logger.debug("[IdentisetTemplateRegistry/loadTemplates] Loading identiset templates.");
        }
        // The extension point is looked up under the fixed namespace com.selroria.core.contact.
        // The configuration elements of every extension are scanned, and only those named
        // identisetTemplate are read.
        IExtension[] extensions = Platform.getExtensionRegistry()
            .getExtensionPoint("com.selroria.core.contact", EXTENSION_POINT_NAME).getExtensions();
        for (int e = 0; e < extensions.length; e++) {
            IConfigurationElement[] configElements = extensions[e].getConfigurationElements();
            for (int ce = 0; ce < configElements.length; ce++) {
                IConfigurationElement configElement = configElements[ce];
                if (ELEMENT_NAME.equals(configElement.getName())) {
                    // Each template is parsed in its own try block and is added to the list only
                    // at the end of that block, so an exception skips just that template and
                    // leaves the others loaded.
                    try {
                        String name = configElement.getAttribute(NAME_ATTRIBUTE);
                        if (logger.isDebugEnabled()) {
                            logger.debug("[IdentisetTemplateRegistry/loadTemplates] Loading template: " + name);
                        }
                        TemplateData newTemplate = new TemplateData(name);
                        // Several items blocks may appear. Their item children are appended to the
                        // field list in document order, each keeping its facetId and qualifier as
                        // given, which may be null.
                        IConfigurationElement[] itemsCollections = configElement.getChildren(ITEMS_ELEMENT);
                        for (int itc = 0; itc < itemsCollections.length; itc++) {
                            IConfigurationElement[] items = itemsCollections[itc].getChildren(ITEM_ELEMENT);
                            for (int i = 0; i < items.length; i++) {
                                String facetId = items[i].getAttribute(FACET_ID_ATTRIBUTE);
                                String qualifier = items[i].getAttribute(QUALIFIER_ATTRIBUTE);
                                newTemplate.addField(facetId, qualifier);
                                if (logger.isDebugEnabled()) {
                                    logger.debug("[IdentisetTemplateRegistry/loadTemplates] Loaded field " + facetId + 
                                                                         " for identiset template " + name);
                                }
                            }
                        }
                        // Audience labels are gathered the same way from every audiences block.
                        IConfigurationElement[] audiencesCollections = configElement.getChildren(AUDIENCES_ELEMENT);
                        for (int ac = 0; ac < audiencesCollections.length; ac++) {
                            IConfigurationElement[] audiences = audiencesCollections[ac].getChildren(AUDIENCE_ELEMENT);
                            for (int i = 0; i < audiences.length; i++) {
                                String label = audiences[i].getAttribute(LABEL_ATTRIBUTE);
                                newTemplate.addAudienceLabel(label);
                                if (logger.isDebugEnabled()) {
                                    logger.debug("[IdentisetTemplateRegistry/loadTemplates] Loaded audience label " + label + 
                                                                         " for identiset template " + name);
                                }
                            }
                        }
                        templates.add(newTemplate);
                        if (logger.isDebugEnabled()) {
                            logger.debug("[IdentisetTemplateRegistry/loadTemplates] Loaded template: " + name);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Creates and applies all previously loaded templates to new and existing identisets.
     */
    public void applyTemplates() {
        // A storage left null by the constructor stops the whole run, and the stop is logged as an
        // error.
        if (contacts == null || identisetStorage == null || audienceStorage == null) {
            logger.error("[IdentisetTemplateRegistry/applyTemplates] Storages unavailable; templates not applied.");
            return;
        }
        Iterator ti = getTemplates().iterator();
        while (ti.hasNext()) {
            TemplateData template = (TemplateData) ti.next();
            // A null identiset means creation failed; that template is skipped and the next one is
            // processed.
            Identiset identiset = findOrCreateIdentiset(template.getName());
            if (identiset == null) {
                continue;
            }
            
            Iterator fi = template.getFields().iterator();
            while (fi.hasNext()) {
                Collection detailItems = collectMatchingItems(((TemplateField) fi.next()));
                if (!detailItems.isEmpty()) {
                    Iterator di = detailItems.iterator();
                    while (di.hasNext()) {
                        // Identiset.addItem implementations may refuse items. IdentisetImpl, for
                        // example, drops unpersisted items, items with duplicate IDs and items not
                        // owned by the self contact, so re-running the templates adds no
                        // duplicates there.
                        identiset.addItem(((IContactDetailItem) di.next()));
                    }
                }
            }
            
            Iterator ai = template.getAudienceLabels().iterator();
            while (ai.hasNext()) {
                String label = (String) ai.next();
                // Labels with no matching audience are ignored.
                Audience audienceToAddTo = audienceStorage.getAudienceByName(label);
                if (audienceToAddTo != null) {
                    audienceToAddTo.addIdentiset(identiset);
                }
            }
        }
    }
    
    /**
     * Finds all facet items that match the supplied template field data.
     * @param field 
     * @return Collection 
     */
    private Collection collectMatchingItems(TemplateField field) {
        // Scans every detail item of the self contact. An item matches when its contact field
        // identifier equals the lowercased facetId and the qualifier is null, empty or equal to
        // the item's qualifier. For example, facetId Email with qualifier Work matches items whose
        // field identifier is email and whose qualifier is Work, while an empty qualifier matches
        // every email item.
        Collection result = new ArrayList();
        Iterator i = contacts.getItems().iterator();
        while (i.hasNext()) {
            IContactDetailItem item = (IContactDetailItem) i.next();
            // Only the facetId is lowercased and the field identifier is compared as is, so an
            // identifier containing capitals never matches.
            if (item.getContactField().getIdentifier().equals(field.facetId.toLowerCase())) {
                if (field.qualifier == null || field.qualifier.length() <= 0 || field.qualifier.equals(item.getQualifier())) {
                    result.add(item);
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the existing identiset with the supplied label,
     * or a new instance with the specified name if no existing sets were found.
     * @param name 
     * @return Identiset 
     */
    private Identiset findOrCreateIdentiset(String name) {
        // The lookup is by a label equal to the template name. A missing set is created, and a
        // StorageException during creation is printed and yields null.
        Identiset identiset = identisetStorage.findIdentiset(name);
        if (identiset == null) {
            try {
                identiset = identisetStorage.createIdentiset(name);
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
        return identiset;
    }

    /**
     * Returns the static list itself, not a copy, so callers see the shared templates and can
     * change them.
     */
    public Collection getTemplates() {
        return templates;
    }
}
