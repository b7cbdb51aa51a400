/*
 * Lookup contract returning the converter registered for a facet name, or null when none exists.
 */
package com.selroria.internal.converter.registry;

import com.selroria.core.value.converter.IValueConverter;

public interface ConverterResolver {
    IValueConverter findConverter(String facetName);
}
