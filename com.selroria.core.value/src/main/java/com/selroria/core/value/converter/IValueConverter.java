/*
 * Declares the single operation that maps a value received from outside into the form used
 * internally.
 */
package com.selroria.core.value.converter;

import com.selroria.core.value.IContactItemValue;

public interface IValueConverter {         
    IContactItemValue convertExternalValue(IContactItemValue value);
}
