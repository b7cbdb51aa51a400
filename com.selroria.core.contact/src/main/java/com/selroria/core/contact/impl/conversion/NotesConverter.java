/*
 * Rewrites stored contact notes XML into a ContactNotes value. Tags are renamed so the reader
 * builds ContactNotesXml with NoteImpl notes. Each published note is then copied to the PUBLISHER
 * side and each received note to the RECEIVER side before the result is serialised. Any exception
 * returns the input instance unchanged.
 */
package com.selroria.core.contact.impl.conversion;

import com.selroria.core.contact.notes.NotesOwner;
import com.selroria.core.contact.notes.Note;
import com.selroria.core.contact.notes.impl.ContactNotes;
import com.selroria.xstream.XStreamConnector;

import java.util.Iterator;

class NotesConverter implements Converter {

	private final String xmlAlias = ContactNotesXml.class.getName().replace('$', '-');
	
	public String convert(String value) {
		// Captured before the tag rewrites so that a failure returns the exact input instance,
		// which callers compare by reference.
		String stored = value;
		try {
			if (value == null) {
				return null;
			}
			value = value.replace("<com.selroria.core.contact.notes.a.b>", "<" + xmlAlias + ">");
			value = value.replace("</com.selroria.core.contact.notes.a.b>", "</" + xmlAlias + ">");
			value = ConverterRegistry.normalizeNoteClass(value);
			
			// Dropping this class attribute makes the reader use the field's declared type,
			// NoteListXml, for each note list.
			String noteListClassAttribute = " class=\"com.selroria.core.contact.notes.a.a\">";
			value = value.replace(noteListClassAttribute, ">");
			
			ContactNotesXml ns = (ContactNotesXml) XStreamConnector.getInstance().fromXml(value);
			ContactNotes n = new ContactNotes(ns.owner);
			// A missing list, or a list without a notes element, is skipped, so that side of the
			// result gets no notes from it.
			if (ns.publishedNotes != null && ns.publishedNotes.notes != null) {
				for (Iterator i = ns.publishedNotes.notes.iterator(); i.hasNext();) {
					Note note = (Note)i.next();
					// Published notes go to PUBLISHER and received notes to RECEIVER. A non-Note
					// element makes the cast fail, and the stored value comes back unconverted.
					n.copyNoteTo(NotesOwner.PUBLISHER, note);
				}
			}
			if (ns.receivedNotes != null && ns.receivedNotes.notes != null) {
				for (Iterator i = ns.receivedNotes.notes.iterator(); i.hasNext();) {
					Note note = (Note)i.next();
					n.copyNoteTo(NotesOwner.RECEIVER, note);
				}
			}
			return n.toXml();
		} catch (Exception e) {
			e.printStackTrace();
			return stored;
		}
	}

}
