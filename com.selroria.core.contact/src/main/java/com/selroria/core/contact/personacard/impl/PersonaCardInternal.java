/*
 * Joins the persona card contract with DeletableContact into one type, which PersonaCardProxy
 * implements.
 */
package com.selroria.core.contact.personacard.impl;

import com.selroria.core.contact.impl.DeletableContact;
import com.selroria.core.contact.personacard.IPersonaCard;

public interface PersonaCardInternal extends DeletableContact, IPersonaCard {}
