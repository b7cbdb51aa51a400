package com.selroria.core.enrolment;

import java.util.Collection;

/**
 * A batch of enrolment changes delivered to the listeners at once.
 */
public interface EnrolmentChanges {

	/**
	 * The EnrolmentChange objects of this batch, in the order they were made.
	 */
	Collection getChanges();

}
