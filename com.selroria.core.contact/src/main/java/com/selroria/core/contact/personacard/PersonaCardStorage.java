package com.selroria.core.contact.personacard;

import com.selroria.common.storage.Storable;
import com.selroria.core.contact.personacard.impl.PersonaCardProxy;
import com.selroria.core.model.ChangeType;

import java.util.Collection;

public interface PersonaCardStorage extends Storable {

    static public final String STORAGE_NAME = "PersonaCardStorage";


    /**
     * Retrieve all existing objects
     */
    Collection getAllCards();

    /**
     * Retrieve all existing objects for a specific contact
     */
    Collection getCardsForContact(int contactId);

    /**
     * Creates a card with the given label for the given contactId.
     */
    IPersonaCard createCard(int contactId, String label);

    /**
     * Like createCard, but also sets colourHash and image bytes.
     */
    IPersonaCard createCardWithImage(int contactId, String label, int colourHash, byte[] imageData);

    void saveCard(IPersonaCard card);

    /**
     * Registers a listener for changes.
     *
     * @param personaCardListener PersonaCardListener implementation
     */
    void addPersonaCardListener(PersonaCardListener personaCardListener);
    void removePersonaCardListener(PersonaCardListener personaCardListener);

    /**
     * Binds the card behind the proxy to the given ChangeType.
     */
    public void bindCard(PersonaCardProxy proxy, ChangeType changeType);

    byte[] exportImage(IPersonaCard card);

}
