package com.selroria.core.endorsement;

import com.selroria.common.storage.Storable;
import com.selroria.core.endorsement.impl.EndorsementProxy;
import com.selroria.core.model.ChangeType;

/**
 * Interface for the class storing endorsements.
 */
public interface EndorsementStorage extends Storable {

    /**
     * This public constant is shared with callers that refer to this storage by name, so they
     * depend on its exact text. EndorsementProxy reports every add, update and removal through
     * notifyChange.
     */
    public static final String STORAGE_NAME = "EndorsementStorage";

    /**
     * Returns the endorsement with the given id.
     *
     * @param id The id of the endorsement.
     * @return The endorsement with the given id.
     */
    Endorsement getEndorsement(int id);

    /**
     * Returns the endorsement on behalf of a given contact.
     *
     * @param contactId The contact id.
     * @return The endorsement on behalf of the given contact.
     */
    Endorsement getEndorsementByContact(int contactId);

    /**
     * Adds the given endorsement to the collection.
     *
     * @param endorsement The endorsement to be added.
     * @return The stored endorsement.
     */
    Endorsement addEndorsement(Endorsement endorsement);

    /**
     * Removes the given endorsement from the collection.
     *
     * @param endorsement The endorsement to be removed.
     */
    void removeEndorsement(Endorsement endorsement);

    /**
     * Adds the given listener to the storage.
     *
     * @param listener The listener to add.
     */
    void addEndorsementListener(EndorsementListener listener);

    /**
     * Removes the given listener from the storage.
     *
     * @param listener The listener to remove.
     */
    void removeEndorsementListener(EndorsementListener listener);
	
	/**
     * Notifies a change on the given endorsement.
     *
     * @param informant  The endorsement that changed.
     * @param changeType The type of the change.
     */
    void notifyChange(EndorsementProxy informant, ChangeType changeType);
    
}
