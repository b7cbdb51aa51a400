package com.selroria.core.messagebox.storage.impl;

import com.selroria.core.messagebox.store.MessageBoxFolder;

/**
 * A message box as the storage reads it from, and writes it to, the messagebox table: its id,
 * label (boxName), icon name and whether the user may not delete it (permanent).
 */
public class MessageBoxFolderImpl implements MessageBoxFolder {

	private int id;
	private String label;
	private String iconName;
	private boolean permanent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String boxLabel) {
		this.label = boxLabel;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public boolean isPermanent() {
		return permanent;
	}

	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}
}
