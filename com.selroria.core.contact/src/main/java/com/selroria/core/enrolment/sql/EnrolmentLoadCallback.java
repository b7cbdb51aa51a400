package com.selroria.core.enrolment.sql;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.enrolment.publish.EnrolmentRecord;
import com.selroria.core.enrolment.publish.StoredEnrolment;

import java.util.LinkedHashMap;

/**
 * Builds the id-to-enrolment map of a reload. An enrolment already handed out keeps its
 * StoredEnrolment, which is given the record just read; a new one gets a StoredEnrolment that is
 * reported as added, except on the first load.
 */
class EnrolmentLoadCallback implements MetricsSink {

	final SqlEnrolmentStorage storage;
	private final LinkedHashMap oldMap;
	private final LinkedHashMap newMap;

	EnrolmentLoadCallback(SqlEnrolmentStorage storage, LinkedHashMap oldMap, LinkedHashMap newMap) {
		this.storage = storage;
		this.oldMap = oldMap;
		this.newMap = newMap;
	}

	public void accept(Object item) {
		EnrolmentRecord record = (EnrolmentRecord) item;
		Integer key = new Integer(record.getId());
		StoredEnrolment enrolment = (oldMap == null) ? null : (StoredEnrolment) oldMap.get(key);
		if (enrolment == null) {
			enrolment = new StoredEnrolment(storage, record, oldMap != null);
		} else {
			enrolment.setRecord(record);
		}
		newMap.put(key, enrolment);
	}
}
