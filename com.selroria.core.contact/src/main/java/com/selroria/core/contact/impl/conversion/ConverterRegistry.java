/*
 * Holds the shared converter instances and the type-keyed converter map, filled once at class
 * load. It also has the note-tag and date helpers that the converters reuse.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.common.util.TimeUtil;
import com.selroria.core.value.DateParticulars;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Contact item storage converters.
 */
final class ConverterRegistry {
	
	static final Converter EMPTY_CONVERTER = new NotesSetConverter();
	static final Converter notesConverter = new NotesConverter();
	
	/**
	 * Keys are stored item type names. Only education, employment and affiliation have entries.
	 */
	static final Map convertersByType = new HashMap();

	static {
		convertersByType.put("education", new EducationConverter());
		convertersByType.put("employment", new EmploymentConverter());
		convertersByType.put("affiliation", new AffiliationConverter());
	}
	
	private ConverterRegistry() {
	}

	/**
	 * Rewrites both the open and the close note tag so each note is read as a NoteImpl.
	 */
	static String normalizeNoteClass(String value) {
		value = value.replace("<com.selroria.core.contact.notes.a.c>",
				"<com.selroria.core.contact.notes.impl.NoteImpl>");
		value = value.replace("</com.selroria.core.contact.notes.a.c>",
				"</com.selroria.core.contact.notes.impl.NoteImpl>");
		return value;
	}

	/**
	 * Returns null whenever parsing throws, so an entry with a bad date still converts, with no
	 * date.
	 */
	static DateParticulars parseDate(String dateString) {
		DateParticulars date = null;
		try {
			Date d = TimeUtil.getDateFormat().parse(dateString);
			date =  new DateParticulars(d);
		}
		catch (Exception e) {
		}
		return date;
	}

}
