/*
 * Plug-in activator that records its running instance for static access and, on start, installs an
 * ExtensionConverterResolver into ValueConverterLocator.
 */
package com.selroria.internal.converter.registry;

import com.selroria.core.value.converter.ValueConverterLocator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ValuePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.selroria.core.value";

	private static ValuePlugin instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getInstance returns this only between start and stop; the resolver needs it when it
		// first loads converters.
		instance = this;
		ValueConverterLocator.setResolver(new ExtensionConverterResolver());
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static ValuePlugin getInstance() {
		return instance;
	}
}
