/*
 * Field-for-field mirror of stored education and affiliation XML. Both dates stay raw strings
 * until a converter parses them.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.value.AddressParticulars;

class EducationXml {

	String providerName;
	AddressParticulars providerAddress;
	String startData;
	String endDate;
	String program;
	String outcome;
	boolean caseSensitive;

	private EducationXml() {
	}

}
