// Activator of the stand-in bundle: registers the stand-in facilities that the program looks up
// by class name, and logs each bundle that starts, as the maker's host would.
package com.selroria.common;

import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.DhtService;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.settings.SelroriaSettings;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

public class CommonPlugin implements BundleActivator {

    private static final Logger logger = Logger.getLogger(CommonPlugin.class);

    private final SynchronousBundleListener startLogger = event -> {
        if (event.getType() == BundleEvent.STARTED) {
            logger.info("Started bundle " + event.getBundle().getSymbolicName());
        }
    };

    public void start(BundleContext context) throws Exception {
        DHTManager dhtManager = new DHTManager();
        ServiceLocator.register(DHTManager.class.getName(), dhtManager);
        ServiceLocator.register(DhtService.class.getName(), dhtManager.getDHT());
        ServiceLocator.register(ISelroriaSettings.class.getName(), new SelroriaSettings());
        ServiceLocator.register(ImageProcessor.class.getName(), new ImageProcessor());
        context.addBundleListener(startLogger);
    }

    public void stop(BundleContext context) throws Exception {
        context.removeBundleListener(startLogger);
        ServiceLocator.unregister(ImageProcessor.class.getName());
        ServiceLocator.unregister(ISelroriaSettings.class.getName());
        ServiceLocator.unregister(DhtService.class.getName());
        ServiceLocator.unregister(DHTManager.class.getName());
    }
}
