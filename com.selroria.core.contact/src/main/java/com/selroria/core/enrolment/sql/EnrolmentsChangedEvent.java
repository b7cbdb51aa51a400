package com.selroria.core.enrolment.sql;

import com.selroria.core.enrolment.EnrolmentChanges;

import java.util.Collection;

/**
 * The batch of enrolment changes given to listeners, named after the transaction that produced
 * it. The collection is kept as passed in.
 */
class EnrolmentsChangedEvent implements EnrolmentChanges {

	private final Collection changes;
	private final String transactionName;

	EnrolmentsChangedEvent(Collection changes, String transactionName) {
		this.changes = changes;
		this.transactionName = transactionName;
	}

	public Collection getChanges() {
		return changes;
	}

	public String toString() {
		return transactionName + changes;
	}
}
