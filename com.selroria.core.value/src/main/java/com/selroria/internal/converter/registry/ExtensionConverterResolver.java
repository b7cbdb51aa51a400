/*
 * Resolves facet names to converters declared through the plug-in's valueConverters extension
 * point. The first lookup with a non-null name builds a map from lowercased facet name to a
 * created converter, doing so under the object's lock. Later lookups only read that map, so
 * matching ignores case. Malformed or failing declarations are skipped, and their facets then
 * resolve to null.
 */
package com.selroria.internal.converter.registry;

import com.selroria.core.value.converter.IValueConverter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ExtensionConverterResolver implements ConverterResolver {

	private static final Logger logger = Logger.getLogger(ExtensionConverterResolver.class);
	private static final String ELEMENT_NAME = "valueConverter";
	private static final String FACET_ATTRIBUTE = "facet";
	private static final String CLASS_ATTRIBUTE = "class";
	private static final String EXTENSION_POINT_ID = "valueConverters";

	private Map converters;

	public IValueConverter findConverter(String facetName) {
		// A null name returns null without loading the map.
		if (facetName == null) {
			return null;
		}
		synchronized (this) {
			// Loading happens once per instance. An empty map, such as one from a missing
			// extension point, is cached too, so the registry is not queried again.
			if (converters == null) {
				converters = loadConverters();
			}
		}
		return (IValueConverter) converters.get(facetName.toLowerCase());
	}

	private static Map loadConverters() {
		Map map = new HashMap();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Needs ValuePlugin to have started, since the extension point is looked up under its
		// bundle's symbolic name.
		IExtensionPoint extensionPoint = registry.getExtensionPoint(ValuePlugin.getInstance().getBundle()
				.getSymbolicName(), EXTENSION_POINT_ID);

		if (extensionPoint == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("No extension point exists: " + EXTENSION_POINT_ID);
			}
			return map;
		}

		IConfigurationElement[] ceList = extensionPoint.getConfigurationElements();
		for (int i = 0; i < ceList.length; i++) {
			if (ELEMENT_NAME.equals(ceList[i].getName())) {
				String facetName = ceList[i].getAttribute(FACET_ATTRIBUTE);
				String className = ceList[i].getAttribute(CLASS_ATTRIBUTE);
				// Declarations lacking either attribute are ignored without logging.
				if (facetName == null || className == null) {
					continue;
				}

				// the first converter registered for a facet wins
				if (map.containsKey(facetName.toLowerCase())) {
					continue;
				}

				try {
					// This creates an instance of the class named by the class attribute. Any
					// Throwable, including a failed cast, is logged and drops only this
					// declaration, so a later declaration for the same facet can still register.
					IValueConverter converter = (IValueConverter) ceList[i].createExecutableExtension(CLASS_ATTRIBUTE);
					map.put(facetName.toLowerCase(), converter);
					if (logger.isDebugEnabled()) {
						logger.debug("Loaded converter for " + facetName + ": " + className);
					}
				} catch (Throwable e) {
					logger.warn("Failed to register converter: " + className, e);
				}
			}
		}
		return map;
	}
}
