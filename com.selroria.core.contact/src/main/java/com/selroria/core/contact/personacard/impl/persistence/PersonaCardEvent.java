/*
 * Pairs a persona card proxy with the ChangeType it went through; getCard returns the proxy as an
 * IPersonaCard, getProxy returns it with its concrete type, and getContact returns the change
 * type.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.core.contact.personacard.IPersonaCard;
import com.selroria.core.contact.personacard.PersonaCardHolder;
import com.selroria.core.contact.personacard.impl.PersonaCardProxy;
import com.selroria.core.model.ChangeType;

class PersonaCardEvent 
implements PersonaCardHolder {
	
	private final PersonaCardProxy proxy;
	private final ChangeType type;

	public PersonaCardEvent(PersonaCardProxy proxy, ChangeType type) {
		this.proxy = proxy;
		this.type = type;
	}

	public IPersonaCard getCard() {
		return this.proxy;
	}

	public PersonaCardProxy getProxy() {
		return this.proxy;
	}

	public ChangeType getContact() {
		return this.type;
	}
}
