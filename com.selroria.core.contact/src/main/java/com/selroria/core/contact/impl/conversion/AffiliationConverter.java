package com.selroria.core.contact.impl.conversion;

import com.selroria.core.value.AffiliationParticulars;
import com.selroria.core.value.DateParticulars;
import com.selroria.core.value.OrganizationParticulars;
import com.selroria.xstream.XStreamConnector;

/**
 * Reads the stored entry through the EducationXml mirror and writes it out again as
 * AffiliationParticulars XML.
 */
class AffiliationConverter implements Converter {

	private final String className = EducationXml.class.getName().replace('$', '-');

	public String convert(String value) {
		try {
			if (value == null) {
				return null;
			}
			// The stored AffiliationParticulars root tag is renamed, so the reader builds the
			// EducationXml mirror, whose fields an affiliation shares. Input with any other root does
			// not become an EducationXml, so the cast below throws and the result is null.
			value = value.replace("<com.selroria.core.value.AffiliationParticulars>", "<" + className + ">");
			value = value.replace("</com.selroria.core.value.AffiliationParticulars>", "</" + className + ">");
			EducationXml educationParticulars = (EducationXml) XStreamConnector.getInstance().fromXml(value);

			OrganizationParticulars provider = new OrganizationParticulars(
					educationParticulars.providerName, educationParticulars.providerAddress);
			// Each unparsable or missing date becomes null instead of failing the whole entry.
			DateParticulars startData = ConverterRegistry.parseDate(educationParticulars.startData);
			DateParticulars endDate = ConverterRegistry.parseDate(educationParticulars.endDate);
			AffiliationParticulars ap = new AffiliationParticulars(
					provider, startData, endDate, educationParticulars.program, educationParticulars.outcome);
			ap.setCaseSensitive(educationParticulars.caseSensitive);
			return ap.toXml();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
