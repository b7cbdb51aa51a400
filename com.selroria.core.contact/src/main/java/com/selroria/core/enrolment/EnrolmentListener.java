package com.selroria.core.enrolment;

import java.util.EventListener;

/**
 * Listener to know about changes on the enrolments.
 */
public interface EnrolmentListener extends EventListener {

	/**
	 * Receives the changes recorded since the last delivery, grouped as one set.
	 */
	void applyChanges(EnrolmentChanges changes);

}
