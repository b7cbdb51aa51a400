package com.selroria.tests.value;

import com.selroria.core.value.DefaultContactItemValue;
import com.selroria.core.value.IContactItemValue;
import com.selroria.core.value.converter.IValueConverter;

/** A converter that another plug-in contributes for the facet "Phone". */
public class DigitsOnlyConverter implements IValueConverter {
    public IContactItemValue convertExternalValue(IContactItemValue value) {
        return new DefaultContactItemValue(value.getRawIdentity().replaceAll("[^0-9+]", ""));
    }
}
