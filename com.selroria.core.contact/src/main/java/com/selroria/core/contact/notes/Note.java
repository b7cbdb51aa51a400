/*
 * Contract for a single note: its text plus its position in a list.
 */
package com.selroria.core.contact.notes;

public interface Note {

    public int getIndex();

    public void setIndex(int index);

    String getText();

    void setText(String text);
}
