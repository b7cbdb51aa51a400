package com.selroria.core.contact.impl.conversion;

import com.selroria.core.contact.notes.NotesOwner;

/**
 * Mirror of the stored contact notes XML, read during conversion.
 */
final class ContactNotesXml {

	/**
	 * Filled by name from the matching child elements when stored notes are read.
	 */
	NotesOwner owner;
	NoteListXml publishedNotes;
	NoteListXml receivedNotes;

	private ContactNotesXml() {
	}

}
