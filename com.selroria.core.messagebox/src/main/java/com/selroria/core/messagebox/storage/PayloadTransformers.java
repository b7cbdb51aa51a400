/*
 * Static registry mapping a column name to the PayloadTransformer used during payload migration;
 * the payload column is the only one registered, with a NoteTagSanitizer.
 */
package com.selroria.core.messagebox.storage;

import java.util.HashMap;
import java.util.Map;

final class PayloadTransformers {

	private static final String NOTES_OPEN_TAG = "<com.selroria.core.contact.notes.a.b>";
	private static final String NOTES_CLOSE_TAG = "</com.selroria.core.contact.notes.a.b>";
	static final Map transformers = new HashMap();

	private PayloadTransformers() {
	}

	static {
		transformers.put("payload", new NoteTagSanitizer());
	}
}
