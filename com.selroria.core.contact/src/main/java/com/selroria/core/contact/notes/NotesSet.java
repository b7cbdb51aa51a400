/*
 * Index-addressed list of notes, with creation from text and XML export.
 */
package com.selroria.core.contact.notes;

import java.util.Collection;

public interface NotesSet {

    public Note addNote(final String text);
    public Note insertNote(final int index, final String text);
    public void removeNote(final int index);
    public Note getNote(final int index);
    public Collection getNotes();
    String toXml();

}
