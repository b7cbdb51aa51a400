/*
 * Converter that hands back its argument unchanged; the shared INSTANCE is the fallback whenever
 * no facet-specific converter is found.
 */
package com.selroria.core.value.converter;

import com.selroria.core.value.IContactItemValue;

public class IdentityValueConverter implements IValueConverter {
    public static final IdentityValueConverter INSTANCE = new IdentityValueConverter();
    public IContactItemValue convertExternalValue(IContactItemValue value) {
        return value;
    }    
}
