package com.selroria.core.contact.contactfield.impl;

import com.selroria.core.contact.contactfield.ContactFieldListener;
import com.selroria.core.contact.contactfield.ContactFieldRegistry;
import com.selroria.core.contact.contactfield.ContactFieldRegistryException;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.IContactItemContainerFactory;
import com.selroria.core.model.IconDescriptor;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetControllerFactory;
import com.selroria.core.model.contactfield.impl.DefaultFacetControllerFactory;
import com.selroria.core.plugin.PluginLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Manages the loading of contact field plugins and provides a mechanism of access to them.
 *
 */
public class FacetRegistry implements ContactFieldRegistry
{
    // facet plugin extension point details.
    private static final String CONFIG_NAMESPACE = "com.selroria.facet";
    public static final String FACETS_POINT = "facets";

    private static final String EXTENSION_POINT_NAME = "facets";
    
    // facet plugin XML tag names and attributes.
    private static final String ELEMENT_FACET = "facet";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_LABEL = "label";
    private static final String ATTRIBUTE_SHORT_DESCRIPTION = "shortDescription";
    private static final String ATTRIBUTE_LONG_DESCRIPTION = "longDescription";
    private static final String ATTRIBUTE_ICON = "icon";
    private static final String ATTRIBUTE_CLASS = "class";
    private static final String ATTRIBUTE_SINGLETON = "singleton";
    private static final String ATTRIBUTE_CASE_SENSITIVE = "caseSensitive";
    private static final String ATTRIBUTE_IS_DEFAULT = "isDefault";
    private static final String ATTRIBUTE_IS_IDENTITY = "isIdentity";
    private static final String ATTRIBUTE_ID_SIGNIFICANCE = "idSignificance";
    private static final String ATTRIBUTE_ID_EXTERNAL_STORED = "idExternalStored";
    private static final String ELEMENT_EDITOR_FACTORY = "editorFactory";
    private static final String ELEMENT_CATEGORY = "category";
    private static final String ELEMENT_QUALIFIERS = "qualifiers";
    private static final String ELEMENT_QUALIFIER = "qualifier";
    private static final String ELEMENT_VIEWER_FACTORY = "viewerFactory";
    private static final String ATTRIBUTE_CATEGORY_ID = "categoryId";
    
    private static final String ELEMENT_FACET_CONTROLLER_FACTORY = "facetControllerFactory";
    
    private static final String EDITOR_VIEW_DEFINITION_FILE = "editorViewDefinition.xml";
        
    private static final CountDownLatch instanceLatch = new CountDownLatch(1);
    private static FacetRegistry instance;
    
    public static final Logger logger = Logger.getLogger(FacetRegistry.class);
    
    /**
     * Used as a signal that the repository has been initialised.
     */
    private final CountDownLatch initialisedLatch = new CountDownLatch(1);
    
    private final File facetDirectory;
    private final BundleContext bundleContext;
    
    /**
     * Map of contact field IDs to contact field wrappers.
     */
    private final Map facetsByIdentifier = new HashMap();
    
    /* Store of configurable default factory classes. */
    private static Class defaultEditorFactoryClass = null;
    private static Class defaultViewerFactoryClass = null;
    
    /**
     * Creates a new FacetRegistry instance.
     *
     * @param directory the directory to load plugins from.
     */
    public FacetRegistry(final BundleContext bundleContext, final String directory)
    {
        this.bundleContext = bundleContext;
        this.facetDirectory = new File(directory);
        // The most recently constructed registry becomes the shared instance. The latch opens once
        // and stays open for any later construction.
        instance = this;
        instanceLatch.countDown();
    }
    
    
    public void initialise()
    {
        try
        {
            loadFacetExtensions();
        }
        catch(final ContactFieldRegistryException cfre)
        {
            logger.error("Error", cfre);
        }
        finally
        {
            // Released in finally so that callers of getInstance never block forever, even when
            // loading fails or an unchecked exception escapes.
            this.initialisedLatch.countDown();

            if(logger.isDebugEnabled())
                logger.debug("Releasing countdown latch...");
        }
    }
    
    
    /**
     * Returns an instance of this repository. This will block until the contact field plugins have been loaded.
     * 
     * @return an instance of the FacetRegistry.
     */
    public static FacetRegistry getInstance()
    {
        // Waits first for a constructor to run, then for that instance's initialise to finish. If
        // the thread is interrupted, waiting stops and the instance may be returned before its
        // facets are loaded.
        try
        {
            instanceLatch.await();
            if(instance != null)
                instance.initialisedLatch.await();
        }
        catch(final InterruptedException ie)
        {
            if(logger.isDebugEnabled())
                logger.debug("Error", ie);
        }
        
        return instance;
    }
    
    
    /**
     * Returns a list of implementations of the IContactField interface (or sub interface).
     * 
     * @return a Collection.
     */
    public Collection getContactFields()
    {
        // Returns the map's live values view, not a copy, so it reflects later registrations.
        return facetsByIdentifier.values();
    }

    
    /**
     * Returns implementation of the {@link com.selroria.core.model.contactfield.IContactField} interface (or sub interface) that is specific to one of the known facet types,
     * whose ID matches the specified parameter.
     * 
     * @param identifier
     *            the identifier of the facet type to be returned.
     * @throws ContactFieldPluginNotFoundException
     *             if no such contact field could be located.
     */
    public IContactField getContactField(final String identifier) throws ContactFieldPluginNotFoundException
    {
        final IContactField facet = (IContactField)facetsByIdentifier.get(normalizeId(identifier));
        
        // The lookup uses the normalized id, but the exception reports the identifier as it was
        // passed in.
        if(facet == null)
            throw new ContactFieldPluginNotFoundException(identifier);
        
        return facet;
    }


    /**
     * Deterimes whether a contact field implementation for the supplied identifier is available.
     * 
     * @param identifier
     *            The identifier of the contact field to query.
     * @return true if available, false if not.
     */
    public boolean hasContactField(final String identifier)
    {
        return facetsByIdentifier.containsKey(normalizeId(identifier));
    }
    
    
    /**
     * Since contactfield ID's are case insensitive, implementations will be querying contact fields using a string in a certain case.
     * We need to normalize this so we can use it internally. The best way is to convert it to lower case.
     * 
     * @param id the ID to normalized.
     * @return the normalized form of the ID.
     */
    private String normalizeId(final String id)
    {
        // A null id throws NullPointerException here, so getContactField and hasContactField need
        // a non-null identifier. Lowercasing uses the default locale.
        return id.toLowerCase();
    }


    /* No-op. */
    public void contactFieldAdded(final ContactFieldListener listener)
    {
    }

    
    /* No-op. */
    public void contactFieldRemoved(final ContactFieldListener listener)
    {
    }

    
    /* No-op. */
    public void facetChanged(final ContactFieldWrapper wrapper, final ChangeType changeType)
    {
    }
    
    
    /**
     * Loads the facet plugins.
     */
    private void loadFacetExtensions() throws ContactFieldRegistryException
    {
        ContactFieldWrapper wrapper;
        
        // The directory's plugins are loaded before the extension point is queried, so their
        // contributions can appear among the extensions read below.
        PluginLoader.loadPlugins(this.bundleContext, this.facetDirectory);

        if(logger.isDebugEnabled())
            logger.debug("Querying facet extension point " + FacetRegistry.CONFIG_NAMESPACE + "." + FacetRegistry.FACETS_POINT);

        
        // get platform service to query extension registry
        ServiceReference ref = this.bundleContext.getServiceReference(IExtensionRegistry.class.getName());
        IExtensionRegistry extensionRegistry = (IExtensionRegistry) this.bundleContext.getService(ref);

        IExtensionPoint xp = extensionRegistry.getExtensionPoint(FacetRegistry.CONFIG_NAMESPACE, FacetRegistry.FACETS_POINT);
        IExtension extensions[] = xp.getExtensions();

        for(int i = 0; i < extensions.length; i++)
        {
            // obtain plugin ID so we can get plugin metadata
            String pluginId = extensions[i].getContributor().getName();

            if(logger.isDebugEnabled()) logger.debug("Parsing extension: " + pluginId);
            
            IConfigurationElement[] configElements = extensions[i].getConfigurationElements();

            for(int j = 0; j < configElements.length; j++)
            {
                IConfigurationElement ce = configElements[j];

                if(ELEMENT_FACET.equals(ce.getName()))
                {
                    try
                    {
                        if(logger.isDebugEnabled()) logger.debug("loading facet plugin: " + ce.getAttribute(ATTRIBUTE_LABEL));
                      
                        ContactFieldImpl contactField= new ContactFieldImpl();
                        // The wrapper is made before the factories so each factory can be given a
                        // reference to it.
                        wrapper = new ContactFieldWrapper(contactField, false);
                        
                        // populate information about this facet type
                        String identifier = ce.getAttribute(ATTRIBUTE_ID);
                        // Stored lowercased so that lookups through normalizeId match whatever
                        // case callers use.
                        contactField.setIdentifier(identifier == null ? null : normalizeId(identifier));
                        contactField.setLabel(ce.getAttribute(ATTRIBUTE_LABEL));
                        contactField.setIcon(new IconDescriptor(pluginId, ce.getAttribute(ATTRIBUTE_ICON)));
                        contactField.setShortDescription(ce.getAttribute(ATTRIBUTE_SHORT_DESCRIPTION));
                        contactField.setLongDescription(ce.getAttribute(ATTRIBUTE_LONG_DESCRIPTION));
                        contactField.setCaseSensitive(PluginLoader.getBooleanAttribute(ce, ATTRIBUTE_CASE_SENSITIVE));
                        contactField.setSingleton(PluginLoader.getBooleanAttribute(ce, ATTRIBUTE_SINGLETON));
                        contactField.setExternalStored(PluginLoader.getBooleanAttribute(ce, ATTRIBUTE_ID_EXTERNAL_STORED));
                        contactField.setIdSignificance(parseIdSignificance(ce));
                        contactField.setIdentityType(PluginLoader.getBooleanAttribute(ce, ATTRIBUTE_IS_IDENTITY));


                        // Set editor factory, establishing facet wrapper reference as we go.
                        final IConfigurationElement[] editorFactoryElements = ce.getChildren(ELEMENT_EDITOR_FACTORY);

                        for(int k = 0, count = editorFactoryElements.length; k < count; k++)
                        {
                            final IContactItemContainerFactory editorFactory = (IContactItemContainerFactory)editorFactoryElements[k].createExecutableExtension(ATTRIBUTE_CLASS);
                            contactField.setEditorFactory(editorFactory);
                            editorFactory.setContactField(wrapper);
                        }

                        // Set facet controller factory, establishing facet wrapper reference as we go.
                        final IConfigurationElement[] facetControllerFactoryElements = ce.getChildren(ELEMENT_FACET_CONTROLLER_FACTORY);

                        for(int k = 0, count = facetControllerFactoryElements.length; k < count; k++)
                        {
                            final IFacetControllerFactory fcFactory = (IFacetControllerFactory)facetControllerFactoryElements[k].createExecutableExtension(ATTRIBUTE_CLASS);
                            contactField.setFacetControllerFactory(fcFactory);
                            fcFactory.setContactField(wrapper);
                        }
                        
                        /* Create the default facet controller factory if no controller factories have been specified. */
                        if(contactField.getFacetControllerFactory() == null)
                            contactField.setFacetControllerFactory(new DefaultFacetControllerFactory(wrapper));
                        
                        /* Assign the editor view definition for the facet to the facet controller. */
                        this.loadEditorViewDefinition((RegistryContributor)extensions[i].getContributor(), contactField.getFacetControllerFactory());
                        
                        // get facet categories.
                        IConfigurationElement[] categoryElements = ce.getChildren(ELEMENT_CATEGORY);

                        for(int k = 0; k < categoryElements.length; k++)
                            contactField.addCategory(categoryElements[k].getAttribute(ATTRIBUTE_ID));

                        // If no category, use misc, just in case...
                        if(contactField.getCategories() == null || contactField.getCategories().isEmpty())
                            contactField.addCategory("misc");

                        // now get the qualifers
                        IConfigurationElement[] qualElems = ce.getChildren(ELEMENT_QUALIFIERS);
                        
                        if(qualElems.length > 0)
                        {
                            // Only the first qualifiers element is read; any further ones are
                            // ignored.
                            IConfigurationElement[] qualElements = qualElems[0].getChildren(ELEMENT_QUALIFIER);
                            
                            for(int k = 0; k < qualElements.length; k++)
                            {
                                IConfigurationElement qualElement = qualElements[k];
                                String qualifier = qualElement.getAttribute(ATTRIBUTE_ID);
                                boolean isDefault = false;
                                
                                try
                                {
                                    // parseBoolean gives true only for "true" in any case. An
                                    // absent attribute or any other text gives false.
                                    isDefault = Boolean.parseBoolean(qualElement.getAttribute(ATTRIBUTE_IS_DEFAULT));
                                }
                                catch(final Exception e) { /* Eat it. */ }
                                
                                contactField.addQualifier(qualifier, isDefault);
                            }
                        }

                        // Get viewer factories, establishing facet wrapper reference as we go.
                        final IConfigurationElement[] viewerFactoryElements = ce.getChildren(ELEMENT_VIEWER_FACTORY);

                        for(int k = 0, count = viewerFactoryElements.length; k < count; k++)
                        {
                            final IConfigurationElement viewerFactoryElement = viewerFactoryElements[k];
                            final IContactItemContainerFactory viewerFactory = (IContactItemContainerFactory)viewerFactoryElement.createExecutableExtension(ATTRIBUTE_CLASS);
                            contactField.addViewerFactory(viewerFactoryElement.getAttribute(ATTRIBUTE_CATEGORY_ID), viewerFactory);
                            viewerFactory.setContactField(wrapper);
                            
                            if(logger.isDebugEnabled()) logger.debug("load viewerFactory: " + viewerFactory.getClass().getSimpleName());
                        }

                        // Register the facet with the repository.
                        facetsByIdentifier.put(contactField.getIdentifier(), wrapper);
                    }
                    catch (final IllegalStateException ise)
                    {
                        logger.error("Exiting on fatal error: " + ise.getMessage(), ise);
                        throw ise;
                    }
                    catch(final Exception e)
                    {
                        logger.error("Facet loading error", e);
                    }
                }
            }
        }
        if(logger.isDebugEnabled()) logger.debug("Completed facet plugin check...\n");
    }
    
    
    /**
     * Parses and validates the id significance value from the supplied configuration element.
     * 
     * @param configElement
     *            The configuration element to read from.
     * @return the parsed id significance value.
     */
    private short parseIdSignificance(final IConfigurationElement configElement)
    {
        short result = 0;
        
        // get value and convert to short in safe fashion.
        final String val = configElement.getAttribute(ATTRIBUTE_ID_SIGNIFICANCE);
        
        try
        {
            if(val != null)
            {
                // Clamped to the range 0 to 100, so "150" becomes 100 and "-5" becomes 0. Text
                // that is not a number, or that exceeds the short range, leaves 0, as does an
                // absent attribute.
                result = Short.parseShort(val);
            
                // min and max values specified as 0 and 100.
                if(result < 0)
                    result = 0;
                else if(result > 100)
                    result = 100;
            }
        }
        catch(final NumberFormatException nfe) { /* It doesn't matter. */ }
        
        return result;
    }
    
    
    /**
     * Attempts to load a default editor view definition for the parent facet.
     * 
     * @param contributor the RegistryContributor from the Eclipse infrastructure.
     * @param factory the facet controller factory to assign the edit view definition to.
     */
    private void loadEditorViewDefinition(final RegistryContributor contributor, final IFacetControllerFactory factory)
    {
        // The contributor id is read as an OSGi bundle id. A non-numeric id throws
        // NumberFormatException, which the caller's catch logs as a facet loading error.
        final long bundleId = Long.parseLong(contributor.getId());
        final IPath path = new Path(EDITOR_VIEW_DEFINITION_FILE);
        StringBuffer sb = null;
        
        try
        {
            final Bundle bundle = this.bundleContext.getBundle(bundleId);
            final InputStream is = FileLocator.openStream(bundle, path, true);
            sb = new StringBuffer();
            // Lines are joined without separators. If the file cannot be opened, sb stays null and
            // no definition is set. A read failure partway through leaves the text read so far,
            // and that text is still assigned.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            
            try
            {
                String line;
                while((line = reader.readLine()) != null)
                    sb.append(line);
            }
            finally
            {
                reader.close();
            }
        }
        catch(final IOException ioe) { /* This is ok. */ }
        
        if(sb != null)
            factory.setEditorViewDefinition(sb.toString());
    }

    
    /**
     * Creates and returns a new editor factory to use.
     */
    public static IContactItemContainerFactory createDefaultEditorFactory()
    {
        IContactItemContainerFactory result = null;
        
        try
        {
            // Returns null when no class has been set through setDefaultFactoryClasses or when
            // instantiation fails. Each call creates a new instance.
            if(defaultEditorFactoryClass != null)
                result = (IContactItemContainerFactory)defaultEditorFactoryClass.newInstance();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    
    /**
     * Creates and returns a new viewer factory to use.
     */
    public static IContactItemContainerFactory createDefaultViewerFactory()
    {
        IContactItemContainerFactory result = null;
        
        try
        {
            if(defaultViewerFactoryClass != null)
                result = (IContactItemContainerFactory)defaultViewerFactoryClass.newInstance();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Sets the default viewer and editor factory.
     * 
     * @param viewerFactoryClass   Class to use
     * @param editorFactoryClass   Class to use
     */
    public static void setDefaultFactoryClasses(final Class viewerFactoryClass, final Class editorFactoryClass)
    {
        // These fields are static, so they are shared by every registry instance and read by both
        // create methods.
        defaultViewerFactoryClass = viewerFactoryClass;
        defaultEditorFactoryClass = editorFactoryClass;
    }
}
