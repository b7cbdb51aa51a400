package com.selroria.core.storage;

import com.selroria.common.storage.Storable;
import com.selroria.core.model.ChangeType;
import com.selroria.core.storage.entry.TrackedRecord;

public interface OperationalStorage extends Storable {

   /**
    * JdbcStorage.ensureTable writes the schema version under this name.
    */
   public static final String STORAGE_NAME = "OperationalStorage";

	/** Get a record from the repository. The returned record holds the
	 * data stored under the key, or "unknown" if none was found.
	 * @param key Key of the record to fetch;
	 * @return the record
	 */
	public Record fetchRecord(String key);
	
	/** Create a record in the repo.
	 * @param newRecord Data to create
	 * @return the tracked record
	 */
	public Record insertRecord(Record newRecord);
	
	/** Delete a record from the repository
	 * @param toDelete
	 */
	public abstract void deleteRecord(Record toDelete);
	
	/** Add a new StorageListener to listen for changes to 
	 * the repository
	 * @param listener
	 */
	public abstract void addStorageListener(StorageListener listener);
	
	/** Remove a StorageListener
	 * @param listener 
	 */
	public abstract void removeStorageListener(StorageListener listener);

  /**
   * Queues the change, marks the tracked record dirty and notifies listeners at once.
   * TrackedRecord calls this from its fire methods, including from its constructor.
   */
  public abstract void recordChange(TrackedRecord trackedRecord,
                                    ChangeType changeType);
	
}
