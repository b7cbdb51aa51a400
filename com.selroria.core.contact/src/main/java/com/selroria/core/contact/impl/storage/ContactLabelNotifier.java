/*
 * Delivers one contact label group to a ContactChangeListener: the untyped notify casts its
 * argument and forwards to dispatch, which calls contactChanged with the stored entry.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.contact.ContactChangeListener;

class ContactLabelNotifier extends AbstractEventListenerNotifier {

    private final ContactLabelGroup entry;

    ContactLabelNotifier(ContactStorage2 owner, ContactLabelGroup entry) {
        super();
        this.owner = owner;
        this.entry = entry;
    }

    public void dispatch(ContactChangeListener listener) {
        listener.contactChanged(entry);
    }

    /**
     * A listener that is not a ContactChangeListener makes the cast throw ClassCastException.
     */
    public void notify(Object listener) {
        dispatch((ContactChangeListener) listener);
    }

    final ContactStorage2 owner;
}
