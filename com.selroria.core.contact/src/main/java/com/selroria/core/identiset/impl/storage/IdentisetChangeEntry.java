package com.selroria.core.identiset.impl.storage;

import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetHolder;
import com.selroria.core.identiset.impl.IdentisetProxy;
import com.selroria.core.model.ChangeType;

/**
 * One change to one identiset proxy, as handed to listeners in an IdentisetChangeInfo. Valid marks
 * a change that also concerns the contact (items or attributes); a relabel or an item refresh is
 * not.
 */
class IdentisetChangeEntry implements IdentisetHolder {

	private final IdentisetProxy proxy;

	private final ChangeType changeType;

	private final boolean contactChange;

	IdentisetChangeEntry(IdentisetProxy proxy, ChangeType changeType, boolean contactChange) {
		this.proxy = proxy;
		this.changeType = changeType;
		this.contactChange = contactChange;
	}

	public boolean isValid() {
		return contactChange;
	}

	public Identiset getIdentiset() {
		return proxy;
	}

	IdentisetProxy getProxy() {
		return proxy;
	}

	public ChangeType getModel() {
		return changeType;
	}
}
