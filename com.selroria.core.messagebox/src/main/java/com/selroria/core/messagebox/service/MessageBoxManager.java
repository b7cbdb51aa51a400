/*
 * Declares what can be done with message boxes (folders) and the messages in them. Boxes can be
 * created, saved, looked up and deleted, and messages can be added, moved, updated, reloaded,
 * deleted, counted and read page by page. Messages are made from a schema, and outgoing ones are
 * processed for sending. Listeners can register for box events, which dispatchEvent and fireEvent
 * deliver.
 */
package com.selroria.core.messagebox.service;

import com.selroria.core.message.DestinationSet;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.core.model.Contact;
import com.selroria.ui.pagination.model.PageRequest;

import java.util.Collection;
import java.util.List;

public interface MessageBoxManager {

    /* Message Box Management */

    MessageBoxFolder resolveBox(MessageBoxFolder messageBox);

    void deleteBox(MessageBoxFolder messageBox);

    void saveBox(MessageBoxFolder pMessageBoxEntry);

    Collection listBoxes();

    MessageBoxFolder getBoxById(int nBoxId);

    /* Message Management */

    void addMessageToBox(IMessageModel message, int boxId);

    void deleteMessage(IMessageModel msgToBeDeleted);

    void moveMessage(IMessageModel msgToBeMoved, int nMoveToBoxId);

    void addMessages(Collection messageList, int pToBoxId);

    void updateMessage(IMessageModel message);

    void removeBox(int boxId);

    void deleteMessages(List messages);

    /* Paging */
    Collection getMessagesOfBox(int boxId);

    Collection getMessagesPage(PageRequest request, int boxId);

    /**
     * The filter decides what is counted for the box, such as all, unread or unprocessed messages.
     */
    long countMessages(int boxId, MessageFilter filter);

    IMessageModel reloadMessage(IMessageModel msg);

    ISecureMessageModel getSecureMessageFor(Contact recipient);

    void processMessage(IMessageModel msg);

    void reload();

    void addMessageBoxListener(MessageBoxEventListener l);

    void removeMessageBoxListener(MessageBoxEventListener l);

    void dispatchEvent(MessageBoxEvent evt);

    void fireEvent(EventType eventType);

    /**
     * Makes a message of the given schema, from the sender, addressed by the envelope, in the
     * given direction.
     */
    IMessageModel createMessage(String schema, String from, DestinationSet envelope,
            MessageDirection direction);

    void saveMessage(IMessageModel message);

}
