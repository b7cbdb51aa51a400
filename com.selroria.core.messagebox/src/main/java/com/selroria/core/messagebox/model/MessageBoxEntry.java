/*
 * Contract for an entry in a message box: an id, a name and preview text, plus four box-name
 * constants.
 */
package com.selroria.core.messagebox.model;

public interface MessageBoxEntry {
    public static final String INCOMING = "INCOMING";

    public static final String OUTGOING = "OUTGOING";

    public static final String SENT = "SENT";

    public static final String DELETED = "DELETED";

    public int getId();

    public String getName();

    public String getPreview();

}
