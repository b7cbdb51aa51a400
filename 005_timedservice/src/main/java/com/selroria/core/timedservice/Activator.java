package com.selroria.core.timedservice;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin {
	/**
	 * Plugin id under which ServiceRegistry looks up the TimedService extension point.
	 */
	public static final String PLUGIN_ID = "com.selroria.core.timedservice";

}
