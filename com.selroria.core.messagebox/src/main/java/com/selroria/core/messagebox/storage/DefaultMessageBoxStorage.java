/*
 * Gives the program one message box storage over a MessageStore backend, taken from the
 * StorageHandle passed to setStorage. Message operations go straight to the backend, many of them
 * wrapped in a TransactionHandle from getPlugin that is closed in finally; closing the last open
 * handle calls flush. Folders are kept in memory: reload fills the list from the backend and
 * resolves the static ids of the standard boxes by label. Creating, deleting and updating a folder
 * notify registered listeners. SQLExceptions are mostly rethrown unchecked, while the
 * single-message lookups print them and return null.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.Model;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.core.messagebox.store.MessageBoxListener;
import com.selroria.core.messagebox.store.MessageBoxStorage;
import com.selroria.core.messagebox.store.MessageStore;
import com.selroria.core.model.ChangeType;
import com.selroria.ui.pagination.model.PageRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultMessageBoxStorage extends AbstractEventListenerRegistry implements MessageBoxStorage {
    private MessageStore backend;
    /**
     * In-memory folder list, filled by reload and sorted by label again after createBox and
     * updateBox. getBoxes returns this list itself, so callers see later changes.
     */
    private ArrayList boxes;
    /**
     * Holds the handles from createTransaction and getPlugin that are not yet closed.
     * TransactionHandle adds and removes itself while synchronized on this collection.
     */
    final Collection openTransactions;
    /**
     * These static ids are set by reload from folder labels and shared by every instance. A label
     * with no matching folder yields 0, and unableToSendId stays -1 until the first reload.
     */
    public static int inboxId;
    public static int outboxId;
    public static int sentId;
    public static int unableToSendId = -1;
    public static int trashId;
    public static int draftsId;

    public DefaultMessageBoxStorage() {
        this(null);
    }

    public DefaultMessageBoxStorage(StorageHandle dataSource) {
        this.openTransactions = new ArrayList(1);
        if (dataSource != null) {
            setStorage(dataSource);
        }
        // The list is created after setStorage; init only clears the backend cache and does not
        // touch this list.
        this.boxes = new ArrayList();
    }

    public void save(IMessageModel message) {
        // The handle is closed in finally, so it is released even when the backend call fails.
        StorageTask transaction = getPlugin();
        try {
            this.backend.addMessage(message);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            transaction.close();
        }
    }

    public void removeAllMessages() {
        StorageTask transaction = getPlugin();
        try {
            this.backend.refresh();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            transaction.close();
        }
    }

    public Collection getMessagesInBox(int folderId) {
        try {
            Collection loaded = new ArrayList();
            // Null entries are skipped; every other message is passed through the backend's
            // saveMessage, and what that returns is collected.
            for (IMessageModel message : (Collection<IMessageModel>) this.backend.getMessagesInFolder(folderId)) {
                if (message != null) {
                    loaded.add(this.backend.saveMessage(message));
                }
            }
            return loaded;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List queryMessages(int folderId, int messageId, long arrivalTime, String msgSchema, int maximum) {
        try {
            return this.backend.findMessages(folderId, messageId, arrivalTime, msgSchema, maximum);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List queryMessagesSorted(int folderId, int messageId, long arrivalTime, String msgSchema, String recipient, int maximum) {
        try {
            return this.backend.findMessagesForRecipient(folderId, messageId, arrivalTime, msgSchema, recipient, maximum);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List queryMessageIds(int folderId, int messageId, long arrivalTime, String msgSchema, int maximum) {
        try {
            return this.backend.listMessages(folderId, messageId, arrivalTime, msgSchema, maximum);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List queryMessageIdsSorted(int folderId, int messageId, long arrivalTime, String msgSchema, String recipient, int maximum) {
        try {
            return this.backend.listMessagesForRecipient(folderId, messageId, arrivalTime, msgSchema, recipient, maximum);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Collection getMessagesPage(int folderId, PageRequest page) {
        try {
            Collection loaded = new ArrayList();
            for (IMessageModel message : (Collection<IMessageModel>) this.backend.getMessagesPage(folderId, page)) {
                if (message != null) {
                    loaded.add(this.backend.saveMessage(message));
                }
            }
            return loaded;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int getUnreadCount(int folderId) {
        try {
            // Catches any exception, not only SQLException, and rethrows it unchecked.
            return this.backend.countUnread(folderId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void init() {
        try {
            loadBoxes();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void loadBoxes() throws SQLException {
        // Only the backend cache is cleared here; the folders themselves are read in reload.
        this.backend.clearCache();
    }

    public void updateMessage(IMessageModel message) {
        StorageTask transaction = getPlugin();
        try {
            this.backend.evictFolder(message.getId());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            transaction.close();
        }
    }

    /**
     * The name is ignored. Like getPlugin, this returns a freshly registered handle that the
     * caller must close, or flush is never reached.
     */
    public StorageTask createTransaction(String transactionName) {
        return new TransactionHandle(this);
    }

    public StorageTask getPlugin() {
        return new TransactionHandle(this);
    }

    /**
     * Errors while clearing the cache or reading folders are printed and ignored, and the ids are
     * still resolved from whatever the list holds. Example: with no folder labelled Drafts,
     * draftsId becomes 0.
     */
    public void reload() {
        try {
            loadBoxes();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        StorageTask transaction = getPlugin();
        try {
            // addAll appends to the current list; reset clears the list first so folders are not
            // listed twice.
            this.boxes.addAll(this.backend.getFolders());
        } catch (SQLException e2) {
            e2.printStackTrace();
        } finally {
            transaction.close();
        }
        inboxId = getBoxIdByLabel("Inbox");
        outboxId = getBoxIdByLabel("Outbox");
        sentId = getBoxIdByLabel("Sent");
        trashId = getBoxIdByLabel("Trash");
        draftsId = getBoxIdByLabel("Drafts");
        unableToSendId = getBoxIdByLabel("Unable to send");
    }

    public MessageBoxFolder createBox(MessageBoxFolder box) {
        MessageBoxFolder created = null;
        try {
            created = this.backend.addFolder(box);
            this.boxes.add(created);
            sortBoxes();
            assignFolder(box, ChangeType.ADDED);
            return created;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removing an element keeps the rest in order, so no sort is needed here.
     */
    public void deleteBox(MessageBoxFolder box) {
        try {
            this.backend.updateFolder(box);
            this.boxes.remove(box);
            assignFolder(box, ChangeType.REMOVED);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void updateBox(MessageBoxFolder mbf) {
        try {
            this.backend.deleteFolder(mbf);
            // The folder's label may have changed, so the list is sorted again before listeners
            // hear of it.
            sortBoxes();
            assignFolder(mbf, ChangeType.CHANGED);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void store() {
    }

    public String getStorageName() {
        return "MessageBoxStorage";
    }

    /**
     * On an SQLException, this lookup and the three after it print the stack trace and return
     * null.
     */
    public IMessageModel findMessage(int id) {
        IMessageModel result = null;
        StorageTask transaction = getPlugin();
        try {
            result = this.backend.getMessage(id);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            transaction.close();
        }
        return result;
    }

    public IMessageModel findMessageAt(int uid, long timestamp) {
        IMessageModel result = null;
        StorageTask transaction = getPlugin();
        try {
            result = this.backend.getMessageAfter(uid, timestamp);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            transaction.close();
        }
        return result;
    }

    public IMessageModel findMessageByKey(int msgkey) {
        IMessageModel result = null;
        StorageTask transaction = getPlugin();
        try {
            result = this.backend.getLastMessage(msgkey);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            transaction.close();
        }
        return result;
    }

    public IMessageModel loadMessage(IMessageModel source) {
        IMessageModel result = null;
        StorageTask transaction = getPlugin();
        try {
            result = this.backend.saveMessage(source);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            transaction.close();
        }
        return result;
    }

    /**
     * Runs without a transaction handle, so this call cannot trigger flush.
     */
    public void purgeMessage(IMessageModel message) {
        try {
            this.backend.removeMessage(message);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * TransactionHandle calls this when the last open handle closes; the body is empty, so that
     * step does nothing here.
     */
    public void flush() {
    }

    public void clearFolder(int folderId) {
        this.backend.evictMessage(folderId);
    }

    public long getLastArrivalTime(int folderId) {
        return this.backend.countUnread(folderId);
    }

    public long getUnreadCount2(int folderId) {
        return this.backend.getEarliestTime(folderId);
    }

    public long getUnprocessedCount(int folderId) {
        return this.backend.getLatestTime(folderId);
    }

    public int countMessages(int folderId, int messageId, long timeStamp, String msgSchema) {
        return this.backend.countMessages(folderId, messageId, timeStamp, msgSchema);
    }

    public int countMessagesSorted(int folderId, int messageId, long timeStamp, String msgSchema, String recipient) {
        return this.backend.countMessagesForRecipient(folderId, messageId, timeStamp, msgSchema, recipient);
    }

    public int countMatchingMessages(int folderId, int messageId, long timeStamp, String msgSchema) {
        return this.backend.countNewMessages(folderId, messageId, timeStamp, msgSchema);
    }

    public int countMatchingMessagesSorted(int folderId, int messageId, long timeStamp, String msgSchema, String recipient) {
        return this.backend.countNewMessagesForRecipient(folderId, messageId, timeStamp, msgSchema, recipient);
    }

    /**
     * The handle must also be a MessageStore, or the cast throws ClassCastException; init then
     * clears the backend's cache.
     */
    public void setStorage(StorageHandle dataSource) {
        this.backend = (MessageStore) dataSource;
        init();
    }

    /**
     * Scans the in-memory list in order; the first folder with that id wins. Null means nothing
     * matched, which includes any call made before reload.
     */
    public MessageBoxFolder getFolder(int folderId) {
        MessageBoxFolder result = null;
        Iterator iter = this.boxes.iterator();
        while (iter.hasNext()) {
            MessageBoxFolder box = (MessageBoxFolder) iter.next();
            if (box.getId() == folderId) {
                result = box;
                break;
            }
        }
        return result;
    }

    public void reset() {
        try {
            // Clearing first makes reload rebuild the list instead of appending to it. If
            // backend.reset throws, the exception is printed and reload is skipped, leaving the
            // list empty.
            this.boxes.clear();
            this.backend.reset();
            reload();
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * The label match is exact and case-sensitive, unlike the sort order. The first match wins,
     * and 0 is returned when nothing matches.
     */
    public int getBoxIdByLabel(String name) {
        int id = 0;
        Iterator iter = this.boxes.iterator();
        while (iter.hasNext()) {
            MessageBoxFolder box = (MessageBoxFolder) iter.next();
            if (box.getLabel().equals(name)) {
                id = box.getId();
                break;
            }
        }
        return id;
    }

    public Collection getBoxes() {
        return this.boxes;
    }

    public void assignFolder(MessageBoxFolder box, Model action) {
        // The folder and the change type reach each registered listener inside a MessageContext,
        // which is wrapped by a MessageBoxNotifier.
        MessageContext ctx = new MessageContext(box, action);
        notifyListeners(new MessageBoxNotifier(this, ctx));
    }

    public void addListener2(MessageBoxListener listener) {
        addListener(listener);
    }

    public void removeListener2(MessageBoxListener listener) {
        removeListener(listener);
    }

    private void sortBoxes() {
        // A new comparator is built for each sort; null labels come first and the rest are
        // compared ignoring case.
        Collections.sort(this.boxes, new BoxLabelComparator(this));
    }
}
