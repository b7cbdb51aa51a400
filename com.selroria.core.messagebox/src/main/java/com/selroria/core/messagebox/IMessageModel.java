package com.selroria.core.messagebox;

import com.selroria.common.BpStatus;
import com.selroria.common.Entity;
import com.selroria.core.model.Contact;

import java.io.Serializable;

/**
 * Basic message interface.
 * 
 */
public interface IMessageModel extends Entity, Serializable {

	/**
	 * @return the toName
	 */
	public abstract String getToName();

	/**
	 * @param fromPerson
	 *            the toName to set
	 */
	public abstract void setToName(String fromPerson);

	/**
	 * @return the fromName
	 */
	public abstract String getFromName();
	
	/**
	 * The payload as text; getPayloadObject and setPayloadObject carry it as an object instead.
	 */
	public abstract String getPayload();

	/**
	 * @param recipientIdentity
	 *            the fromName to set
	 */
	public abstract void setFromName(String recipientIdentity);
	
	/**
	 * Stored in the confidence column, which holds at most 64 characters.
	 */
	public abstract String getConfidence();
	public abstract void setConfidence(String destinationList);

	/**
	 * @return the subject
	 */
	public abstract String getSubject();

	/**
	 * @param aSubject
	 *            the subject to set
	 */
	public abstract void setSubject(String aSubject);

	/**
	 * Gets the time the message was created.
	 * 
	 * @return the dateStamp
	 */
	public abstract long getTime();

	/**
	 * Sets the time the message was created.
	 * 
	 * @param dateStamp
	 *            the dateStamp to set
	 */
	public abstract void setTime(long dateStamp);

	/**
	 * UnreadCountTask counts readStatus 0 as unread; isRead is a separate accessor, not tied to
	 * this value here.
	 */
	public abstract int getReadStatus();

	/**
	 * @param replyId
	 *            the readStatus to set
	 */
	public abstract void setReadStatus(int replyId);

	/**
	 * @return the boxId
	 */
	public abstract int getBoxId();

	/**
	 * @param boxId
	 *            the boxId to set
	 */
	public abstract void setBoxId(int boxId);

	/**
	 * Sets the ID of this message
	 * 
	 * @param id
	 *            ID of message
	 */
	public abstract void setId(int id);

	/**
	 * Returns the id (primary key) for this message.
	 * 
	 * @return id for this message
	 */
	public abstract int getId();

	/**
	 * @return the uid of this message
	 */
	public abstract int getUid();

	/**
	 * Sets the uid of this message.
	 * 
	 * @param uid
	 *            uid of this message
	 */
	public abstract void setUid(int uid);

	/**
	 * Gets the message this message replies to
	 * 
	 * @return IMessageModel this message replies to
	 */
	public abstract IMessageModel getReplyTo();

	/**
	 * Sets the schema name specifying this message's payload.
	 * 
	 * @param schema
	 *            name of schema
	 */
	public abstract void setSchema(String schema);

	/**
	 * Returns the schema name specifying this message's payload.
	 */
	public abstract String getSchema();

	/**
	 * Sets the display message type of the schema's factory.
	 */
	public abstract void setDisplayMessageType(String displayMessageType);

	/**
	 * Returns whether the message has been read.
	 * 
	 * @return true if the message has been read, otherwise false.
	 */
	public abstract boolean isRead();

	public abstract Object getPayloadObject();

	public abstract void setPayloadObject(Object o);

	/**
	 * Returns whether the message has been processed.
	 * 
	 * @return true if the message has been processed, otherwise false.
	 */
	public abstract boolean isProcessed();

	/**
	 * Sets whether the message has been processed.
	 * 
	 * @param processed
	 *            true if the message has been processed, otherwise false
	 */
	public abstract void setProcessed(boolean processed);

	/**
	 * Stored as an integer in the direction column of the message table.
	 */
	public abstract MessageDirection getDirection();

	public abstract void setDirection(MessageDirection direction);

	/**
	 * Stored in recipientIdentity, at most 512 characters; the count and load tasks compare it by
	 * exact equality.
	 */
	public abstract void setRecipientIdentity(String recipient);

	/**
	 * @return Returns the recipientIdentity.
	 */
	public abstract String getRecipientIdentity();
	
	/**
	 * Contacts are not held by the message but resolved through the given lookup on each call.
	 */
	public abstract Contact lookupContact(MessageModelLookup lookup);

	/**
	 * @return bpStatus
	 */
	public abstract BpStatus getBpStatus();

	/**
	 * @param status the bp status
	 */
	public abstract void setBpStatus(BpStatus status);

	/**
	 * isForwarded records that forwarding happened; canForward, set through setForwardable, says
	 * whether it may happen. The two flags are independent.
	 */
	public abstract boolean isForwarded();

	public abstract void setForwarded(boolean b);

	public abstract boolean canForward();

	public abstract void setForwardable(boolean b);

	/**
	 * Denotes a message direction.
	 * 
	 */
	public enum MessageDirection {

	    /**
	     * Incoming message direction.
	     */
	    INCOMING,
	    /**
	     * Outgoing message direction.
	     */
	    OUTGOING;

	}

}
