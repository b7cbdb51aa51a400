package com.selroria.core.enrolment;

import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.model.ChangeType;

/**
 * One change to one stored enrolment: the enrolment and what happened to it.
 */
public class EnrolmentChange {

	private final StoredEnrolment enrolment;
	private final ChangeType changeType;

	public EnrolmentChange(StoredEnrolment enrolment, ChangeType changeType) {
		this.enrolment = enrolment;
		this.changeType = changeType;
	}

	public StoredEnrolment getEnrolment() {
		return enrolment;
	}

	public ChangeType getChangeType() {
		return changeType;
	}
}
