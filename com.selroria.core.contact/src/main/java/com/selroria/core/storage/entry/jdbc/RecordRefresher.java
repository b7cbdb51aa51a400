/*
 * Result callback for SelectRecordTask. It copies a found row's data into the placeholder record
 * that fetchRecord returns.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.storage.Record;

class RecordRefresher implements MetricsSink {

     private final Record record;

    final AbstractOperationalStorage storage;

    RecordRefresher(AbstractOperationalStorage storage, Record r) {
      this.storage = storage;
      this.record = r;
    }

    public void accept(Object result) {
      // The result must be a Record. SelectRecordTask passes a DataRecord.
      record.setData(((Record) result).getData());
    }
}
