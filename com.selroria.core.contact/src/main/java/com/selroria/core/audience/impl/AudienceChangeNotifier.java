/*
 * Delivers one ContactGroup event to contact listeners on behalf of an AudienceWrapper. notify
 * casts each listener it is handed to ContactChangeListener and passes the stored event to
 * contactChanged. The audience passed to the constructor is kept in a field.
 */
package com.selroria.core.audience.impl;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.contact.ContactChangeListener;
import com.selroria.core.contact.ContactGroup;

class AudienceChangeNotifier extends AbstractEventListenerNotifier {

    final AudienceWrapper audience;

    private final ContactGroup event;
    
    AudienceChangeNotifier(AudienceWrapper audience, ContactGroup event) {

        this.audience = audience;
        this.event = event;
    }
    
    public void notifyListener(ContactChangeListener l) {

        l.contactChanged(event);
    }

    public void notify(Object listener) {

        notifyListener((ContactChangeListener) listener);
    }
}
