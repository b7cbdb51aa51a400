package com.selroria.core.timedservice;

import com.selroria.common.dht.DHTManager;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {
	/**
	 * Plugin id under which ServiceRegistry looks up the TimedService extension point.
	 */
	public static final String PLUGIN_ID = "com.selroria.core.timedservice";

	private ServiceRegistry registry;

	/**
	 * Creates the registry on the program's DHT, which loads the TimedService extensions and starts
	 * the AutoStart ones.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		DHTManager dhtManager = (DHTManager) ServiceLocator.lookup(DHTManager.class.getName());
		registry = new ServiceRegistry(dhtManager.getDHT());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (registry != null) {
			registry.shutdown();
			registry = null;
		}
		super.stop(context);
	}
}
