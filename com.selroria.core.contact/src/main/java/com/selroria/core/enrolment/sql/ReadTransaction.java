package com.selroria.core.enrolment.sql;

/**
 * The scope a reload runs in: changes found while reading are delivered together, as an
 * "External change", when the reload closes it.
 */
class ReadTransaction extends EnrolmentTransaction {

	ReadTransaction(SqlEnrolmentStorage storage) {
		super(storage, "External change");
	}
}
