/*
 * Starts the bundles named by the listener elements under the contact plugin's listeners extension
 * point. Elements with no pluginId, or naming a bundle that is not found, are skipped.
 */
package com.selroria.internal.extensions;

import com.selroria.core.contact.ContactPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

@SuppressWarnings("unchecked")
public class ListenerStarter {

    private static final String LISTENERS_POINT = "listeners";

    private static final String LISTENER_ELEMENT = "listener";

    private static final String PLUGIN_ID = "pluginId";

    public void run() {
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                ContactPlugin.getInstance().getBundle().getSymbolicName(),
                LISTENERS_POINT);
        IConfigurationElement[] configs = extensionPoint.getConfigurationElements();
        for (int i = 0; i < configs.length; i++) {
            if (LISTENER_ELEMENT.equals(configs[i].getName())) {
                String pluginId = configs[i].getAttribute(PLUGIN_ID);
                if (pluginId != null) {
                    Bundle b = Platform.getBundle(pluginId);
                    if (b != null) {
                        // Any failure from start, errors included, is swallowed, so one bad
                        // listener does not stop the others from being started.
                        try {
                            b.start();
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        }

    }

}
