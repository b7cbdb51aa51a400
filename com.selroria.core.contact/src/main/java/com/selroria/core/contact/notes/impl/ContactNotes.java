/*
 * Keeps two notes lists, one for the publisher and one for the receiver, and routes each call to
 * one of them by NotesOwner. Add, insert and remove use the stored owner, while reads and
 * copyNoteTo take the owner as an argument, so a caller can read or copy into either list whatever
 * owner is set. A READONLY owner matches no case, so writes do nothing and reads with READONLY
 * return null. A null owner makes the switch throw NullPointerException.
 */
package com.selroria.core.contact.notes.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.notes.Note;
import com.selroria.core.contact.notes.NotesOwner;
import com.selroria.core.contact.notes.NotesSet;
import com.selroria.xstream.XStreamConnector;

import java.util.Collection;

public class ContactNotes {

    private NotesOwner myOwner;
    private NotesSet publisherNotes;
    private NotesSet receiverNotes;

    public ContactNotes(NotesOwner owner) {
        this(owner, new NotesSetImpl(), new NotesSetImpl());
    }

    public ContactNotes(NotesOwner myOwner, NotesSet publisherNotes, NotesSet receiverNotes) {
        this.myOwner = myOwner;
        this.publisherNotes = publisherNotes;
        this.receiverNotes = receiverNotes;
    }

    /**
     * Returns the created note, or null when the stored owner is READONLY.
     */
    public Note addNote(final String text) {
        Note note = null;
        switch (myOwner) {
            case PUBLISHER:
                note = publisherNotes.addNote(text);
                break;
            case RECEIVER:
                note = receiverNotes.addNote(text);
                break;
        }
        return note;
    }

    /**
     * Returns the index it was given, not the note, even when nothing was inserted.
     */
    public int insertNote(int index, final String text) {
        switch (myOwner) {
            case PUBLISHER:
                publisherNotes.insertNote(index, text);
                break;
            case RECEIVER:
                receiverNotes.insertNote(index, text);
                break;
        }
        return index;
    }

    /**
     * Only the note's text is passed on, and the target list creates its own note at its end.
     */
    public void copyNoteTo(NotesOwner owner, Note note) {
        switch (owner) {
            case PUBLISHER:
                publisherNotes.addNote(note.getText());
                break;
            case RECEIVER:
                receiverNotes.addNote(note.getText());
                break;
        }
    }

    public void removeNote(int index) {
        switch (myOwner) {
            case PUBLISHER:
                publisherNotes.removeNote(index);
                break;
            case RECEIVER:
                receiverNotes.removeNote(index);
                break;
        }
    }

    public Note getNote(NotesOwner owner, int index) {
        Note note = null;
        switch (owner) {
            case PUBLISHER:
                note = publisherNotes.getNote(index);
                break;
            case RECEIVER:
                note = receiverNotes.getNote(index);
                break;
        }
        return note;
    }

    public Collection getNotes(NotesOwner owner) {
        Collection notes = null;
        switch (owner) {
            case PUBLISHER:
                notes = publisherNotes.getNotes();
                break;
            case RECEIVER:
                notes = receiverNotes.getNotes();
                break;
        }
        return notes;
    }

    public String toXml() {
        return XStreamConnector.getInstance().toXml(this);
    }


    public void setOwner(NotesOwner myOwner) {
        this.myOwner = myOwner;
    }

    public NotesOwner getOwner() {
        return myOwner;
    }

    /**
     * True unless either list has a first note with text.
     */
    public boolean isEmpty() {
        boolean bIsEmpty = true;
        if (hasNoteText(getNotes(NotesOwner.PUBLISHER)) || hasNoteText(getNotes(NotesOwner.RECEIVER))) {
            bIsEmpty = false;
        }
        return bIsEmpty;
    }
    /**
     * Looks only at the first note in iteration order, so a list whose first note is empty counts
     * as having no text even if later notes have some. A null collection throws
     * NullPointerException.
     */
    public boolean hasNoteText(Collection notes) {
        boolean bHasText = false;
        if(!notes.isEmpty()) {
            String text = ((Note)notes.iterator().next()).getText();
            if(!StringUtil.isNull(text)) {
                bHasText = true;
            }
        }
        return bHasText;
    }
}
