package com.selroria.core.enrolment.publish;

import com.selroria.common.enrolment.EnrolmentState;
import com.selroria.common.crypto.Keyset;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Enrolment;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * The enrolment the storage hands out: a stable reference to an EnrolmentRecord that reports every
 * change made through it to its owning storage. A reload or a details load swaps the record
 * underneath without an event. Once detached (no owner) or deleted, setters are refused.
 */
public class StoredEnrolment implements Enrolment {

	private static final Logger logger = Logger.getLogger(StoredEnrolment.class);

	private EnrolmentStorage owner;
	private EnrolmentRecord record;
	private boolean deleted;

	/**
	 * @param owner  the storage notified about changes
	 * @param record the enrolment data wrapped by this reference
	 * @param added  true to report the enrolment to the storage as ADDED
	 */
	public StoredEnrolment(EnrolmentStorage owner, EnrolmentRecord record, boolean added) {
		this.owner = owner;
		this.record = record;
		if (added) {
			fire(ChangeType.ADDED);
		}
	}

	/**
	 * A null owner detaches the enrolment: the storage it reported to hears of it as REMOVED, and
	 * it no longer reports to any storage.
	 */
	public void setOwner(EnrolmentStorage owner) {
		EnrolmentStorage old = this.owner;
		this.owner = owner;
		if (owner == null && old != null) {
			old.onEnrolmentChanged(this, ChangeType.REMOVED);
		}
	}

	/**
	 * Replaces the wrapped data, as read again from the table, without an event.
	 */
	public void setRecord(EnrolmentRecord record) {
		this.record = record;
	}

	/**
	 * Completes the enrolment from the full record read by id, without an event: status,
	 * description and keyset id are taken unless this enrolment holds changes of its own not yet
	 * written (dirty), or already has them; the keyset is attached when missing.
	 */
	public void setDetails(EnrolmentRecord details, Keyset keyset) {
		if (!record.isDirty()) {
			record.setStatus(details.getStatus());
		}
		if (record.getDescription() == null) {
			record.setDescription(details.getDescription());
		}
		if (record.getKeysetId() <= 0) {
			record.setKeysetId(details.getKeysetId());
		}
		if (record.getKeyset() == null) {
			record.setKeyset(keyset);
		}
	}

	/**
	 * Called by the storage once listeners have seen the removal.
	 */
	public void setDeleted() {
		deleted = true;
		owner = null;
	}

	private boolean canChange() {
		if (deleted || owner == null) {
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return false;
		}
		return true;
	}

	private void fire(ChangeType changeType) {
		if (owner != null) {
			owner.onEnrolmentChanged(this, changeType);
		}
	}

	public int getId() {
		return record.getId();
	}

	public int getType() {
		return record.getType();
	}

	public int getContactId() {
		return record.getContactId();
	}

	public String getIdentity() {
		return record.getIdentity();
	}

	public String getUnifiedId() {
		return record.getUnifiedId();
	}

	public String getToken() {
		return record.getToken();
	}

	public boolean isPersonal() {
		return record.isPersonal();
	}

	public Collection getIdentisetIds() {
		return record.getIdentisetIds();
	}

	public int getKeysetId() {
		return record.getKeysetId();
	}

	public Keyset getKeyset() {
		return record.getKeyset();
	}

	/**
	 * Attaches a stored keyset (one with its id) to the enrolment.
	 */
	public void setKeyset(Keyset keyset) {
		if (!canChange()) return;
		record.setKeyset(keyset);
		record.setKeysetId(keyset.getId());
		fire(ChangeType.CHANGED);
	}

	public boolean isComplete() {
		return record.isComplete();
	}

	public boolean isInactive() {
		return record.isInactive();
	}

	public int getStatus() {
		return record.getStatus();
	}

	public void setStatus(int status) {
		if (!canChange()) return;
		record.setStatus(status);
		fire(ChangeType.CHANGED);
	}

	public EnrolmentState getState() {
		return record.getState();
	}

	public void setState(EnrolmentState enrolmentState) {
		if (!canChange()) return;
		record.setState(enrolmentState);
		fire(ChangeType.CHANGED);
	}

	public String getDescription() {
		return record.getDescription();
	}

	public void setDescription(String description) {
		if (!canChange()) return;
		record.setDescription(description);
		fire(ChangeType.CHANGED);
	}

	public int getAttempts() {
		return record.getAttempts();
	}

	public void setAttempts(int attempts) {
		if (!canChange()) return;
		record.setAttempts(attempts);
		fire(ChangeType.CHANGED);
	}

	public int getPriority() {
		return record.getPriority();
	}

	public void setPriority(int priority) {
		if (!canChange()) return;
		record.setPriority(priority);
		fire(ChangeType.CHANGED);
	}

	public boolean isRetained() {
		return record.isRetained();
	}

	public void setRetained(boolean retain) {
		if (!canChange()) return;
		record.setRetained(retain);
		fire(ChangeType.CHANGED);
	}

	/**
	 * The dirty flag belongs to the storage's bookkeeping and fires nothing.
	 */
	public boolean isDirty() {
		return record.isDirty();
	}

	public void setDirty(boolean dirty) {
		record.setDirty(dirty);
	}

	public void setExpiryDays(int days) {
		if (!canChange()) return;
		record.setExpiryDays(days);
		fire(ChangeType.CHANGED);
	}

	public void setReminderDays(int days) {
		if (!canChange()) return;
		record.setReminderDays(days);
		fire(ChangeType.CHANGED);
	}

	public void reset() {
		if (!canChange()) return;
		record.reset();
		fire(ChangeType.CHANGED);
	}

	public Collection getHistory() {
		return record.getHistory();
	}

	public String toString() {
		return getClass().getSimpleName() + "@" + getId() + ":" + getIdentity();
	}
}
