/*
 * Keeps dispositions in memory by label on top of a StorageBackend and tells CubeEventListeners
 * about changes. reload() rebuilds entriesByLabel from storage.loadAll through a
 * ComMeansLabelCollector, and the lookups read that map. Changes arrive through fireChange or
 * recordUpdate and are queued in pendingChanges. They are then written by flush(), which passes
 * this object as the DirtySet to storage.updateAll, and sent to listeners as one ContactListing.
 * The backend must be set, by constructor or setStorage, before any storage call.
 */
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
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.DispositionEntry;
import com.selroria.core.cube.impl.DispositionImpl;
import com.selroria.core.cube.impl.EntryChangeEvent;
import com.selroria.core.cube.storage.DispositionStorage;
import com.selroria.core.model.ChangeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DispositionStorage2
    extends AbstractEventListenerRegistry
    implements DirtySet, DispositionStorage
{
    /**
     * Stays null until reload() first succeeds, so reload() must run before getByLabel, getById or
     * getItems.
     */
    private LinkedHashMap entriesByLabel;
    private StorageBackend storage;
    /**
     * Replaced by a new list after each notification or failed store, so an event never sees
     * changes queued after it.
     */
    private List pendingChanges = new ArrayList();
    ArrayList entries;
    
    public Collection getAll()
    {
        // A StorageException from the reload is printed and passed on to the caller. Otherwise a
        // copy of the list is returned.
        try
        {
            reload();
        }
        catch (StorageException e)
        {
            e.printStackTrace();
            throw e;
        }
        return new ArrayList(entries);
    }
    
    public Disposition getByLabel(String label)
    {
        return (Disposition)entriesByLabel.get(label);
    }
    
    /**
     * A label already in the map is rejected with StorageException. Otherwise the stub is inserted
     * and wrapped in a DispositionEntry under its label, and the stub itself, not the wrapper, is
     * returned.
     */
    public Disposition getOrCreate(DispositionImpl stub)
    {
        if (getByLabel(stub.getLabel()) != null)
            throw new StorageException(MessageBundle.getString("Storage.DuplicateLabelName"));
        try
        {
            storage.insert(stub);
        }
        catch (SQLException e)
        {
            throw new StorageException(e);
        }
        DispositionEntry entry = new DispositionEntry(this, stub, true);
        entriesByLabel.put(entry.getLabel(), entry);
        return stub;
    }
    
    /**
     * Deletes the row with the disposition's id, flushes the remaining entries, detaches a
     * DispositionEntry from its element and drops the label from the map.
     */
    public void save(Disposition disposition)
    {
        try {
			storage.remove(disposition.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new StorageException(e.getMessage());
		}
        flush();
        if (disposition instanceof DispositionEntry)
            ((DispositionEntry)disposition).setElement(null);
        entriesByLabel.remove(disposition.getLabel());
    }
    
    public void reload()
    {
        // If loadAll fails, entriesByLabel is not reassigned and still holds the old map, though
        // entries has already been cleared.
        LinkedHashMap oldMap = entriesByLabel;
        LinkedHashMap newMap = new LinkedHashMap();
        entries.clear();

        try {
        	try{
	            // A failure to create the tables is ignored, so loading goes on against whatever
	            // tables exist.
	            ensureTable();
        	}catch(SQLException s){
        	}
            
        	// The old map is passed so the collector can look up earlier entries by label. It is
        	// cleared only after loading succeeds.
        	storage.loadAll(new ComMeansLabelCollector(this, oldMap, newMap));
            if (oldMap != null)
                oldMap.clear();
            entriesByLabel = newMap;
        } catch (SQLException ex) {
			throw new StorageException(MessageBundle.getString("Storage.IOExceptionReading"));
		} catch (ParseException ex) {
            throw new StorageException(MessageBundle.getString("Storage.ParseException"));
		}
    }
    
    private void ensureTable() throws SQLException
    {
        storage.createTables();
    }
    
    public void store()
    {
    	flush();
    }
    
    public void flush()
    {
    	try {
			storage.updateAll(this);
		} catch (SQLException e) {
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
    
    public void recordChange(Disposition entry, ChangeType type)
    {
        pendingChanges.add(new EntryChangeEvent(entry, type));
        notifyChanges(null);
    }
    
    public void recordUpdate(CubeObject entry, Collection members)
    {
        CubeBinding event = new EntryChangeEvent(entry, ChangeType.CHANGED);
        event.setMembers(members);
        pendingChanges.add(event);
        notifyChanges(null);
    }
    
    private void notifyChanges(String commandName)
    {
        // Returns early when nothing is queued, so flush and listeners run only for real changes.
        if (pendingChanges == null || pendingChanges.isEmpty())
            return;
        try
        {
            // A storage failure discards the pending changes and is passed to the caller without
            // notifying listeners.
            store();
        }
        catch (StorageException excp)
        {
            pendingChanges = new ArrayList();
            throw excp;
        }
        // recordChange and recordUpdate both pass null, so their events carry the command name
        // "Manual".
        if (commandName == null)
            commandName = "Manual";
        ContactListing event = new ContactListing(pendingChanges, commandName);
        notifyListeners(new ComMetricsChangeNotifier(this,event));
        pendingChanges = new ArrayList();
    }
    
    public String getStorageName()
    {
        return "DispositionStorage";
    }
    
    public void setStorage(StorageHandle storage)
    {
        // The handle must also implement StorageBackend, or the cast throws ClassCastException.
        this.storage = (StorageBackend)storage;
    }
    
    public void fireChange(CubeObject entry, ChangeType type)
    {
        // the DispositionEntry wrappers report their changes here
        recordChange((Disposition) entry, type);
    }
    
    public StorageTask createTransaction(String name)
    {
        // No transaction is provided; callers receive null.
        return null;
    }
    
    public DispositionStorage2(StorageBackend storage)
    {
        this.storage = storage;
        entries = new ArrayList();
    }
    
    /**
     * Leaves storage null, so setStorage must be called before any method that reads or writes.
     */
    public DispositionStorage2()
    {
        this(null);
    }
    
    public Collection getItems()
    {
        return new ArrayList(entriesByLabel.values());
    }
    
    /**
     * Linear scan over the label map. Returns null when no entry has the id.
     */
    public Disposition getById(int id)
    {
        Disposition result = null;
        for (Iterator it = entriesByLabel.values().iterator(); it.hasNext(); )
        {
            Disposition entry = (Disposition)it.next();
            if (id == entry.getId())
            {
	            result = entry;
	            break;
            }
            
        }
        return result;
    }
}
