package com.selroria.core.messagebox.store;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.ui.pagination.model.PageRequest;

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
	public abstract Collection getFolders();

	public abstract MessageBoxFolder addFolder(MessageBoxFolder nodeView);

	public abstract void updateFolder(MessageBoxFolder nodeView);

	public abstract void deleteFolder(MessageBoxFolder nodeView);

	public abstract Collection getMessagesInFolder(int boxid);

	public abstract Collection getMessagesPage(int boxid, PageRequest request);

	/**
	 * Counts the messages in the given box that are not yet read.
	 */
	public abstract int countUnread(int boxId);

	public abstract List findMessages(int boxid,int startIndex,long timestamp,String withConfidence,int limit);

	List listMessages(int boxid,int startIndex,long timestamp,String withConfidence,int limit);

	public abstract List findMessagesForRecipient(int boxid,int aStartIndex,long aTimestamp,String withConfidence,String recipient, int aLimit) ;

	public abstract List listMessagesForRecipient(int boxid,int aStartIndex,long aTimestamp,String withConfidence,String recipient, int aLimit) ;

	/**
	 * The ForRecipient variants add an exact match on recipient identity to the same filters.
	 */
	public abstract int countMessages(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String finalConfidence);


	public abstract int countMessagesForRecipient(int messageBoxEntryId, int lastRead,
			long timeOfLastRead, String finalConfidence,String recipient);

	public abstract int countNewMessages(int messageBoxEntryId, int uid,
			long timeMillis, String confidence);

	public abstract int countNewMessagesForRecipient(
			int messageBoxEntryId, int aUid, long timeMillis,
			String finalConfidence, String recipient);

	long getEarliestTime(int boxId);

	public abstract long getLatestTime(int messageBoxEntryId);

	/**
	 * Adds a message to the inbox.
	 *
	 * @param message
	 *            message to add.
	 */
	public abstract void addMessage(IMessageModel message);

	/**
	 * Removes a message from the inbox.
	 *
	 * @param message
	 *            message to remove.
	 */
	public abstract void removeMessage(IMessageModel message);

	/**
	 * Clears all messages from the inbox.
	 */
	public abstract void clearCache();

	/**
	 * Drops the cached messages of one box only; other boxes stay cached.
	 */
	public abstract void evictFolder(int boxid);

	/**
	 * Freshens the cache from storage so that it is in sync with storage.
	 */
	public abstract void refresh();

	/**
	 * Callers should keep the returned model rather than the argument they passed in.
	 */
	public abstract IMessageModel saveMessage(IMessageModel aMessage);

    /**
     * Looks up by uid, not by the generated id primary key.
     */
    public abstract IMessageModel getMessage(int uid);

	/**
	 * Retrieve the first unit to arrive after the specified unit
	 * @param uid0 baseline unit
	 * @param seconds maximum delay that is acceptable
	 */
	public abstract IMessageModel getMessageAfter(int uid0, long seconds);

	/**
	 * Get the most recently saved message
	 */
	public abstract IMessageModel getLastMessage(int boxid);

	/**
	 * Evicts a message to free up cache memory.
	 */
	public abstract void evictMessage(int uid);

	/**
	 * Trashes everything and re-initializes
	 */
	public abstract void reset();

}
