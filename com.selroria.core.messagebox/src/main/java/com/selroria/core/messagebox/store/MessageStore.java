package com.selroria.core.messagebox.store;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.ui.pagination.model.PageRequest;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Cached view over message box storage: clearCache, evictFolder and evictMessage drop cached
 * entries, while refresh reloads them from storage.
 */
public interface MessageStore {

	/**
	 * Get folders
	 */
	public abstract Collection getFolders() throws SQLException;

	public abstract MessageBoxFolder addFolder(MessageBoxFolder box) throws SQLException;

	public abstract void updateFolder(MessageBoxFolder box) throws SQLException;

	public abstract void deleteFolder(MessageBoxFolder box) throws SQLException;

	public abstract Collection getMessagesInFolder(int boxid) throws SQLException;

	public abstract Collection getMessagesPage(int boxid, PageRequest request) throws SQLException;

	/**
	 * Counts all the messages in the given box.
	 */
	public abstract int countUnread(int boxId);

	public abstract List findMessages(int boxid,int messageId,long timestamp,String msgSchema,int limit) throws SQLException;

	List listMessages(int boxid,int messageId,long timestamp,String msgSchema,int limit) throws SQLException;

	public abstract List findMessagesForRecipient(int boxid,int aMessageId,long aTimestamp,String msgSchema,String recipient, int aLimit) throws SQLException;

	public abstract List listMessagesForRecipient(int boxid,int aMessageId,long aTimestamp,String msgSchema,String recipient, int aLimit) throws SQLException;

	/**
	 * The ForRecipient variants add an exact match on recipient identity to the same filters.
	 */
	public abstract int countMessages(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String msgSchema);


	public abstract int countMessagesForRecipient(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String msgSchema,String recipient);

	public abstract int countNewMessages(int messageBoxEntryId, int messageId,
			long timeMillis, String msgSchema);

	public abstract int countNewMessagesForRecipient(
			int messageBoxEntryId, int aMessageId, long timeMillis,
			String msgSchema, String recipient);

	/**
	 * Counts the unread messages in the given box.
	 */
	long getEarliestTime(int boxId);

	/**
	 * Counts the unprocessed messages in the given box.
	 */
	public abstract long getLatestTime(int messageBoxEntryId);

	/**
	 * Adds a message to the inbox.
	 *
	 * @param message
	 *            message to add.
	 */
	public abstract void addMessage(IMessageModel message) throws SQLException;

	/**
	 * Writes the message (its box, flags and content) to its stored row.
	 *
	 * @param message
	 *            message to write.
	 */
	public abstract void removeMessage(IMessageModel message) throws SQLException;

	/**
	 * Clears all messages from the inbox.
	 */
	public abstract void clearCache() throws SQLException;

	/**
	 * Deletes the message of the given id.
	 */
	public abstract void evictFolder(int messageId) throws SQLException;

	/**
	 * Freshens the cache from storage so that it is in sync with storage.
	 */
	public abstract void refresh() throws SQLException;

	/**
	 * Callers should keep the returned model rather than the argument they passed in.
	 */
	public abstract IMessageModel saveMessage(IMessageModel aMessage) throws SQLException;

    /**
     * Looks up by uid, not by the generated id primary key.
     */
    public abstract IMessageModel getMessage(int uid) throws SQLException;

	/**
	 * Retrieve the first unit to arrive after the specified unit
	 * @param uid0 baseline unit
	 * @param seconds maximum delay that is acceptable
	 */
	public abstract IMessageModel getMessageAfter(int uid0, long seconds) throws SQLException;

	/**
	 * Get the most recently saved message
	 */
	public abstract IMessageModel getLastMessage(int uid) throws SQLException;

	/**
	 * Evicts a message to free up cache memory.
	 */
	public abstract void evictMessage(int boxId);

	/**
	 * Trashes everything and re-initializes
	 */
	public abstract void reset();

}
