package com.selroria.core.timedservice;

import com.selroria.common.dht.DHTManager;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;

public class Activator extends Plugin {
	/**
	 * Plugin id under which ServiceRegistry looks up the TimedService extension point.
	 */
	public static final String PLUGIN_ID = "com.selroria.core.timedservice";

	private ServiceRegistry registry;

	private final FrameworkListener programStarted = event -> {
		if (event.getType() == FrameworkEvent.STARTED) {
			createRegistry();
		}
	};

	/**
	 * The timed services are created once the whole program has started, since they use the
	 * storages and facilities that the other bundles' starts set up.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if (context.getBundle(0).getState() == Bundle.ACTIVE) {
			createRegistry();
		} else {
			context.addFrameworkListener(programStarted);
		}
	}

	/**
	 * Creates the registry on the program's DHT, which loads the TimedService extensions and starts
	 * the AutoStart ones.
	 */
	private synchronized void createRegistry() {
		if (registry == null) {
			DHTManager dhtManager = (DHTManager) ServiceLocator.lookup(DHTManager.class.getName());
			registry = new ServiceRegistry(dhtManager.getDHT());
		}
	}

	@Override
	public synchronized void stop(BundleContext context) throws Exception {
		context.removeFrameworkListener(programStarted);
		if (registry != null) {
			registry.shutdown();
			registry = null;
		}
		super.stop(context);
	}
}
