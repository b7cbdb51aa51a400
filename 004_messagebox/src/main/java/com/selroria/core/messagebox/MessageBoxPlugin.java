package com.selroria.core.messagebox;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin of the message box bundle.
 * 
 */
public class MessageBoxPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.selroria.core.messagebox";
	/**
	 * Set by the constructor and cleared in stop, so getInstance returns null before construction
	 * and after the bundle stops.
	 */
	private static MessageBoxPlugin instance;

	public MessageBoxPlugin() {
		instance = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static MessageBoxPlugin getInstance() {
		return instance;
	}

}
