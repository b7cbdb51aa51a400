/*
 * Base for JDBC-backed operational storage. It reads, inserts, updates and deletes rows through a
 * JdbcStorage and wraps inserted and deleted records in TrackedRecord. TrackedRecord calls back
 * into recordChange. Each change is queued, the record is marked dirty, and the queue is sent at
 * once to registered StorageListeners as one ChangeBatch. After that, records removed in the batch
 * are cleared. setStorage, or the JdbcStorage constructor, must supply the connection before any
 * record operation runs.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.model.ChangeType;
import com.selroria.core.storage.OperationalStorage;
import com.selroria.core.storage.Record;
import com.selroria.core.storage.StorageListener;
import com.selroria.core.storage.entry.DataRecord;
import com.selroria.core.storage.entry.TrackedRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractOperationalStorage extends AbstractEventListenerRegistry
		implements OperationalStorage {

    //------------------------------------------------
    // ATTRIBUTES
    //------------------------------------------------
    /** JDBC access to the operational table */
    private JdbcStorage jdbc;
    /** List of pending changes */
    private ArrayList pendingChanges;

    public AbstractOperationalStorage(JdbcStorage conn) {
      this.jdbc = conn;
      this.pendingChanges = new ArrayList();
    }

    public AbstractOperationalStorage() {
      // setStorage must be called before any record operation.
      this((JdbcStorage)null);
    }
    /**
     * The returned record is never null. For example, with no row under the key its data stays
     * "unknown". When a row exists, RecordRefresher copies the row's data over the placeholder
     * before this returns.
     */
    public Record fetchRecord(String key) {
      DataRecord m = new DataRecord("unknown");
      jdbc.selectRecord(key, new RecordRefresher(this, m));
      return m;
    }
    
    /**
     * The wrapper is built after the row is written, and its constructor fires ADDED immediately.
     * A SQLException comes back as an unchecked StorageException.
     */
    public Record insertRecord(Record newRecord) {
      try {
      jdbc.insertRecord(newRecord);  
      } catch (SQLException sqle) {
        throw new StorageException(sqle);
      }
      return new TrackedRecord(this, newRecord, true);
    }
    
    /**
     * Writes the row directly and records no change, so listeners are not told about updates made
     * here.
     */
    public void updateRecord(Record record) {
      try {
      jdbc.updateRecord(record);  
      } catch (SQLException sqle) {
          throw new StorageException(sqle);
      }
    }
    
    public void deleteRecord(Record dRecord) {
      // dRecord must be a TrackedRecord. The cast runs before the row is removed.
      TrackedRecord trackedRecord = (TrackedRecord)dRecord;
      try {
      jdbc.remove(dRecord.getKey());
      } 
      catch (SQLException sqle) {
          sqle.printStackTrace();
          throw new StorageException(sqle.getMessage());
      }
      // The null replacement fires REMOVED, and that notification clears the wrapper.
      trackedRecord.replaceRecord(null);      
    }
    private void ensureTable() throws SQLException {
      jdbc.ensureTable();
    }

    public void store() {
    }
    
    public void flush() {
    }
    
    public void reload() {
      try {
        // reload only ensures the table and schema version; SQL errors are reported to the caller.
        ensureTable();
      } catch (SQLException e) {
        throw new StorageException(e);
      }
    }
    
    public StorageTask createTransaction(String description) {
      return null;
    }

  
    public void addStorageListener(StorageListener listener) {
      addListener(listener);
    }
    
    public void removeStorageListener(StorageListener listener) {
      removeListener(listener);
    }
    
    /**
     * The change is sent as soon as it is queued, so a batch normally holds just the one change
     * added here.
     */
    public void recordChange(TrackedRecord trackedRecord,
                              ChangeType changeType) {
       pendingChanges.add(new PendingChange(trackedRecord, changeType));
       trackedRecord.setDirty(true);
       notifyChanges(null);
    }

    /**
     * The batch holds the pending list itself. A new list is assigned afterwards rather than the
     * old one being cleared, so a listener that keeps the batch still sees its changes.
     */
    private void notifyChanges(String reason) {
       if (pendingChanges == null || pendingChanges.isEmpty()) return ;
       if (reason == null) reason = "Manual";
       ChangeBatchImpl batch = new ChangeBatchImpl(pendingChanges, reason);
       notifyListeners(new ChangeNotifier(this, batch));
       for (Iterator iter = pendingChanges.iterator(); iter.hasNext();) {
         PendingChange change = (PendingChange)iter.next();
         // setDeleted runs only after every listener has returned, so during onChange a removed
         // record still returns its key and data.
         if (change.getKind() == ChangeType.REMOVED) {
           change.getTrackedRecord().setDeleted();
         }
       }
       pendingChanges = new ArrayList();
   }

  public void setStorage(final StorageHandle handle) {
    // The handle must be a JdbcStorage, or the cast throws ClassCastException.
    this.jdbc = (JdbcStorage)handle;
  }
    
}
