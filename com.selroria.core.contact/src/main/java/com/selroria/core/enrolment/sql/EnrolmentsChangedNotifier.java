package com.selroria.core.enrolment.sql;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.enrolment.EnrolmentListener;

/**
 * Hands one change batch to each listener; every listener must be an EnrolmentListener or the
 * cast in notify throws.
 */
class EnrolmentsChangedNotifier extends AbstractEventListenerNotifier {

	final SqlEnrolmentStorage storage;
	private final EnrolmentsChangedEvent event;

	EnrolmentsChangedNotifier(SqlEnrolmentStorage storage, EnrolmentsChangedEvent event) {
		this.storage = storage;
		this.event = event;
	}

	public void notify(Object listener) {
		((EnrolmentListener) listener).applyChanges(event);
	}
}
