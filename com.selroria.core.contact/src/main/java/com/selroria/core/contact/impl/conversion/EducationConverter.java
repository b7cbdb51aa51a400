/*
 * Rewrites a stored education entry's XML into the current EducationParticulars form. The root tag
 * is renamed so the reader builds the EducationXml mirror. Its plain fields then feed a new
 * OrganizationParticulars, two parsed dates, and the program and outcome strings. The rebuilt
 * value is serialised with toXml, and any exception yields null after a printed stack trace.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.value.DateParticulars;
import com.selroria.core.value.EducationParticulars;
import com.selroria.core.value.OrganizationParticulars;
import com.selroria.xstream.XStreamConnector;

/**
 * Contact item storage converter for education entries.
 */
class EducationConverter implements Converter {

	private final String className = EducationXml.class.getName().replace('$', '-');

	public String convert(String value) {
		try {
			if (value == null) {
				return null;
			}
			// Only exact tags without attributes match. If the root stays unrenamed, the reader
			// does not build an EducationXml, so the cast throws and null is returned.
			value = value.replace("<com.selroria.core.value.EducationParticulars>", "<" + className + ">");
			value = value.replace("</com.selroria.core.value.EducationParticulars>", "</" + className + ">");
			EducationXml educationParticulars = (EducationXml) XStreamConnector.getInstance().fromXml(value);

			OrganizationParticulars provider = new OrganizationParticulars(
					educationParticulars.providerName, educationParticulars.providerAddress);
			DateParticulars startData = ConverterRegistry.parseDate(educationParticulars.startData);
			DateParticulars endDate = ConverterRegistry.parseDate(educationParticulars.endDate);
			EducationParticulars ep = new EducationParticulars(
					provider, startData, endDate, educationParticulars.program, educationParticulars.outcome);
			// caseSensitive is not a constructor argument, so it is copied over separately.
			ep.setCaseSensitive(educationParticulars.caseSensitive);
			return ep.toXml();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
