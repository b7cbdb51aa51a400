/*
 * Field-for-field mirror of stored employment XML that EmploymentConverter reads. Both dates
 * remain unparsed strings here.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.value.AddressParticulars;

class EmploymentXml {

	String employerName;
	AddressParticulars employerAddress;
	String startData;
	String endDate;
	String position;
	String positionDescription;
	boolean caseSensitive;

	private EmploymentXml() {
	}

}
