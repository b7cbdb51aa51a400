/*
 * Keeps messages and boxes in the message box storage and tells the registered listeners of each
 * change through a box event. Incoming peer messages arrive as bus messages and are handed to the
 * thread pool. Secure messages are then decrypted and saved into the inbox unless already stored,
 * and the activator registered for their schema is dispatched. Store-and-forward nacks become
 * delivery-failure notices in the inbox. Outgoing messages have their group destinations expanded
 * into contacts and are put in the outbox and handed to the message service. One instance, made on
 * first use, shares the storage and the message service, and reload replaces both.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.BadgeFacility;
import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.MessageActivator;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.dht.message.SFError;
import com.selroria.common.dht.message.SFMessage;
import com.selroria.common.messagebus.MessageBus;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.common.util.Encoder;
import com.selroria.common.util.StringUtil;
import com.selroria.common.util.ThreadUtil;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.message.DestinationType;
import com.selroria.core.message.Destination;
import com.selroria.core.message.DestinationSet;
import com.selroria.core.message.impl.ContactMessageDestination;
import com.selroria.core.message.impl.GroupMessageDestination;
import com.selroria.core.message.impl.ListingMessageDestination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.message.impl.PublishedMessageDestination;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.service.EventType;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.service.MessageActivatorRegistry;
import com.selroria.core.messagebox.service.MessageBoxEventListener;
import com.selroria.core.messagebox.service.MessageBoxService;
import com.selroria.core.messagebox.service.MessageFactory;
import com.selroria.core.messagebox.service.MessageFilter;
import com.selroria.core.messagebox.service.PrivateCredentialsNotFoundException;
import com.selroria.core.messagebox.service.sf.SFNackMessagePayload;
import com.selroria.core.messagebox.store.MessageBoxFolder;
import com.selroria.core.messagebox.store.MessageBoxStorage;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.model.Contact;
import com.selroria.core.timedservice.impl.ServiceRegistry;
import com.selroria.internal.common.FacilityNotFoundException;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.ui.pagination.model.PageRequest;
import com.selroria.xstream.XStreamConnector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

public class MessageBoxManager
  extends AbstractEventListenerRegistry
  implements com.selroria.core.messagebox.service.MessageBoxManager, MessageListener
{
  /**
   * Made by the first getInstance call; the method is synchronized so concurrent first callers
   * share one manager.
   */
  private static MessageBoxManager instance;
  static final Logger logger = Logger.getLogger(MessageBoxManager.class);
  /**
   * Stays null if creating the bus throws; then this manager is not subscribed to any topic.
   */
  private MessageBus messageBus = null;
  /**
   * Replaced by reload; stays null if the storage lookup throws StorageException, which is only
   * logged.
   */
  private MessageBoxStorage storage;
  
  public static synchronized MessageBoxManager getInstance()
  {
    if (instance == null) {
      instance = new MessageBoxManager();
    }
    return instance;
  }
  
  /**
   * Failures to reach the bus or the storage are logged rather than thrown, so a manager is still
   * made without them.
   */
  private MessageBoxManager()
  {
    try
    {
      if (logger.isDebugEnabled()) {
        logger.debug("Initialising message bus");
      }
      this.messageBus = new MessageBus();
      // Both topics deliver to onMessage on this object, which covers secure messages and
      // store-and-forward nacks.
      this.messageBus.subscribe("mq_secure_message", this);
      this.messageBus.subscribe("mq_store_and_forward_nack", this);
    }
    catch (JMSException e)
    {
      logger.error("Unable to initialise message bus - " + e.getMessage());
    }
    try
    {
      this.storage = ((DefaultMessageBoxStorage)StorageLocator.getStorage("MessageBoxStorage"));
    }
    catch (StorageException e)
    {
      logger.error(e);
    }
    // Gives the message factories per schema that the createMessage methods use.
    this.serviceRegistry = new MessageActivatorRegistry(this);
    // Starts looking for the message service now, so it may be ready before the first message
    // needs it.
    getMessageBoxService();
  }
  
  /**
   * Returns null until messageService has been assigned; while it is null, every call registers
   * another listener with ServiceRegistry.whenReady, and reload sets it back to null so the next
   * call registers again.
   */
  private MessageBoxService getMessageBoxService()
  {
    if (this.messageService == null) {
      ServiceRegistry.whenReady(new MessageBoxServiceListener(this));
    }
    return this.messageService;
  }
  
  private MessageActivatorRegistry serviceRegistry;
  /**
   * Package-private, so code in this package can assign it; null until then and again after
   * reload.
   */
  MessageBoxService messageService;
  
  /**
   * The box id is set before the save so the stored message lands in that box, and
   * NEW_MESSAGE_EVENT goes out only after the save returns.
   */
  public void addMessageToBox(IMessageModel msg, int boxId)
  {
    msg.setBoxId(boxId);
    this.storage.save(msg);
    dispatchEvent(new DefaultMessageBoxEvent(EventType.NEW_MESSAGE_EVENT, msg));
  }
  
  /**
   * Writes the changed message back through purgeMessage, the same call saveMessageInBox and
   * markProcessed use to write a message, and then sends UPDATE_EVENT.
   */
  public void updateMessage(IMessageModel message)
  {
    DefaultMessageBoxEvent ev = new DefaultMessageBoxEvent(EventType.UPDATE_EVENT, message);
    
    this.storage.purgeMessage(message);
    
    dispatchEvent(ev);
  }
  
  public void deleteMessage(IMessageModel msg)
  {
    // The event takes the box id the message has before the storage call, so listeners learn which
    // box it left.
    DefaultMessageBoxEvent ev = new DefaultMessageBoxEvent(EventType.DELETE_EVENT, msg, msg.getBoxId());
    
    this.storage.updateMessage(msg);
    dispatchEvent(ev);
  }
  
  /**
   * The event carries no message, only the id of the cleared box.
   */
  public void removeBox(int boxId)
  {
    this.storage.clearFolder(boxId);
    dispatchEvent(new DefaultMessageBoxEvent(EventType.DELETE_EVENT, null, boxId));
  }
  
  /**
   * Sends one DELETE_EVENT for the whole list, carrying the box id of the last message. For
   * example, messages from boxes 3 then 5 give an event for box 5, and an empty list gives an
   * event for box -1.
   */
  public void deleteMessages(List messages)
  {
    int origBoxId = -1;
    for (Iterator i = messages.iterator(); i.hasNext();)
    {
      IMessageModel msg = (IMessageModel)i.next();
      origBoxId = msg.getBoxId();
      this.storage.updateMessage(msg);
    }
    dispatchEvent(new DefaultMessageBoxEvent(EventType.DELETE_EVENT, null, origBoxId));
  }
  
  /**
   * The move event carries the box the message came from, as saveMessageInBox returns it.
   */
  public void moveMessage(IMessageModel message, int newBoxId)
  {
    int origBoxId = saveMessageInBox(message, newBoxId);
    dispatchEvent(new DefaultMessageBoxEvent(EventType.MESSAGE_MOVE_EVENT, message, origBoxId));
  }
  
  /**
   * Like deleteMessages, sends a single move event for the batch with the origin box of the last
   * message, or -1 for an empty collection.
   */
  public void addMessages(Collection messages, int newBoxId)
  {
    int origBoxId = -1;
    for (Iterator i = messages.iterator(); i.hasNext();)
    {
      IMessageModel message = (IMessageModel)i.next();
      origBoxId = saveMessageInBox(message, newBoxId);
    }
    dispatchEvent(new DefaultMessageBoxEvent(EventType.MESSAGE_MOVE_EVENT, null, origBoxId));
  }
  
  public void addMessageBoxListener(MessageBoxEventListener listener)
  {
    addListener(listener);
  }
  
  public void fireEvent(EventType type)
  {
    dispatchEvent(new DefaultMessageBoxEvent(type, null));
  }
  
  public void dispatchEvent(com.selroria.core.messagebox.service.MessageBoxEvent ev)
  {
    // The listener registry inherited from AbstractEventListenerRegistry notifies each listener
    // through a notifier that wraps the event.
    notifyListeners(new MessageBoxEventNotifier(this, ev));
  }
  
  public Collection getMessagesOfBox(int boxId)
  {
    return this.storage.getMessagesInBox(boxId);
  }
  
  /**
   * Takes as unread each inbox message whose isForwarded is false.
   */
  public Collection getUnreadMessages()
  {
    ArrayList result = new ArrayList();
    
    Collection msgs = this.storage.getMessagesInBox(DefaultMessageBoxStorage.inboxId);
    for (Iterator i = msgs.iterator(); i.hasNext();)
    {
      IMessageModel msg = (IMessageModel)i.next();
      if (!msg.isForwarded()) {
        result.add(msg);
      }
    }
    return result;
  }
  
  /**
   * The four find methods pass their arguments straight to the storage queries; the Filtered ones
   * add a recipient and use the storage's Sorted variants.
   */
  public List findMessages(int boxId, int messageId, long msgTime, String msgSchema, int count)
  {
    return this.storage.queryMessageIds(boxId, messageId, msgTime, msgSchema, count);
  }
  
  public List findMessagesFiltered(int boxId, int messageId, long msgTime, String msgSchema, String recipient, int count)
  {
    return this.storage.queryMessageIdsSorted(boxId, messageId, msgTime, msgSchema, recipient, count);
  }
  
  public List findMessagesReversed(int boxId, int messageId, long msgTime, String msgSchema, int count)
  {
    return this.storage.queryMessages(boxId, messageId, msgTime, msgSchema, count);
  }
  
  public List findMessagesReversedFiltered(int boxId, int messageId, long msgTime, String msgSchema, String recipient, int count)
  {
    return this.storage.queryMessagesSorted(boxId, messageId, msgTime, msgSchema, recipient, count);
  }
  
  /**
   * Returns the box id the message had before the call. A message that the store does not find by
   * its id is added as new, which also sends NEW_MESSAGE_EVENT. A message the store already has
   * gets the new box id and is written back. When the message left the inbox, the badge is
   * recounted and redrawn so its count follows the inbox. A missing badge facility is logged and
   * the move still stands.
   */
  private int saveMessageInBox(IMessageModel message, int newBoxId)
  {
    int origBoxId = message.getBoxId();
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      // Whether the message is already stored decides between inserting it and updating it.
      IMessageModel dbMsg = this.storage.findMessage(message.getId());
      if (dbMsg == null)
      {
        addMessageToBox(message, newBoxId);
      }
      else
      {
        message.setBoxId(newBoxId);
        this.storage.purgeMessage(message);
      }
    }
    catch (SQLException e)
    {
      if (logger.isDebugEnabled()) {
        logger.debug(e);
      }
    }
    if (origBoxId == DefaultMessageBoxStorage.inboxId) {
      try
      {
        BadgeFacility bs = getBadgeFacility();
        bs.refreshCount();
        bs.refreshDisplay();
      }
      catch (FacilityNotFoundException e)
      {
        logger.error(e.getMessage(), e);
      }
    }
    return origBoxId;
  }
  
  private BadgeFacility getBadgeFacility()
  {
    return (BadgeFacility)ServiceLocator.lookup(BadgeFacility.class.getName());
  }
  
  /**
   * Returns to the bus at once; the message is handled by a MessageDispatchTask on the thread
   * pool, so the waits in processPayload do not hold up delivery.
   */
  public void onMessage(Message message)
  {
    ThreadUtil.submitToThreadPool(new MessageDispatchTask(this, message));
  }
  
  /**
   * Chooses by payload schema. Secure messages are decrypted, deserialized and saved, and nacks
   * are decoded and turned into inbox notices. Plain messages are only logged at debug level, and
   * any other schema is logged as unknown. Exceptions in each branch are logged, not thrown.
   */
  void processPayload(PeerMessagePayload payload)
  {
    if (logger.isDebugEnabled()) {
      logger.debug("Processing message with schema: " + payload.getSchema());
    }
    com.selroria.common.dht.message.SFMessage msg;
    if ("selroria-schema://secure_message".equals(payload.getSchema())) {
      try
      {
        PeerMessagePayload decodedPayload = null;
        if (logger.isDebugEnabled()) {
          logger.debug("Attempting decrypt of " + payload.getData().length + " bytes for " + payload.getDestination());
        }
        // Allows up to 5 decode attempts, sleeping 60000 ms after each one that returns null. A
        // message whose credentials never appear therefore holds its pool thread for 5 × 60 s =
        // 300 s, counting the sleep after the fifth attempt, before it is dropped.
        long retryInterval = 60000L;
        for (int i = 0; i < 5L; i++)
        {
          decodedPayload = getMessageBoxService().decodePayload(payload.getData(), payload.getDestination(), payload.getEncryptedDestKey());
          if (decodedPayload != null) {
            break;
          }
          if (logger.isDebugEnabled()) {
            logger.debug("Waiting for credentials to decrypt message with schema: " + payload.getSchema());
          }
          Thread.sleep(retryInterval);
        }
        // Nothing is stored when decryption never succeeded.
        if (decodedPayload == null)
        {
          if (logger.isDebugEnabled()) {
            logger.debug("Unable to decrypt message.");
          }
          return;
        }
        // The decrypted data is a serialized message model; one without a schema is not saved.
        IMessageModel message = (IMessageModel)Encoder.fromBytes(decodedPayload.getData());
        if (message.getSchema() != null) {
          saveMessage(message);
        }
      }
      catch (PrivateCredentialsNotFoundException e)
      {
        // Unlike a null result, this does not wait for credentials; the message is dropped at
        // once.
        logger.warn(e.getMessage() + ", discard the message");
      }
      catch (Exception e)
      {
        logger.error("Error", e);
      }
    } else if ("selroria-schema://store_and_forward_nack".equals(payload.getSchema())) {
      if (logger.isDebugEnabled()) {
        logger.debug("Received SF error message for msgId: " + payload.getMessageId());
      }
      try
      {
        // The nack's data decodes into an SFMessage, whose id names the original message.
        msg = getMessageBoxService().decodeMessage(payload.getData(), payload.getDestination(), payload.getEncryptedDestKey());
        handleStoreAndForwardNack(msg);
      }
      catch (PrivateCredentialsNotFoundException e)
      {
        logger.warn(e.getMessage() + ", discard the message");
      }
      catch (Exception e)
      {
        logger.error("Error", e);
      }
    } else if ("selroria-schema://message".equals(payload.getSchema())) {
      try
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("\n\n\n******\nMessage from " + payload.getSource());
          logger.debug(payload.getData() + "\n\n\n******");
        }
      }
      catch (Exception e)
      {
        logger.error("Error", e);
      }
    } else if (logger.isDebugEnabled()) {
      logger.debug("Unknown message type: " + payload.getSchema() + "\n " + payload.getData());
    }
  }
  
  /**
   * A null message is ignored. A message already stored with the same uid and time is ignored as a
   * duplicate, so a redelivery neither stores it twice nor activates it twice. A new one is marked
   * incoming, put in the inbox and handed to the activator registered for its schema, if there is
   * one.
   */
  public void saveMessage(IMessageModel message)
  {
    if (message == null) {
      return;
    }
    int msgUid = message.getUid();
    if (logger.isDebugEnabled()) {
      logger.debug("Received " + message.getSchema() + " message (uid=" + msgUid + ", time=" + message.getTime() + ")");
    }
    if (this.storage.findMessageAt(msgUid, message.getTime()) == null)
    {
      message.setDirection(IMessageModel.MessageDirection.INCOMING);
      message.setBoxId(DefaultMessageBoxStorage.inboxId);
      addMessageToBox(message, message.getBoxId());
      if (logger.isDebugEnabled()) {
        logger.debug("Activating " + message.getSchema() + " message (uid=" + msgUid + ", time=" + message.getTime() + ")");
      }
      MessageActivator serviceDetails = MessageActivatorRegistry.getInstance().getActivator(message.getSchema());
      if (serviceDetails != null)
      {
        serviceDetails.setModel(message);
        serviceDetails.dispatch();
      }
    }
    else if (logger.isDebugEnabled())
    {
      logger.debug("Message (uid=" + msgUid + ", time=" + message.getTime() + ") is a duplicate, ignoring.");
    }
  }
  
  /**
   * Only a nack whose message id is set and names a stored message makes a notice. An id that does
   * not parse as an int throws NumberFormatException to the caller; processPayload logs it. The
   * notice is a new incoming message of the nack schema, holding the original id and the error. It
   * goes to the inbox and its schema's activator is dispatched.
   */
  public void handleStoreAndForwardNack(com.selroria.common.dht.message.SFMessage msg)
  {
    if (msg == null) {
      return;
    }
    String msgUid = msg.getMessageId();
    if ((StringUtil.isNull(msgUid)) || 
      (this.storage.findMessageByKey(Integer.parseInt(msgUid)) == null)) {
      return;
    }
    // The nack data deserializes to the SFError that describes why delivery failed.
    SFError error = (SFError)Encoder.fromBytes(msg.getData());
    if (logger.isDebugEnabled()) {
      logger.debug("Received SF error message: uid=" + msg.getMessageId() + "," + error);
    }
    IMessageModel message = createMessageOfSchema("selroria-schema://store_and_forward_nack", IMessageModel.MessageDirection.INCOMING);
    

    // The notice names a postmaster identity, written as FromInformation XML.
    FromInformation from = new FromInformation();
    from.addEntry(new IdentityEntry("Postmaster Service", "postmaster@courier.example"));
    message.setToName(from.toXml());
    
    message.setBoxId(DefaultMessageBoxStorage.inboxId);
    message.setSubject("Unable to deliver message");
    SFNackMessagePayload payload = new SFNackMessagePayload();
    payload.setOriginalMsgId(msg.getMessageId());
    payload.setSfError(error);
    message.setPayloadObject(payload);
    

    addMessageToBox(message, DefaultMessageBoxStorage.inboxId);
    MessageActivator serviceDetails = MessageActivatorRegistry.getInstance().getActivator(message.getSchema());
    if (serviceDetails != null)
    {
      serviceDetails.setModel(message);
      serviceDetails.dispatch();
    }
  }
  
  public void removeMessageBoxListener(MessageBoxEventListener listener)
  {
    removeListener(listener);
  }
  
  public void processMessage(IMessageModel message)
  {
    // Sending is done by dispatchOutgoing.
    dispatchOutgoing(message);
  }
  
  /**
   * Takes the message store and the message service anew, as the program's start has made them
   * (the bundle's start calls it, so that a start after a stop works on what that start made).
   */
  public void reload()
  {
    try
    {
      this.storage = ((DefaultMessageBoxStorage)StorageLocator.getStorage("MessageBoxStorage"));
    }
    catch (StorageException e)
    {
      logger.error(e);
    }
    this.messageService = null;
  }
  
  /**
   * Reads the destinations from the XML held in the message's confidence field and expands groups
   * into contacts. With more than one destination, each one in turn gets the message returned by
   * getReplyTo. That message is given a destination set with this destination as primary plus
   * every non-BCC destination, so BCC addressees are not listed to others, and its fromName is set
   * to the destination's identity URI. It is then put in the outbox and handed to the message
   * service. A RuntimeException from the service is logged only at debug level, and the message
   * stays in the outbox.
   */
  private void dispatchOutgoing(IMessageModel message)
  {
    MessageDestinationSet destinations = (MessageDestinationSet)XStreamConnector.getInstance().fromXml(message.getConfidence());
    
    MessageDestinationSet expandedDestinations = expandGroupDestinations(destinations);
    // With exactly one destination the message itself is sent. If expansion leaves no destination
    // at all, for example a lone group with no contacts, next() throws NoSuchElementException to
    // the caller.
    if (expandedDestinations.getDistributionList().size() > 1)
    {
      Collection nonPublicDestinations = nonPublicDestinations(expandedDestinations);
      for (Iterator it = expandedDestinations.getDistributionList().iterator(); it.hasNext();)
      {
        Destination dest = (Destination)it.next();
        MessageDestinationSet ds = new MessageDestinationSet(dest, nonPublicDestinations);
        
        IMessageModel innerMessage = message.getReplyTo();
        

        innerMessage.setConfidence(ds.toString());
        
        innerMessage.setFromName(dest.getIdentityURI());
        addMessageToBox(innerMessage, DefaultMessageBoxStorage.outboxId);
        try
        {
          getMessageBoxService().storeMessage(innerMessage);
        }
        catch (RuntimeException e)
        {
          if (logger.isDebugEnabled()) {
            logger.debug("send error", e);
          }
        }
      }
      // Only a message with a nonzero id is written back with updateMessage.
      if (message.getId() != 0) {
        updateMessage(message);
      }
    }
    else
    {
      Destination dest = (Destination)expandedDestinations.getDistributionList().iterator().next();
      
      expandedDestinations.setDestination(dest);
      message.setConfidence(expandedDestinations.toString());
      if (dest != null) {
        message.setFromName(dest.getIdentityURI());
      }
      addMessageToBox(message, DefaultMessageBoxStorage.outboxId);
      try
      {
        getMessageBoxService().storeMessage(message);
      }
      catch (RuntimeException e)
      {
        if (logger.isDebugEnabled()) {
          logger.debug("send error", e);
        }
      }
    }
  }
  
  /**
   * Published, contact and listing destinations are kept as they are. A group is replaced by one
   * contact destination for each contact of the stored group, and these keep the group's
   * destination type. Any other kind of destination is dropped. For example, a CC group of 3
   * contacts and one TO contact give 4 destinations.
   */
  private MessageDestinationSet expandGroupDestinations(MessageDestinationSet dests)
  {
    MessageDestinationSet expanded = new MessageDestinationSet();
    for (Iterator it = dests.getDistributionList().iterator(); it.hasNext();)
    {
      Destination dest = (Destination)it.next();
      if ((dest instanceof PublishedMessageDestination))
      {
        expanded.addDestination(dest);
      }
      else if ((dest instanceof ContactMessageDestination))
      {
        expanded.addDestination(dest);
      }
      else if ((dest instanceof ListingMessageDestination))
      {
        expanded.addDestination(dest);
      }
      else if ((dest instanceof GroupMessageDestination))
      {
        GroupMessageDestination group = (GroupMessageDestination)dest;
        DestinationType type = group.getDestinationType();
        for (Iterator it2 = ContactHelper.getGroupStorage().findGroupById(group.getId()).getAllContacts().iterator(); it2.hasNext();)
        {
          Contact c = (Contact)it2.next();
          expanded.addDestination(new ContactMessageDestination(c, type));
        }
      }
    }
    return expanded;
  }
  
  /**
   * Keeps every destination except BCC ones; this list is what each recipient's copy names.
   */
  private Collection nonPublicDestinations(MessageDestinationSet set)
  {
    Collection result = new ArrayList();
    for (Iterator it = set.getDistributionList().iterator(); it.hasNext();)
    {
      Destination dest = (Destination)it.next();
      if (dest.getDestinationType() != DestinationType.BCC) {
        result.add(dest);
      }
    }
    return result;
  }
  
  /**
   * Returns the storage's getLastArrivalTime for the folder, or 0 when the storage throws
   * SQLException, which is logged.
   */
  public long countMessagesInBox(int folder)
  {
    long result = 0L;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      result = this.storage.getLastArrivalTime(folder);
    }
    catch (SQLException e)
    {
      logger.error(e);
    }
    return result;
  }
  
  public int countSecureMessages(int boxId, int messageId, long msgTime)
  {
    return countMessagesBySchema(boxId, messageId, msgTime, "selroria-schema://secure_message");
  }
  
  /**
   * Returns 0 when the storage throws SQLException, which is logged as an error.
   */
  public int countMessagesBySchema(int boxId, int messageId, long msgTime, String msgSchema)
  {
    int result = 0;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      result = this.storage.countMessages(boxId, messageId, msgTime, msgSchema);
    }
    catch (SQLException e)
    {
      logger.error(e);
    }
    return result;
  }
  
  public int countMessagesBySchemaAndType(int boxId, int messageId, long msgTime, String msgSchema, String recipient)
  {
    int result = 0;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      result = this.storage.countMessagesSorted(boxId, messageId, msgTime, msgSchema, recipient);
    }
    catch (SQLException e)
    {
      logger.error(e);
    }
    return result;
  }
  
  public int countUnreadSecureMessages(int boxId, int messageId, long msgTime)
  {
    return countUnreadMessagesBySchema(boxId, messageId, msgTime, "selroria-schema://secure_message");
  }
  
  /**
   * The unread variants use the storage's countMatchingMessages queries, and on SQLException they
   * return 0 after logging.
   */
  public int countUnreadMessagesBySchema(int boxId, int messageId, long msgTime, String msgSchema)
  {
    int result = 0;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      result = this.storage.countMatchingMessages(boxId, messageId, msgTime, msgSchema);
    }
    catch (SQLException e)
    {
      logger.error(e);
    }
    return result;
  }
  
  public int countUnreadMessagesBySchemaAndType(int boxId, int messageId, long msgTime, String msgSchema, String recipient)
  {
    int result = 0;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      result = this.storage.countMatchingMessagesSorted(boxId, messageId, msgTime, msgSchema, recipient);
    }
    catch (SQLException e)
    {
      logger.error(e);
    }
    return result;
  }
  
  public Collection getMessagesPage(PageRequest request, int box_id)
  {
    return this.storage.getMessagesPage(box_id, request);
  }
  
  /**
   * Passes a null sender; the result is null when no factory is registered for the schema.
   */
  public IMessageModel createMessage(String schema, String xml, IMessageModel.MessageDirection direction)
  {
    return createMessageWithContent(schema, null, xml, direction);
  }
  
  public IMessageModel createMessageWithContent(String schema, String sender, String xml, IMessageModel.MessageDirection direction)
  {
    IMessageModel result = null;
    
    MessageFactory factory = this.serviceRegistry.getMessageFactory(schema);
    if (factory != null) {
      result = factory.createMessage(sender, xml, direction);
    }
    return result;
  }
  
  /**
   * The contact becomes the single TO destination, and its XML is passed as the message content.
   * The schema is set on the result again after creation.
   */
  public ISecureMessageModel getSecureMessageFor(Contact contact)
  {
    ContactMessageDestination destination = new ContactMessageDestination(contact, DestinationType.TO);
    

    DestinationSet destinations = new MessageDestinationSet();
    destinations.addDestination(destination);
    
    ISecureMessageModel result = (ISecureMessageModel)createMessageWithContent("selroria-schema://secure_message", null, destinations.toString(), IMessageModel.MessageDirection.OUTGOING);
    

    result.setSchema("selroria-schema://secure_message");
    
    return result;
  }
  
  /**
   * Without a sender and envelope this yields the factory's default message for the schema.
   */
  public IMessageModel createMessageOfSchema(String schema, IMessageModel.MessageDirection direction)
  {
    return createMessage(schema, (String)null, (DestinationSet)null, direction);
  }
  
  /**
   * The factory's createMessage is used only when both the sender and the envelope are given;
   * otherwise createDefaultMessage is used and the other argument is ignored. The result is null
   * when the schema has no factory.
   */
  public IMessageModel createMessage(String schema, String sender, DestinationSet envelope, IMessageModel.MessageDirection direction)
  {
    IMessageModel result = null;
    
    MessageFactory factory = this.serviceRegistry.getMessageFactory(schema);
    if (factory != null) {
      if ((sender != null) && (envelope != null)) {
        result = factory.createMessage(sender, envelope.toString(), direction);
      } else {
        result = factory.createDefaultMessage(direction);
      }
    }
    return result;
  }
  
  /**
   * Returns the box the storage created, which listeners are told about with NEW_MESSAGEBOX_EVENT.
   */
  public MessageBoxFolder resolveBox(MessageBoxFolder box)
  {
    MessageBoxFolder msgBox = this.storage.createBox(box);
    dispatchEvent(new DefaultMessageBoxEvent(EventType.NEW_MESSAGEBOX_EVENT, null));
    return msgBox;
  }
  
  /**
   * ALL gives the storage's getLastArrivalTime, UNREAD its getUnreadCount2 and UNPROCESSED its
   * getUnprocessedCount. The result is 0 when the storage throws SQLException, which is logged at
   * debug level.
   */
  public long countMessages(int boxId, MessageFilter type)
  {
    long result = 0L;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      switch (type)
      {
      case ALL: 
        result = this.storage.getLastArrivalTime(boxId);
        break;
      case UNREAD: 
        result = this.storage.getUnreadCount2(boxId);
        break;
      case UNPROCESSED: 
        result = this.storage.getUnprocessedCount(boxId);
      }
    }
    catch (SQLException e)
    {
      if (logger.isDebugEnabled()) {
        logger.debug("Error counting messages: " + e.getCause());
      }
    }
    return result;
  }
  
  public void deleteBox(MessageBoxFolder box)
  {
    this.storage.deleteBox(box);
    dispatchEvent(new DefaultMessageBoxEvent(EventType.DELETED_MESSAGEBOX_EVENT, null));
  }
  
  /**
   * Returns the complete message from the storage; on SQLException the message passed in is
   * returned unchanged.
   */
  public IMessageModel reloadMessage(IMessageModel incompleteMessage)
  {
    IMessageModel result = incompleteMessage;
    try
    {
      if (false) {
        throw (SQLException)null;
      }
      result = this.storage.loadMessage(incompleteMessage);
    }
    catch (SQLException e)
    {
      if (logger.isDebugEnabled()) {
        logger.debug("Error retrieving message content: " + e.getCause());
      }
    }
    return result;
  }
  
  public MessageBoxFolder getBoxById(int id)
  {
    return this.storage.getFolder(id);
  }
  
  public Collection listBoxes()
  {
    return this.storage.getBoxes();
  }
  
  public void saveBox(MessageBoxFolder box)
  {
    this.storage.updateBox(box);
    dispatchEvent(new DefaultMessageBoxEvent(EventType.UPDATED_MESSAGEBOX_EVENT, null));
  }
  
  /**
   * Sets the flag on the caller's object, then on the stored copy, which is written back. Any
   * failure is only logged, and the caller's object keeps the flag even if the stored one does
   * not.
   */
  public void markProcessed(IMessageModel message)
  {
    try
    {
      message.setProcessed(true);
      IMessageModel dbMessage = this.storage.loadMessage(message);
      dbMessage.setProcessed(true);
      this.storage.purgeMessage(dbMessage);
    }
    catch (Exception e)
    {
      logger.error("Error marking message as processed" + e.getCause());
    }
  }
}
