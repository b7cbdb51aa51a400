/*
 * Declares a contact-keyed service that looks up means and items per contact, accepts dispositions
 * and locations, registers change listeners, and is found under SERVICE_ID.
 */
package com.selroria.core.cube;

import com.selroria.core.model.Contact;

import java.util.Collection;

public interface CubeService
{
    /**
     * Service key, taken from this interface's fully qualified class name.
     */
    public static final String SERVICE_ID = CubeService.class.getName();
    Collection getMeansByContact(Contact contact);

    /**
     * Unlike the means lookup, this declares InterruptedException, so callers must handle
     * interruption.
     */
    Collection getItemsByContact(Contact contact) throws InterruptedException;

    void addDisposition(Disposition disposition);

    void addLocation(Location location);

    void addChangeListener(CubeChangeListener listener);
}
