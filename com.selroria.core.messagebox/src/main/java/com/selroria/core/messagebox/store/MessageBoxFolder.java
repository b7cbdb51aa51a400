/*
 * Describes a message folder by its stored id, label, icon name and permanent flag, and names the
 * standard folder labels.
 */
package com.selroria.core.messagebox.store;

public interface MessageBoxFolder {

	public abstract int getId();

	public abstract void setId(int id);

	public abstract String getLabel();

	public abstract void setLabel(String boxLabel);

	public abstract String getIconName();

	public abstract void setIconName(String iconName);

	public abstract boolean isPermanent();

	public abstract void setPermanent(boolean permanent);

	/**
	 * Inbox const
	 */
	static final String INBOX = "Inbox";
	/**
	 * These labels are compared as exact text. The outgoing-message lookup matches box names
	 * against Drafts, Outbox and Sent.
	 */
	static final String OUTBOX = "Outbox";
	static final String SENT = "Sent";
	static final String UNABLE_TO_SEND = "Unable to send";
	static final String TRASH = "Trash";
	static final String DRAFTS = "Drafts";

}
