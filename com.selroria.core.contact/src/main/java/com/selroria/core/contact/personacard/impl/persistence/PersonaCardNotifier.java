/*
 * Hands one change set to each listener: notify casts the listener to PersonaCardListener and
 * calls its onChange with the change set given at construction, so all listeners receive the same
 * object.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.contact.personacard.PersonaCardListener;

class PersonaCardNotifier
extends AbstractEventListenerNotifier {
    
    final SqlPersonaCardStorage registry;
    private final PersonaCardChangeSet listener;

    PersonaCardNotifier(SqlPersonaCardStorage registry, PersonaCardChangeSet changeSet) {
        this.registry = registry;
        this.listener = changeSet;
    }

	public void accept(PersonaCardListener pcardListener) {
		pcardListener.onChange(listener);
	}

	
	public void notify(Object l) {
		PersonaCardListener pcl = (PersonaCardListener)l;
		accept(pcl);
		
	}
}
