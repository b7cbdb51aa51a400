package com.selroria.core.timedservice;

import com.selroria.common.dht.DHTManager;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.ServiceLocator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.startlevel.BundleStartLevel;
import org.osgi.framework.startlevel.FrameworkStartLevel;

public class Activator extends Plugin {
	/**
	 * Plugin id under which ServiceRegistry looks up the TimedService extension point.
	 */
	public static final String PLUGIN_ID = "com.selroria.core.timedservice";

	private ServiceRegistry registry;

	private final FrameworkListener programStarted = event -> {
		if (event.getType() == FrameworkEvent.STARTED || event.getType() == FrameworkEvent.STARTLEVEL_CHANGED) {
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
		if (!isStarting(context)) {
			createRegistry();
		} else {
			context.addFrameworkListener(programStarted);
		}
	}

	/**
	 * Whether the program is still starting: the framework is, or (the launcher starts the bundles
	 * by raising the start level of a framework that is active already) a bundle that is to start
	 * at the current start level has not started yet. The program has started once the framework
	 * has (STARTED) or the start level has been reached (STARTLEVEL_CHANGED).
	 */
	private static boolean isStarting(BundleContext context) {
		Bundle system = context.getBundle(0);
		if (system.getState() != Bundle.ACTIVE) {
			return true;
		}
		int level = system.adapt(FrameworkStartLevel.class).getStartLevel();
		for (Bundle bundle : context.getBundles()) {
			BundleStartLevel startLevel = bundle.adapt(BundleStartLevel.class);
			if (bundle.getState() == Bundle.RESOLVED && startLevel.isPersistentlyStarted()
					&& startLevel.getStartLevel() <= level) {
				return true;
			}
		}
		return false;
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
