package com.selroria.core.contact.impl.conversion;

/**
 * Converts a stored contact item value.
 */
interface Converter {
	
	/**
	 * The shown implementations return null for null input or on any failure.
	 */
	public String convert(String value);

}
