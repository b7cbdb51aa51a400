/*
 * Static access point that turns a facet name into a converter. A resolver is installed once
 * through setResolver, and getConverter asks it. When no resolver is set or it finds nothing,
 * getConverter falls back to the identity converter, so it never returns null.
 */
package com.selroria.core.value.converter;

import com.selroria.internal.converter.registry.ConverterResolver;

public class ValueConverterLocator {
    private static volatile ConverterResolver resolver;
    public static IValueConverter getConverter(String facetName) {
        IValueConverter converter = null;
        if (resolver != null) {
            converter = resolver.findConverter(facetName);
        }
        if (converter == null) {
            return IdentityValueConverter.INSTANCE;
        }
        return converter;            
    }
    public static void setResolver(ConverterResolver resolver) {
        // A second call throws, so the first resolver installed stays in use.
        if (ValueConverterLocator.resolver != null) {
            throw new RuntimeException("Helper already set");
        }
        ValueConverterLocator.resolver = resolver;
    }
}
