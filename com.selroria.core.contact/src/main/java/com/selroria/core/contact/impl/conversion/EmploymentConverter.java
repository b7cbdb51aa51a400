/*
 * Rewrites a stored employment entry's XML into the current EmploymentParticulars form. The root
 * tag is renamed to the EmploymentXml mirror, and the employer name and address are combined into
 * an OrganizationParticulars. The start and end strings become parsed dates, while position and
 * positionDescription pass straight through. The result is serialised with toXml, and any
 * exception prints a stack trace and yields null.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.value.DateParticulars;
import com.selroria.core.value.EmploymentParticulars;
import com.selroria.core.value.OrganizationParticulars;
import com.selroria.xstream.XStreamConnector;

class EmploymentConverter implements Converter {

	private final String className = EmploymentXml.class.getName().replace('$', '-');

	public String convert(String value) {
		try {
			if (value == null) {
				return null;
			}
			value = value.replace("<com.selroria.core.value.EmploymentParticulars>", "<" + className + ">");
			value = value.replace("</com.selroria.core.value.EmploymentParticulars>", "</" + className + ">");
			// Input whose root is not the employment tag is not read as an EmploymentXml, so this
			// cast throws.
			EmploymentXml employmentParticulars = (EmploymentXml) XStreamConnector.getInstance().fromXml(value);

			OrganizationParticulars employer = new OrganizationParticulars(
					employmentParticulars.employerName, employmentParticulars.employerAddress);
			DateParticulars startData = ConverterRegistry.parseDate(employmentParticulars.startData);
			DateParticulars endDate = ConverterRegistry.parseDate(employmentParticulars.endDate);

			EmploymentParticulars ep = new EmploymentParticulars(
					employer, startData, endDate, employmentParticulars.position, employmentParticulars.positionDescription);
			// Copied after construction because the constructor does not take it.
			ep.setCaseSensitive(employmentParticulars.caseSensitive);
			return ep.toXml();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
