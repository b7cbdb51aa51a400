/*
 * Adds a street to the city, province, country and zip fields.
 */
package com.selroria.core.value;

public interface IAddressParticulars extends ICityParticulars {
	String getStreet();
}
