/*
 * Public entry points that send stored contact values to this package's converters. Every method
 * returns null for null input.
 */
package com.selroria.core.contact.impl.conversion;

/**
 * Contact item storage converters.
 */
public class ConverterFacade {

	public static String convertEducationNotes(String value) {
		if (value == null) {
			return null;
		}
		return ConverterRegistry.EMPTY_CONVERTER.convert(value);
	}

	public static String convertNotes(String value) {
		if (value == null) {
			return null;
		}
		return ConverterRegistry.notesConverter.convert(value);
	}

	public static String convertByType(String type, String value) {
		if (type == null || value == null) {
			return null;
		}
		Converter converter = (Converter) (ConverterRegistry.convertersByType.get(type));
		if (converter == null) {
			// A type with no registered converter gets back the very same instance, so callers can
			// spot unchanged values by reference comparison.
			return value;
		}
		else {
			try {
				return converter.convert(value);
			}
			catch (Exception e) {
				e.printStackTrace();
				// A converter that throws yields null here, not the input.
				return null;
			}
		}
	}

	
}
