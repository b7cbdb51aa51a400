package com.selroria.core.contact;

import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.contact.category.impl.CategoryRegistryImpl;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the contact bundle.
 */
public class ContactPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.selroria.core.contact";

	private static ContactPlugin instance;

	/**
	 * The categories of contact fields, read from this bundle's "categories" extension point.
	 */
	private CategoryRegistry contactService;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
		contactService = new CategoryRegistryImpl();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		contactService = null;
		super.stop(context);
	}

	public static ContactPlugin getInstance() {
		return instance;
	}

	/**
	 * @return the registry of the contact field categories
	 */
	public CategoryRegistry getContactService() {
		return contactService;
	}
}
