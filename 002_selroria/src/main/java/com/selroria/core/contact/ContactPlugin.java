package com.selroria.core.contact;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the contact bundle.
 */
public class ContactPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.selroria.core.contact";

	private static ContactPlugin instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static ContactPlugin getInstance() {
		return instance;
	}
}
