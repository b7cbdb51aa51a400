/*
 * Checks converter lookup by facet name. The converter contributed for the Phone facet is found
 * whatever the case of the name, and any other facet or a null facet gets the shared identity
 * converter.
 */
package com.selroria.tests.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selroria.core.value.DefaultContactItemValue;
import com.selroria.core.value.converter.IValueConverter;
import com.selroria.core.value.converter.IdentityValueConverter;
import com.selroria.core.value.converter.ValueConverterLocator;
import com.selroria.tests.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** The converter contributed for a facet, matched without case; identity otherwise. */
public class ValueConvertersTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void contributedConverterServesItsFacetWhateverTheCase() {
        IValueConverter converter = ValueConverterLocator.getConverter("PHONE");
        assertEquals(DigitsOnlyConverter.class, converter.getClass());
        // Both spellings return the same instance rather than a new converter per call.
        assertSame(converter, ValueConverterLocator.getConverter("phone"));
        // Spaces are removed; digits and the plus sign are kept.
        assertEquals("+4712345678",
                converter.convertExternalValue(new DefaultContactItemValue("+47 123 45 678")).getRawIdentity());
    }

    @Test
    public void otherFacetsAndNoFacetGetTheIdentityConverter() {
        assertSame(IdentityValueConverter.INSTANCE, ValueConverterLocator.getConverter("email"));
        assertSame(IdentityValueConverter.INSTANCE, ValueConverterLocator.getConverter(null));
    }
}
