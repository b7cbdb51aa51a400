/*
 * Scans a directory for plugin candidates, installs each one as an OSGi bundle from its file URL
 * and starts it, logging and skipping any that fail. PluginFileFilter picks the candidates:
 * directories that contain META-INF/MANIFEST.MF and plugin.xml, or files ending in .jar. The class
 * also wraps progress monitors and reads true/yes flags from extension configuration attributes.
 */
package com.selroria.core.plugin;

import com.selroria.common.util.IProgressPresenter;
import com.selroria.common.util.NullProgressPresenter;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Allows one to collect plugins (that conform to the OSGi bundle specification)
 * from a given directory. Assumes that all found files are valid plugins (for
 * simplicity reasons); errors are logged and the plugin is skipped.
 */
public class PluginLoader {

	public static final Logger logger = Logger.getLogger(PluginLoader.class);

	public static void loadPlugins(BundleContext ctxt, File pluginDir) {
		if (logger.isDebugEnabled()) {
			logger.debug("Checking plugins in " + pluginDir.getAbsolutePath());
		}
		// Never null, since listPluginCandidates replaces a null listing with an empty array.
		File[] pluginCandidates = listPluginCandidates(pluginDir);
		assert (pluginCandidates != null);
		if (pluginCandidates.length <= 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("No plugins found in " + pluginDir.getAbsolutePath());
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Found " + pluginCandidates.length + " candidate plugin(s)");
			}
		}
		for (int i = 0; i < pluginCandidates.length; i++) {
			File pluginCandidate = pluginCandidates[i];
			if (pluginCandidate == null) {
				continue;
			}
			String pluginURL = null;
			try {
				// pluginURL is set before installing so the warning can name the plugin; it stays
				// null if the URL conversion itself fails.
				pluginURL = pluginCandidate.toURI().toURL().toExternalForm();
				Bundle b = ctxt.installBundle(pluginURL);
				// A bundle that installs but fails to start is logged and left installed.
				b.start();
				logger.info("Loaded plugin at " + pluginURL);
			} catch (Exception e) {
				logger.warn("Error loading plugin at " + pluginURL, e);
			}
		}
	}

	public static File[] listPluginCandidates(File pluginDir) {
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// becomes an empty array.
		File[] result = pluginDir.listFiles(new PluginFileFilter());
		if (result == null) {
			result = new File[] {};
		}
		return result;
	}

	public static IProgressPresenter wrapMonitor(IProgressMonitor monitor) {
		// A null monitor yields a NullProgressPresenter, so callers need not check for null.
		return monitor == null ? new NullProgressPresenter()
				: new MonitorProgressPresenter(monitor);
	}

	public static boolean getBooleanAttribute(
	    IConfigurationElement element, String attrName) {
		return getBooleanAttribute(element, attrName, false);
	}

	public static boolean getBooleanAttribute(
	    IConfigurationElement element, String attrName, boolean defaultValue) {
		String value = element.getAttribute(attrName);
		// "true" or "yes" in any case gives true. Any other value that is present, such as "on",
		// gives false, and a missing attribute gives defaultValue.
		return value == null ? defaultValue : ("true".equalsIgnoreCase(value)
				|| "yes".equalsIgnoreCase(value));
	}
}
