/*
 * Verification storage backed by a DatabaseStorage, which the constructor or setStorage must
 * supply before any lookup or write. Lookups and creation return VerificationElement wrappers
 * bound to this storage, so edits made through them come back through recordChange. There a
 * CHANGED entry is written to the database, and every entry is queued and flushed at once as one
 * batch to the registered listeners. After delivery, elements with REMOVED entries are finished
 * with setDeleted.
 */
package com.selroria.core.verification.impl.storage;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.model.ChangeType;
import com.selroria.core.verification.VerificationListener;
import com.selroria.core.verification.VerificationRecord;
import com.selroria.core.verification.VerificationStorage;
import com.selroria.core.verification.impl.VerificationData;
import com.selroria.core.verification.impl.VerificationElement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class VerificationStorageImpl extends AbstractEventListenerRegistry implements VerificationStorage
{
	private DatabaseStorage database; 
	/**
	 * Queue of ChangeEntry objects; every flush replaces it with a fresh list because the
	 * delivered batch keeps the old one.
	 */
	private ArrayList pendingChanges = new ArrayList();
	
    public VerificationStorageImpl()
	{
    	// No database until setStorage supplies one; lookups and writes need it set first.
    	this(null);
	}
    public VerificationStorageImpl( DatabaseStorage database)
    {
    	this.database= database;
    }
    
    public String getStorageName()
    {
       return VerificationStorage.STORAGE_NAME;
    }

    public StorageTask createTransaction(String description)
    {
		return null;
	}

	public void setStorage(StorageHandle h)
	{
		database = (DatabaseStorage)h;
	}
	
    public void store()
    {
    }
    public void flush()
    {
    }
    /**
     * Only creates the table when needed and sets the schema version; an SQLException is dropped.
     */
    public void reload()
    {
		try
		{
			initSchema();
		}
		catch (SQLException sqle)
		{
			// ignored
		}
    }

	public void addChangeListener(VerificationListener listener)
	{
		addListener(listener);
	}
	public void removeChangeListener(VerificationListener listener)
	{
		 removeListener(listener);
	}
	   
	public void recordChange(VerificationElement element, ChangeType action)
	{
		   // The change is flushed straight away, so each batch normally holds just this one
		   // entry.
		   // A change made through the element is written to the database at once.
		   if (action == ChangeType.CHANGED)
			   updateRecord(element);
		   // If the update fails, StorageException is thrown before this line, so nothing is
		   // queued or sent for that change.
		   pendingChanges.add(new ChangeEntry(element, action));
		   element.setDirty(true);
		   flushChanges(null);
	}
	
    private void flushChanges(String sourceOwner)
    {
    	if (pendingChanges == null || pendingChanges.isEmpty())
    	{
    		return;
    	}
        // A null owner, as passed by recordChange, labels the batch Manual.
        String source = (sourceOwner != null ? sourceOwner : "Manual");
        ChangeBatchImpl batch = new ChangeBatchImpl(pendingChanges, source);
        
        // Listeners run before the setDeleted calls below, so during onBatchChanged a removed
        // element still returns its data although exists() is already false.
        notifyListeners(new BatchNotifier(this, batch));
        
        for (Iterator it = pendingChanges.iterator(); it.hasNext();)
        {
           ChangeEntry se = (ChangeEntry) it.next();
           if (se.getAction() == ChangeType.REMOVED)
           {
               se.getElementForRemoval().setDeleted();
           }
        }
        
        pendingChanges = new ArrayList();
    }
	public VerificationRecord findByCertificate(String certificate)
	{
    	VerificationRecord result = new VerificationData();
    	RecordCopier copier = new RecordCopier(this, result);
        database.queryByCertificate(certificate, copier);
        // The sink only runs when a row matches, so a null token means either no row was found or
        // the row's token is null; in both cases null is returned.
        if (result.getToken() == null)
        {
            result = null;
        }
        else
        {
            // Handed out as an element, so its changes and its deletion reach this storage.
            result = new VerificationElement(this, (VerificationData) result, false);
        }
        return result;
    }
	/**
	 * The row is inserted first, so the element carries the generated id when ADDED is
	 * published.
	 */
	public VerificationRecord createRecord(String certificate, String token)
	{
		// Status is left at 0, so the row is inserted with that status.
		VerificationData ver = new VerificationData();
		ver.setCertificate(certificate);
		ver.setToken(token);
		try{
			database.insertRecord(ver);
		}
		catch(SQLException e)
		{
			throw new StorageException(e);
		}

		return new VerificationElement(this, ver, true);
	}
	
	public void updateRecord(VerificationRecord er)
	{
		try{
			database.updateRecord(er);
		}
		catch(SQLException e)
		{
			throw new StorageException(e);
		}
	}

	/**
	 * Deletes the row by id, then calls setRecord(null) on the element, which publishes REMOVED,
	 * and the flush then calls setDeleted. A database error throws StorageException and leaves the
	 * element unchanged.
	 */
	public void deleteRecord(VerificationRecord er)
	{
		
		try{
			database.remove( er.getId());
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			throw new StorageException(e.getMessage());
		}
		((VerificationElement)er).setRecord(null);
	}

	private void initSchema() throws SQLException
	{
		database.initSchema();
	}




}
