/*
 * Finds the first note block in a message payload, from its opening tag through its closing tag.
 * It runs that block through ConverterFacade.convertNotes and writes the result back into the
 * payload.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.core.contact.impl.conversion.ConverterFacade;

/**
 * Replaces the first note tag in a payload with its repaired form.
 *
 */
class NoteTagSanitizer implements PayloadTransformer {
    /**
     * {@inheritDoc}
     */
    public String transform(String payload) {
        try {
            if (payload == null) {
                return null;
            }
            int tagStart = payload.indexOf("<com.selroria.core.contact.notes.a.b>");
            if (tagStart < 0) {
                return payload;
            }

            // The closing tag is searched only after the opening tag, so tagEnd is either -1 or
            // positive.
            int tagEnd = payload.indexOf("</com.selroria.core.contact.notes.a.b>",
                    tagStart + "<com.selroria.core.contact.notes.a.b>".length());
            if (tagEnd <= 0) {
                return payload;
            }
            String noteTag = payload.substring(tagStart,
                    tagEnd + "</com.selroria.core.contact.notes.a.b>".length());
            String deCorruptedNoteTag = ConverterFacade.convertNotes(noteTag);
            // A different String object from convertNotes counts as a change. String.replace then
            // swaps every occurrence of that exact block, not only the first.
            if (deCorruptedNoteTag != null && noteTag != deCorruptedNoteTag) {
                payload = payload.replace(noteTag, deCorruptedNoteTag);
            }
        } catch (Exception e) {
            // On any exception the payload comes back unchanged, because it is reassigned only in
            // the last step.
            e.printStackTrace();
        }
        return payload;
    }
}
