package com.selroria.core.contact.a.a;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.contact.ContactGroup;
import com.selroria.core.contact.ContactChangeListener;

/**
 * Notifies contact changes to a listener.
 */
class ChangeNotifier extends AbstractEventListenerNotifier {

	/**
	 * The group which has received a change.
	 */
	final GroupHandle group;

	/**
	 * The change which is forwarded to the listeners.
	 */
	private final ContactGroup event;

	/**
	 * Creates a new change notifier.
	 *
	 * @param group
	 *            the group instance which has received a change
	 * @param change
	 *            the change to forward
	 */
	ChangeNotifier(final GroupHandle group,
			final ContactGroup change) {
		this.group = group;
		this.event = change;
	}


	/**
	 * Notifies the given observers.
	 *
	 * @param listener
	 *            the observer to notify
	 */
	public void notifyListener(final ContactChangeListener listener) {
		// Every listener receives the same event instance.
		listener.contactChanged(this.event);
	}

	/**
	 * @param listener
	 *            the observer to notify; must be an instance of
	 *            {@link ContactChangeListener}
	 */
	public void notify(final Object listener) {
		// The cast throws ClassCastException for any listener that is not a ContactChangeListener.
		notifyListener((ContactChangeListener) listener);
	}



}
