/*
 * GroupStorage passes one of these to notifyListeners. notify casts the listener it receives to
 * ChangeSetListener and calls onChange, so each call hands on the same event object.
 */
package com.selroria.core.contact.group;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.contact.a.ChangeSetListener;

class GroupChangeNotifier extends AbstractEventListenerNotifier {
	final GroupStorage storage;
	private final GroupChangeEvent event;
	
	GroupChangeNotifier(GroupStorage storage, GroupChangeEvent event) {
		this.storage = storage;
		this.event = event;
	}
	
	public void applyChange(ChangeSetListener listener) {
		listener.onChange(this.event);
	}
	
	@Override
	public void notify( Object listener ) {
		applyChange((ChangeSetListener) listener);
	}
}
