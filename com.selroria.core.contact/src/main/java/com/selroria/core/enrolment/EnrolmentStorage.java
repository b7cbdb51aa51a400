package com.selroria.core.enrolment;

import com.selroria.common.storage.Storable;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Enrolment;

import java.util.Collection;

/**
 * The storage interface for enrolments, registered under the name "EnrolmentStorage".
 */
public interface EnrolmentStorage extends Storable {

	public static final String STORAGE_NAME = "EnrolmentStorage";

	/**
	 * Every enrolment held by the storage.
	 */
	Collection getEnrolments();

	/**
	 * The enrolments whose type (the contact detail item id) equals the argument.
	 */
	Collection getEnrolmentsByType(int type);

	/**
	 * Returns the enrolment with the given id, or null. With complete set, its missing details
	 * (keyset, description) are loaded first.
	 */
	Enrolment getEnrolment(int id, boolean complete);

	/**
	 * Stores a new enrolment for the contact detail item of the given id.
	 */
	Enrolment createEnrolment(int type, String identity, boolean personal, String desc);

	void removeEnrolment(Enrolment enrolment);

	void addEnrolmentListener(EnrolmentListener listener);

	void removeEnrolmentListener(EnrolmentListener listener);

	/**
	 * Called by a stored enrolment whenever it is added or changed; queues the change for the
	 * listeners and marks the enrolment dirty.
	 */
	void onEnrolmentChanged(StoredEnrolment enrolment, ChangeType changeType);
}
