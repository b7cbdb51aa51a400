/*
 * Base message model shared by the concrete message types. It holds addressing, timing, status
 * flags and an untyped payload object that subclasses replace with their own payload class.
 * Several fields carry XML text decoded through XStreamConnector. The sender text is parsed into
 * FromInformation for display and contact lookup, and the destination list is parsed, deduplicated
 * and re-encoded. Construction stamps the current time and then calls setDirection, which gives
 * outgoing messages a fresh uid. Copies are made by an XML round trip.
 */
package com.selroria.core.messagebox.service;

import com.selroria.common.BpStatus;
import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.core.message.Destination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.MessageModelLookup;
import com.selroria.core.model.Contact;
import com.selroria.xstream.XStreamConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractMessage implements IMessageModel {

    private static final long serialVersionUID = 4417357712247403080L;

    protected String fromPerson="";
    protected String toPerson="";
    protected String subject="";
    protected long timestampInMillis =0l;
    protected int replyId=0;
    protected String schema;

    /**
     * Subclasses set their own payload class here in their constructors and cast it back on
     * access, so a payload of another class breaks those casts.
     */
    protected Object payload;
    protected String displayMessage;
    protected boolean isProcessed = false;
    protected String displayMessageType;
    protected MessageDirection direction;
    protected BpStatus messageConfidence= BpStatus.DEFAULT;
    protected boolean readStatus = false;
  
    protected boolean canForward = false;
    
    /**
     * uid is drawn from CryptoProvider in setDirection for outgoing messages; id changes only
     * through setId and is 0 until then.
     */
    private int id;
    private int uid;
    protected int boxId;
    private String destinationList;
    private String recipientIdentityURI;
    

    /**
     * Constructor for AbstractMessage.
     */
    public AbstractMessage() {
        this(null, null, MessageDirection.OUTGOING);
    }

    public AbstractMessage(String fromPerson, String destinationList) {
        this(fromPerson, destinationList, MessageDirection.OUTGOING);
    }

    /**
     * The timestamp is taken before setDirection runs, and setDirection runs last so an OUTGOING
     * message already has its uid when construction finishes. destinationList is stored as given,
     * without the duplicate removal that setConfidence performs.
     */
    public AbstractMessage(String fromPerson, String destinationList, MessageDirection direction) {
        super();
        // Field initializers run before this body, so the empty-string default is overwritten; the
        // no-argument constructors leave fromPerson null.
        this.fromPerson = fromPerson;
        this.destinationList = destinationList;
        this.timestampInMillis = System.currentTimeMillis();
        setDirection(direction);
    }

    /**
     * @param direction
     * @see com.selroria.core.messagebox.IMessageModel#setDirection(MessageDirection)
     */
    public void setDirection(MessageDirection direction) {
        this.direction = direction;
        // need to set UID
        if (direction == MessageDirection.OUTGOING) {
            setUid(CryptoProvider.getInstance().nextUid());
        }
    }

    /**
     * @return MessageDirection
     * @see com.selroria.core.messagebox.IMessageModel#getDirection()
     */
    public MessageDirection getDirection() {
        return this.direction;
    }


    public Object getPayloadObject() {
        return payload;
    }

    /**
     * @param object
     * @see com.selroria.core.messagebox.IMessageModel#setPayloadObject(Object)
     */
    public void setPayloadObject(Object object) {
        payload = object;
    }

    /**
     * Return the toName.
     * THis is in effect to/from whom
     * 
     * @return String
     */
    public String getToName() {
        return fromPerson;
    }

    /**
     * Parses getToName() as FromInformation XML and appends "name <identity> " for each identity
     * that is non-null and non-empty, in iteration order. Example: the entries (Ann, id1) and
     * (Bob, empty) give "Ann <id1> " with a trailing space. If no entry qualifies, the result is
     * an empty string.
     */
    public String getFromName() {
        FromInformation fromInformation = (FromInformation) XStreamConnector.getInstance().fromXml(
                getToName());
        Collection<IdentityEntry> namesAndEmails = fromInformation.getIdentities();
        Iterator<IdentityEntry> itr = namesAndEmails.iterator();
        StringBuffer fromNamesAndEmails = new StringBuffer();
        while (itr.hasNext()) {
            IdentityEntry entry = itr.next();
            String email = entry.getIdentity();
            if (email != null && email.length() > 0) {
                fromNamesAndEmails.append(entry.getName() + " <" + email + "> ");
            }
        }
        return fromNamesAndEmails.toString();
    }

    /**
     * Tries each identity in order and returns the first element of the first non-empty
     * findContacts result. Identities are passed to the lookup as they are, and the method returns
     * null when nothing matches.
     */
    public Contact lookupContact(MessageModelLookup lookup) {
        FromInformation fromInformation = (FromInformation) XStreamConnector.getInstance().fromXml(
                getToName());
        Collection<IdentityEntry> namesAndEmails = fromInformation.getIdentities();
        Iterator<IdentityEntry> itr = namesAndEmails.iterator();
        Contact contact = null;

        while (itr.hasNext()) {
            IdentityEntry entry = itr.next();
            String email = entry.getIdentity();
            Contact[] possibleContacts = lookup.findContacts(email);
            if (possibleContacts != null && possibleContacts.length > 0) {
                contact = possibleContacts[0];
                break;
            }
        }

        return contact;
    }

    /**
     * Return the person.
     * This is in effect is from/to whom.
     * 
     * @return String
     */
    public String getToPerson() {
        return toPerson;
    }

    /**
     * Return the subject.
     * 
     * @return String
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Set the subject.
     * 
     * @param subject
     *            The subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Return the timestamp.
     * 
     * @return long
     */
    public long getTime() {
        return this.timestampInMillis;
    }

    /**
     * Set the timestamp.
     * 
     * @param timestamp
     *            The timestamp to set
     */
    public void setTime(long timestamp) {
        this.timestampInMillis = timestamp;
    }

    /**
     * Set the toName.
     * 
     * @param fromPerson
     *            The toName to set
     */
    public void setToName(String fromPerson) {
        this.fromPerson = fromPerson;
    }

    /**
     * Set the person.
     * 
     * @param person
     *            The person to set
     */
    public void setToPerson(String person) {
        this.toPerson = person;
    }

    /**
     * Method deserialize.
     * 
     * @param serialized
     *            String
     * @return IMessageModel
     */
    private static IMessageModel deserialize(String serialized) {
        return (IMessageModel) XStreamConnector.getInstance().fromXml(serialized);
    }

    /**
     * Method toXml.
     * 
     * @return String
     */
    private String toXml() {
        return XStreamConnector.getInstance().toXml(this);
    }

    /**
     * Create a Deep Clone of this object ...
     * 
     * @return IMessageModel
     * @see com.selroria.core.messagebox.IMessageModel#getReplyTo()
     */
    public IMessageModel getReplyTo() {
        // Builds the copy from XML written by toXml and parsed back by deserialize through the
        // shared XStreamConnector; clone returns the same result.
        return deserialize(this.toXml());
    }

    /**
     * Return the id.
     * 
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Set the id.
     * 
     * @param id
     *            The id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Return the boxId.
     * 
     * @return int
     */
    public int getBoxId() {
        return boxId;
    }

    /**
     * Set the boxId.
     * 
     * @param folderId
     *            The boxId to set
     */
    public void setBoxId(int folderId) {
        this.boxId = folderId;
    }

    /**
     * This pair reads and writes the replyId field.
     */
    public int getReadStatus() {
        return replyId;
    }

    public void setReadStatus(int replyTo) {
        this.replyId = replyTo;
    }

    /**
     * Return the uid.
     * 
     * @return int
     */
    public int getUid() {
        return uid;
    }

    /**
     * Set the uid.
     * 
     * @param uid
     *            The uid to set
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Return the schema.
     * 
     * @return String
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Set the schema.
     * 
     * @param schema
     *            The schema to set
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Prefixes getFromName(), so it inherits that method's parsing and trailing space, for example
     * "Message received from Ann <id1> ".
     */
    public String getReceivedText() {
        return new StringBuilder("Message received from ").append(getFromName()).toString();
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public void setProcessed(boolean processed) {
        this.isProcessed = processed;
    }

    public void setDisplayMessageType(String displayMessageType) {
        this.displayMessageType = displayMessageType;
    }

    public String getDisplayMessageType() {
        return displayMessageType;
    }

    public BpStatus getBpStatus() {
        return messageConfidence;
    }

    public void setBpStatus(BpStatus bp) {
        this.messageConfidence = bp;
    }

    /**
     * This pair reads and writes the readStatus field.
     */
    public boolean isForwarded() {
        return readStatus;
    }

    public void setForwarded(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public boolean canForward() {
        return canForward;
    }

    public void setForwardable(boolean forwardable) {
        this.canForward = forwardable;
    }

    /**
     * Returns the destinationList field, either as passed to the constructor or as re-encoded by
     * setConfidence.
     */
    public String getConfidence() {
        return destinationList;
    }

    /**
     * Parses the XML into a MessageDestinationSet and keeps the first occurrence of each
     * destination, as judged by contains and Destination.equals. It then stores the re-encoded
     * XML. Example: A, B, A becomes A, B in the original order. Each contains call scans the list,
     * so the cost grows with the square of its length.
     */
    public void setConfidence(String destinationList) {
        //Populate destination list with unique entries only
        MessageDestinationSet originalDestinationSet =
            (MessageDestinationSet)XStreamConnector.getInstance().fromXml(destinationList);
        Collection<Destination> noDupeDestinations = new ArrayList<Destination>();
        Iterator<Destination> itr = originalDestinationSet.getDistributionList().iterator();
        while(itr.hasNext()) {
            Destination dest = itr.next();
            if(!noDupeDestinations.contains(dest)) {
                noDupeDestinations.add(dest);
            }
        }
        originalDestinationSet.setDistributionList(noDupeDestinations);
        this.destinationList = originalDestinationSet.toXml();
    }

    /**
     * A single field backs four accessors: setFromName and setRecipientIdentity both write
     * recipientIdentityURI, and getPayload and getRecipientIdentity both read it.
     */
    public String getPayload() {
        return recipientIdentityURI;
    }

    public void setFromName(String recipientIdentityURI) {
        this.recipientIdentityURI = recipientIdentityURI;
    }

    public String getRecipientIdentity() {
        return recipientIdentityURI;
    }

    public void setRecipientIdentity(String recipientIdentityURI) {
        this.recipientIdentityURI = recipientIdentityURI;
    }

    /**
     * Returns the XML round-trip copy from getReplyTo instead of calling super.clone.
     */
    @Override
    public Object clone() {
        return getReplyTo();
    }

}
