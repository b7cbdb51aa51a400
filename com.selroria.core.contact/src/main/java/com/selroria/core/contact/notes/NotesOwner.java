/*
 * Selects which notes list ContactNotes writes to or reads from.
 */
package com.selroria.core.contact.notes;

public enum NotesOwner {

    PUBLISHER, RECEIVER, READONLY
}
