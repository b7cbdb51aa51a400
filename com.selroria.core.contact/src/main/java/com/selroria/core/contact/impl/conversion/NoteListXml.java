/*
 * Mirror of a stored note list, holding its raw, untyped notes.
 */
package com.selroria.core.contact.impl.conversion;

import java.util.ArrayList;

class NoteListXml {

	ArrayList notes;

	private NoteListXml() {
	}
	
}
