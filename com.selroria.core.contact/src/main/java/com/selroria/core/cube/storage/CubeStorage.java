/*
 * A single storage facade over every cube type: communication means, locations, devices,
 * dispositions, ubieties, audiences, metrics and priorities. Every type except means gets a save
 * that returns the stored object, an update, a delete and a get-all. Means instead get a save, an
 * update and a delete, plus lookup and delete keyed on a contact, given either as a Contact object
 * or as a numeric contact id.
 */
package com.selroria.core.cube.storage;

import com.selroria.core.cube.Audience;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.Device;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.common.storage.Storable;

import java.util.Collection;

/**
 * <p>Title: SelroRia Server</p>
 * <p>Description: SelroRia server database interface</p>
 */
public interface CubeStorage extends Storable
{
    public static final String STORAGE_NAME = "CubeStorage";

    /**
     * Looks up means by numeric contact id, whereas findMeansByContact takes the Contact object
     * itself.
     */
    Collection findMeansByContactId(int aContactId);

    /**
     * Unlike updateMeans, this returns an IComMeans, matching the other save methods, which each
     * return their stored type.
     */
    IComMeans saveMeans(IComMeans means);

    void updateMeans(IComMeans means);

    void deleteMeans(IComMeans means);

    /**
     * Removes every means belonging to one contact in a single call, rather than one deleteMeans
     * per means.
     */
    void deleteMeansByContact(Contact contact);

    Collection findMeansByContact(Contact contact);

    Location saveLocation(Location location);

    void deleteLocation(Location location);

    void updateLocation(Location location);

    Collection getAllLocations();

    Device saveDevice(Device device);

    void deleteDevice(Device device);

    void updateDevice(Device device);

    Collection getAllDevices();

    Disposition saveDisposition(Disposition aDisposition);

    void deleteDisposition(Disposition aDisposition);

    void updateDisposition(Disposition aDisposition);

    Collection getAllDispositions();

    Ubiety saveUbiety(Ubiety aUbiety);

    void deleteUbiety(Ubiety aUbiety);

    void updateUbiety(Ubiety aUbiety);

    Collection getAllUbieties();

    Audience saveAudience(Audience audience);

    void updateAudience(Audience audience);

    void deleteAudience(Audience audience);

    Collection getAllAudiences();

    ComMetrics saveComMetrics(ComMetrics record);

    void updateComMetrics(ComMetrics record);

    void deleteComMetrics(ComMetrics record);

    Collection getAllComMetrics();

    ComPriority saveComPriority(ComPriority priority);

    void deleteComPriority(ComPriority priority);

    void updateComPriority(ComPriority priority);

    Collection getAllComPriorities();

    void addListener(CubeEventListener listener);

    void removeListener(CubeEventListener listener);

    /**
     * Takes any CubeObject together with a ChangeType, so this one method announces changes for
     * every type this interface stores.
     */
    void fireChange(CubeObject object,ChangeType state);
}
