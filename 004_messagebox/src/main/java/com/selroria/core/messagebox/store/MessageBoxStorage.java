package com.selroria.core.messagebox.store;

import com.selroria.common.storage.Storage;
import com.selroria.common.storage.StoragePlugin;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.model.Model;
import com.selroria.ui.pagination.model.PageRequest;

import java.util.Collection;
import java.util.List;

/**
 * Persistent backing for message boxes; the migrations pass STORAGE_NAME to setStorageName to
 * target this storage.
 */
public interface MessageBoxStorage extends Storage {

	public static final String STORAGE_NAME = "MessageBoxStorage";

	Collection getFolders();

	/**
	 * Looks up a single folder by its id.
	 */
	MessageBoxFolder getFolder(int boxid);

	MessageBoxFolder addFolder(MessageBoxFolder nodeView);

	void updateFolder(MessageBoxFolder nodeView);

	void deleteFolder(MessageBoxFolder nodeView);

	Collection getMessagesInFolder(int boxid);

	Collection getMessagesPage(int boxid, PageRequest request);

	List findMessages(int boxid,int startIndex,long timestamp, String withConfidence,int limit);

	List findMessagesForRecipient(int boxid,int aStartIndex,long aTimestamp,String withConfidence, String recipient,int aLimit);

	List listMessages(int boxid,int startIndex,long timestamp, String withConfidence, int limit);

	List listMessagesForRecipient(int boxid,int aStartIndex,long aTimestamp,String withConfidence, String recipient, int aLimit);

	void addMessage(IMessageModel message);

	void updateMessage(IMessageModel message);

	StoragePlugin getPlugin();

	/**
	 * Deletes every message in every box, whereas clearFolder empties only the given box.
	 */
	void removeAllMessages();

	int getUnreadCount(final int boxid);

	/**
	 * uid is the message's uid column, distinct from its generated id.
	 */
	IMessageModel getMessage(int uid);

	/**
	 * Retrieve the first unit to arrive after the specified unit
	 * @param uid0 baseline unit
	 * @param seconds maximum delay that is acceptable
	 */
	IMessageModel getMessageAfter(int uid0, long seconds);

	/**
	 * Get the most recently saved message
	 */
	IMessageModel getLastMessage(int boxid);

	IMessageModel saveMessage(IMessageModel message);

	/**
	 * Removes a message from the inbox.
	 *
	 * @param message
	 *            message to remove.
	 */
	void removeMessage(IMessageModel message);

	void clearFolder(int aBoxid) ;

    public long getEarliestTime(int boxId);
    
    long getLastArrivalTime(int boxId);
    public long getLatestTime(int boxId) ;

	int countMessages(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String finalConfidence);

	int countMessagesForRecipient(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String finalConfidence, String recipient);

	int countNewMessages(int messageBoxEntryId, int uid,
			long timeMillis, String confidence);

	int countNewMessagesForRecipient(
			int messageBoxEntryId, int aUid, long timeMillis,
			String finalConfidence, String recipient);

	/**
	 * Trashes everything and re-initializes
	 */
	void reset();

	/**
	 * Listeners are called through onEntryChanged when stored data changes.
	 */
	public abstract void addListener2(MessageBoxListener l);

	public abstract void removeListener2(MessageBoxListener b);

	/**
	 * Assigns a folder to a model
	 * @param folder
	 * @param model
	 */
	void assignFolder(MessageBoxFolder folder, Model model);

}
