package com.selroria.core.enrolment.publish;

import com.selroria.common.enrolment.EnrolmentState;
import com.selroria.common.crypto.Keyset;
import com.selroria.core.model.Enrolment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The plain data of one enrolment as the Enrolment table holds it: id, contact detail item, identity
 * key, status, description, keyset id, personal flag and the ids of its identisets. The keyset
 * itself is attached when the details are loaded. StoredEnrolment wraps one of these.
 */
public class EnrolmentRecord implements Enrolment {

	private int id = -1;
	/**
	 * The enrolment's "type" and "contact id" both name this contact detail item id.
	 */
	private int contactDetailItemId;
	private String identity;
	private int status = INITIAL;
	private String description;
	private int keysetId;
	private boolean personal;
	private final Collection identisetIds = new ArrayList();
	private Keyset keyset;

	private int attempts;
	private int priority;
	private boolean retained = ACTIVE;
	private boolean dirty;
	private int expiryDays = VALIDITY_DAYS;
	private int reminderDays;
	/**
	 * The statuses this record went through, oldest first.
	 */
	private final Collection history = new ArrayList();

	/**
	 * A stored enrolment, as read back from the table.
	 */
	public EnrolmentRecord(int id, int contactDetailItemId, String identity) {
		this(contactDetailItemId, identity);
		this.id = id;
	}

	/**
	 * A new enrolment for the contact detail item of the given id; the id is assigned on insert.
	 */
	public EnrolmentRecord(int type, String identity) {
		this.contactDetailItemId = type;
		this.identity = identity;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return contactDetailItemId;
	}

	public int getContactId() {
		return contactDetailItemId;
	}

	public String getIdentity() {
		return identity;
	}

	/**
	 * The identity is kept as the string form of its UnifiedID.
	 */
	public String getUnifiedId() {
		return identity;
	}

	/**
	 * The identity key is the enrolment's token.
	 */
	public String getToken() {
		return identity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		if (status != this.status) {
			history.add(new Integer(this.status));
		}
		this.status = status;
	}

	/**
	 * INITIAL, PENDING and COMPLETE are the statuses 10, 20 and 30; any other status has no state.
	 */
	public EnrolmentState getState() {
		switch (status) {
			case INITIAL : return EnrolmentState.INITIAL;
			case PENDING : return EnrolmentState.PENDING;
			case COMPLETE : return EnrolmentState.COMPLETE;
			default : return null;
		}
	}

	public void setState(EnrolmentState enrolmentState) {
		switch (enrolmentState) {
			case INITIAL : setStatus(INITIAL); break;
			case PENDING : setStatus(PENDING); break;
			case COMPLETE : setStatus(COMPLETE); break;
		}
	}

	public boolean isComplete() {
		return status == COMPLETE;
	}

	public boolean isInactive() {
		return status == STATUS_CLOSED_CODE;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getKeysetId() {
		return keysetId;
	}

	public void setKeysetId(int keysetId) {
		this.keysetId = keysetId;
	}

	public Keyset getKeyset() {
		return keyset;
	}

	public void setKeyset(Keyset keyset) {
		this.keyset = keyset;
	}

	public boolean isPersonal() {
		return personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	public Collection getIdentisetIds() {
		return identisetIds;
	}

	public void addIdentisetId(int identisetId) {
		identisetIds.add(new Integer(identisetId));
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isRetained() {
		return retained;
	}

	public void setRetained(boolean retain) {
		this.retained = retain;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setExpiryDays(int days) {
		this.expiryDays = days;
	}

	public void setReminderDays(int days) {
		this.reminderDays = days;
	}

	/**
	 * Starts the enrolment over: back to INITIAL with no attempts made.
	 */
	public void reset() {
		setStatus(INITIAL);
		attempts = 0;
	}

	public Collection getHistory() {
		return history;
	}

	public String toString() {
		return getClass().getSimpleName() + "@" + id + ":" + identity;
	}
}
