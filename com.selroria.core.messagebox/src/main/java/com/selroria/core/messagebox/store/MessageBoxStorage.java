package com.selroria.core.messagebox.store;

import com.selroria.common.storage.Storable;
import com.selroria.common.storage.StorageTask;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.common.Model;
import com.selroria.ui.pagination.model.PageRequest;

import java.util.Collection;
import java.util.List;

/**
 * Persistent backing for message boxes; the migrations pass STORAGE_NAME to setStorageName to
 * target this storage.
 */
public interface MessageBoxStorage extends Storable {

	public static final String STORAGE_NAME = "MessageBoxStorage";

	Collection getBoxes();

	/**
	 * Looks up a single folder by its id.
	 */
	MessageBoxFolder getFolder(int boxid);

	MessageBoxFolder createBox(MessageBoxFolder box);

	void updateBox(MessageBoxFolder box);

	void deleteBox(MessageBoxFolder box);

	Collection getMessagesInBox(int boxid);

	Collection getMessagesPage(int boxid, PageRequest request);

	List queryMessages(int boxid,int messageId,long timestamp, String msgSchema,int limit);

	List queryMessagesSorted(int boxid,int aMessageId,long aTimestamp,String msgSchema, String recipient,int aLimit);

	List queryMessageIds(int boxid,int messageId,long timestamp, String msgSchema, int limit);

	List queryMessageIdsSorted(int boxid,int aMessageId,long aTimestamp,String msgSchema, String recipient, int aLimit);

	void save(IMessageModel message);

	/**
	 * Deletes the message's stored row (found by its id); purgeMessage writes a changed message.
	 */
	void updateMessage(IMessageModel message);

	StorageTask getPlugin();

	/**
	 * Deletes every message in every box, whereas clearFolder empties only the given box.
	 */
	void removeAllMessages();

	int getUnreadCount(final int boxid);

	/**
	 * uid is the message's uid column, distinct from its generated id.
	 */
	IMessageModel findMessage(int uid);

	/**
	 * Retrieve the first unit to arrive after the specified unit
	 * @param uid0 baseline unit
	 * @param seconds maximum delay that is acceptable
	 */
	IMessageModel findMessageAt(int uid0, long seconds);

	/**
	 * Get the most recently saved message
	 */
	IMessageModel findMessageByKey(int uid);

	IMessageModel loadMessage(IMessageModel message);

	/**
	 * Writes the message (its box, flags and content) to its stored row.
	 *
	 * @param message
	 *            message to write.
	 */
	void purgeMessage(IMessageModel message);

	void clearFolder(int aBoxid) ;

    public long getUnreadCount2(int boxId);
    
    long getLastArrivalTime(int boxId);
    public long getUnprocessedCount(int boxId) ;

	int countMessages(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String msgSchema);

	int countMessagesSorted(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String msgSchema, String recipient);

	int countMatchingMessages(int messageBoxEntryId, int messageId,
			long timeMillis, String msgSchema);

	int countMatchingMessagesSorted(
			int messageBoxEntryId, int aMessageId, long timeMillis,
			String msgSchema, String recipient);

	/**
	 * Trashes everything and re-initializes
	 */
	void reset();

	/**
	 * Listeners are called through onEntryChanged when stored data changes.
	 */
	public abstract void addListener2(MessageBoxListener l);

	public abstract void removeListener2(MessageBoxListener l);

	/**
	 * Assigns a folder to a model
	 * @param folder
	 * @param model
	 */
	void assignFolder(MessageBoxFolder folder, Model model);

}
