package com.selroria.core.identiset;

import com.selroria.common.storage.Storable;
import com.selroria.core.identiset.impl.IdentisetProxy;
import com.selroria.core.model.ChangeType;

import java.util.Collection;

/**
 * An Identiset storage unit.
 */
public interface IdentisetStorage extends Storable {
    
    /**
     * Name of the identiset storage.
     */
    public static final String STORAGE_NAME = "IdentisetStorage";

    /**
     * Returns all identiset instances.
     */
    public abstract Collection getAllIdentisets();

    /**
     * Finds an identiset with the supplied label.
     */
    public abstract Identiset findIdentiset(String label);

    /**
     * Finds an identiset with the specified ID.
     */
    public abstract Identiset findIdentisetById(int id);

    /**
     * Creates a new identiset with the supplied label.
     */
    public abstract Identiset createIdentiset(String label);

    /**
     * Deletes the identiset.
     */
    public abstract void removeIdentiset(Identiset identiset);

    /**
     * Stores the identiset.
     */
    public abstract void saveIdentiset(Identiset identiset);

    /**
     * Adds a listener for identiset changes.
     */
    public abstract void addIdentisetListener(IdentisetListener listener);

    /**
     * Removes a listener for identiset changes
     */
    public abstract void removeIdentisetListener(IdentisetListener listener);

    /**
     * Adds an item to this identiset for a known contact.
     */
    public abstract void addFacetItemForContact(IdentisetProxy proxy, ChangeType changeType, boolean contactChange);

    /**
     * Adds an item to this identiset for an unknown contact.
     * @param newLabel The label the identiset is about to take.
     */
    public abstract void addFacetItemQualified(IdentisetProxy proxy, String newLabel);
}
