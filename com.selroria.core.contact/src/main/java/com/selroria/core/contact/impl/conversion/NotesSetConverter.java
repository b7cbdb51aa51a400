/*
 * Rewrites a stored note list into a NotesSetImpl. The root tag is renamed to the NoteListXml
 * mirror and the note tags are normalised before reading. The raw notes list is then handed to
 * NotesSetImpl, which serialises it.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.contact.notes.impl.NotesSetImpl;
import com.selroria.xstream.XStreamConnector;

class NotesSetConverter implements Converter {

	private final String xmlAlias = NoteListXml.class.getName().replace('$', '-');

	public String convert(String value) {
		String stored = value;
		try {
			if (value == null) {
				return null;
			}
			value = value.replace("<com.selroria.core.contact.notes.a.a>", "<" + xmlAlias + ">");
			value = value.replace("</com.selroria.core.contact.notes.a.a>", "</" + xmlAlias + ">");
			value = ConverterRegistry.normalizeNoteClass(value);
			NoteListXml ns = (NoteListXml) XStreamConnector.getInstance().fromXml(value);
			// A null notes list is passed on as it is.
			NotesSetImpl nl = new NotesSetImpl(ns.notes);
			return nl.toXml();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure gives back the stored value itself, which callers leave as it is.
			return stored;
		}
	}

}
