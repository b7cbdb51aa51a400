/*
 * Gives access to a persona card and a ChangeType value.
 */
package com.selroria.core.contact.personacard;

import com.selroria.core.model.ChangeType;

public interface PersonaCardHolder {

    public IPersonaCard getCard();

    public ChangeType getContact();

}
