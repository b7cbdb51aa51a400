/*
 * Storage contract, registered under STORAGE_NAME, for communication means tied to contacts. It
 * creates a means for a contact from a concrete ComMeansImpl and hands back the IComMeans
 * interface. It removes or finds all means of a contact, finds means by device id, and lets
 * CubeEventListeners register for changes raised through fireChange.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.impl.ComMeansImpl;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.common.storage.Storable;

import java.util.Collection;

public interface ComMeansStorage extends Storable
{
    public static final String STORAGE_NAME = "ComMeansStorage";

    IComMeans createMeans(ComMeansImpl comMeans, Contact contact);

    void removeByContact(Contact contact);

    Collection findByContact(Contact contact);

    Collection findByDeviceId(int deviceId);

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    void fireChange(CubeObject object,ChangeType state);
}
