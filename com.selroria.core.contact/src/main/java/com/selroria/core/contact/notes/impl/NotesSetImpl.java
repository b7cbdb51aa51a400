/*
 * Stores notes in an ArrayList whose positions are the note indexes. getNotes hands out that same
 * list, so changes made through it affect this set.
 */
package com.selroria.core.contact.notes.impl;

import com.selroria.core.contact.notes.Note;
import com.selroria.core.contact.notes.NotesSet;
import com.selroria.xstream.XStreamConnector;

import java.util.ArrayList;
import java.util.Collection;

public class NotesSetImpl implements NotesSet {

    private final ArrayList myNotes;

    public NotesSetImpl() {
        this(new ArrayList());
    }

    public NotesSetImpl(final ArrayList myNotes) {
        this.myNotes = myNotes;
    }


    public Note addNote(final String text) {
        final Note note = new NoteImpl(text);
        myNotes.add(note);
        // The index is set after the add so that it equals the new last position; for example, it
        // is 2 when two notes were already present.
        note.setIndex(myNotes.size() - 1);
        return note;
    }

    public Note insertNote(int index, final String text) {
        final NoteImpl note = new NoteImpl(text, index);
        myNotes.add(index, note);
        return note;
    }

    public void removeNote(int index) {
        // Indexes at or past the end are ignored, while negative ones reach ArrayList and throw
        // IndexOutOfBoundsException.
        if (index < myNotes.size()) {
            myNotes.remove(index);
        }
    }

    public Note getNote(int index) {
        Note note = null;

        // An index past the end yields null instead of an exception.
        if (index < myNotes.size()) {
            note = (Note) myNotes.get(index);
        }

        return note;
    }

    public Collection getNotes() {
        return this.myNotes;
    }


    public String toXml() {
        return XStreamConnector.getInstance().toXml(this);
    }
}
