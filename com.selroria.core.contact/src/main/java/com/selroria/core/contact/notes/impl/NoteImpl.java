/*
 * Mutable Note with plain fields for index and text; the constructors go through the setters, and
 * getText fills in missing text when it is read.
 */
package com.selroria.core.contact.notes.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.notes.Note;

public class NoteImpl implements Note {
    private int index;
    private String text;

    public NoteImpl() {
    }

    public NoteImpl(String text) {
        this.setText(text);
    }

    public NoteImpl(String text, int index) {
        this.setText(text);
        this.setIndex(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        // Text that StringUtil.isNull flags is overwritten with an empty string, so the stored
        // field itself changes on the first getText call.
        if(StringUtil.isNull(text)) {
            text = "";
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
