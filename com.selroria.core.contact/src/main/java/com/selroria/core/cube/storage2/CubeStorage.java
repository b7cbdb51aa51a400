package com.selroria.core.cube.storage2;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.CubeBinding;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.impl.EntryChangeEvent;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.DeviceData;
import com.selroria.core.cube.impl.DeviceEntry;
import com.selroria.core.cube.storage.DeviceStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Storage based solution for Cube device metadata.
 */
public class CubeStorage extends AbstractEventListenerRegistry implements DirtySet, DeviceStorage
{
    private StorageBackend storage;
    /**
     * Stays null until reload() runs, so getAll, getItems, getByLabel, getById and getOrCreate
     * need a successful reload() first or they throw NullPointerException.
     */
    private java.util.LinkedHashMap labelMap;
    private List pendingChanges;
    private ArrayList deviceTypes;

    /**
     * Create a CubeStorage instance without a storage connection.
     */
    public CubeStorage()
    {
        // Any storage call fails until setStorage supplies a backend.
        this(null);
    }

    /**
     * Create a CubeStorage instance using the supplied storage connection.
     */
    public CubeStorage(StorageBackend dc)
    {
        storage = dc;
        pendingChanges = new ArrayList();
        // Device types are a fixed in-memory list built once per instance and never read from the
        // database.
        initDeviceTypes();
    }

    /** returns all of the devices.
     *
     * @return Collection<com.selroria.core.cube.Device>
     */
    public Collection getAll()
    {
        // Returns a copy, so callers can change the returned list without touching the map; order
        // is the order entries were put in during load.
        return new ArrayList(labelMap.values());
    }

    /** returns the identified Device.
     *
     * @param label Device label
     * @return Device; null if not found
     */
    public com.selroria.core.cube.Device getByLabel(String label)
    {
        return (com.selroria.core.cube.Device)labelMap.get(label);
    }

    /** creates, saves and returns a new Device.  Throws an exception if a Device with the same label
     * already exists.
     *
     * @param device the new Device
     * @return the new Device
     */
    public com.selroria.core.cube.Device getOrCreate(DeviceData device)
    {
        // Label uniqueness is checked only against the loaded map, not the database.
        com.selroria.core.cube.Device existing = getByLabel(device.getLabel());
        if (existing!= null)
            throw new StorageException(MessageBundle.getString("Storage.DuplicateLabelName"));
        // The row is inserted before the map is touched, so a failed insert leaves the map
        // unchanged.
        try
            {storage.insert(device);}
        catch (SQLException e)
            {throw new StorageException(e);}
        // The map holds the DeviceEntry wrapper while the caller gets the unwrapped DeviceData
        // back, so getByLabel later returns a different object than this method did.
        DeviceEntry entry = new DeviceEntry(this, device, true);
        labelMap.put(entry.getLabel(), entry);
        return device;
    }

    /** removes the specified Device from the Database.
     *
     * @param device the Device to be removed.
     */
    public void save(com.selroria.core.cube.Device device)
    {
        // Listeners are notified and pending changes stored before the row is deleted; if the
        // delete fails they have already been told and the device stays in the map.
        fireChange(device, ChangeType.REMOVED);
        try
            {storage.remove(device.getId());}
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new StorageException(e.getMessage());
        }
        // Writes the remaining devices after the delete; the element is detached and the entry
        // dropped only once both succeed.
        flush();
        if (device instanceof DeviceEntry)
            ((DeviceEntry)device).setElement(null);
        labelMap.remove(device.getLabel());
    }

    /** reloads all of the Devices from the Database. */
    public void reload()
    {
        LinkedHashMap old = labelMap;
        LinkedHashMap map = new LinkedHashMap();
        try
        {
            // Errors creating tables are ignored so that tables which already exist do not block
            // loading.
            try {createTables();} catch (SQLException ignore) {}
            // The old map is handed to the builder with the new one, and it is cleared only after
            // loading succeeds; on failure labelMap keeps its previous contents.
            storage.loadAll(new DispositionMapBuilder(this, old, map));
            if (old != null)
                old.clear();
            labelMap = map;
        }
        catch (SQLException e)
            {throw new StorageException(MessageBundle.getString("Storage.IOExceptionReading"));}
        catch (ParseException e)
            {throw new StorageException(MessageBundle.getString("Storage.ParseException"));}
    }

    /** creates all required tables if they do not already exist.*/
    private void createTables() throws SQLException
    {
        storage.createTables();
    }

    /**
     * writes all Devices to the Database.
     */
    public void store()
    {
        flush();
    }

    /** writes all Devices to the Database. */
    public void flush()
    {
        try
            {storage.updateAll(this);}
        catch(SQLException e)
        {
            // Only the message key is kept; the underlying SQLException is not attached.
            throw new StorageException(MessageBundle.getString("Storage.IOExceptionWriting"));
        }
    }

    public void addListener(CubeEventListener listener)
    {
        super.addListener(listener);
    }

    public void removeListener(CubeEventListener listener)
    {
        super.removeListener(listener);
    }

    public void fireChange(CubeObject object, ChangeType changeType)
    {
        pendingChanges.add(new EntryChangeEvent(object, changeType));
        // Each call fires at once, so every change produces its own event holding one record.
        fireChanges(null);
    }

    /** notifies all listeners of the pending changes.
     *
     * @param source identifies the source of the changes
     */
    private void fireChanges(String source)
    {
        if (pendingChanges != null && !pendingChanges.isEmpty())
        {
            // Changes are stored before listeners run; a storage failure discards the pending
            // changes and is passed to the caller without notifying listeners.
            try
                {store();}
            catch (StorageException e)
            {
                pendingChanges = new ArrayList();
                throw e;
            }

            if (source == null)
                source = "Manual";
            ContactListing ce = new ContactListing(pendingChanges, source);
            notifyListeners(new AudienceChangeNotifier(this, ce));
            // A fresh list is assigned rather than clearing the old one, so the list handed to the
            // event is not altered afterwards.
            pendingChanges = new ArrayList();
        }
    }

    public void recordUpdate(CubeObject subject, Collection members)
    {
        CubeBinding change = new EntryChangeEvent(subject, ChangeType.CHANGED);
        change.setMembers(members);
        pendingChanges.add(change);
        fireChanges(null);
    }

    public String getStorageName()
    {
        return "DeviceStorage";
    }

    public void setStorage(StorageHandle storageHandle)
    {
        // The handle must also implement StorageBackend or this cast throws ClassCastException.
        storage = (StorageBackend)storageHandle;
    }

    /**
     * returns the device type with the given id.
     * @param deviceID the device type id
     * @return  the device type; null if not found
     */
    public com.selroria.core.cube.Pictured getPicturedById(int deviceID)
    {
        com.selroria.core.cube.Pictured result = null;
        // Linear search over the five fixed types; returns null for any id outside 1 to 5.
        for (com.selroria.core.cube.Pictured deviceType : (ArrayList<com.selroria.core.cube.Pictured>)deviceTypes)
        {
            if (deviceID == deviceType.getId())
            {
                result = deviceType;
                break;
            }
        }
        return result;
    }

    public Collection getAllRefs()
    {
        // Returns the internal list itself, so changes made by callers affect getPicturedById.
        return deviceTypes;
    }

    public StorageTask createTransaction(String identifier)
    {
        return null;
    }

    public Collection getItems()
    {
        return new ArrayList(labelMap.values());
    }

    public com.selroria.core.cube.Device getById(int deviceID)
    {
        com.selroria.core.cube.Device result = null;
        // Scans every loaded device because the map is keyed by label, not id; the first match
        // wins.
        for (com.selroria.core.cube.Device device : (Collection<com.selroria.core.cube.Device>)labelMap.values())
        {
            if (deviceID == device.getId())
            {
                result = device;
                break;
            }
        }
        return result;
    }

    /** Initialize the Device types. */
    private void initDeviceTypes()
    {
        // Ids 1 to 5 are assigned here and are the only values getPicturedById can find.
        deviceTypes = new ArrayList();
        com.selroria.core.cube.Pictured deviceType = new com.selroria.core.cube.impl.PicturedImpl();
        deviceType.setId(1);
        deviceType.setLabel("Mobile Phone");
        deviceType.setIconName("icons/cube/MobilePhone.gif");
        deviceTypes.add(deviceType);

        deviceType = new com.selroria.core.cube.impl.PicturedImpl();
        deviceType.setId(2);
        deviceType.setLabel("Desk Phone");
        deviceType.setIconName("icons/cube/Telephone.gif");
        deviceTypes.add(deviceType);

        deviceType = new com.selroria.core.cube.impl.PicturedImpl();
        deviceType.setId(3);
        deviceType.setLabel("Desk Computer");
        deviceType.setIconName("icons/cube/computer.gif");
        deviceTypes.add(deviceType);


        deviceType = new com.selroria.core.cube.impl.PicturedImpl();
        deviceType.setId(4);
        deviceType.setLabel("Portable Computer");
        deviceType.setIconName("icons/cube/laptop.gif");
        deviceTypes.add(deviceType);

        deviceType = new com.selroria.core.cube.impl.PicturedImpl();
        deviceType.setId(5);
        deviceType.setLabel("Personal Digital Assistant");
        deviceType.setIconName("icons/cube/pda.gif");
        deviceTypes.add(deviceType);
    }
}
