/*
 * Database task that runs one DDL statement creating the selroriaBase.ComMetrics table. The table
 * gets an identity primary key starting at 1 and foreign keys to location, device and
 * contactDetailItem, which cascade on delete and restrict on update. It also gets plain integer
 * channelId and rtp columns.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.StatementTask;
import lombok.SneakyThrows;

import java.sql.Statement;

class CreateComMetricsTable extends StatementTask
{
    final ComMetricsStorage2 storage;

    CreateComMetricsTable(ComMetricsStorage2 storage, boolean transactional)
    {
        super(transactional);
        this.storage = storage;
    }

    @Override
    @SneakyThrows
    protected void execute(Statement stmt)
    {
        // @SneakyThrows lets the checked SQLException from execute escape without a throws clause,
        // for example when the table already exists.
        stmt.execute("create table selroriaBase.ComMetrics(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT ComMetrics_pk PRIMARY KEY, " +
                "locationId INTEGER CONSTRAINT commetrics_location_fk REFERENCES selroriaBase.location ON DELETE CASCADE ON UPDATE RESTRICT, " +
                "deviceId INTEGER CONSTRAINT commetrics_device_fk REFERENCES selroriaBase.device ON DELETE CASCADE ON UPDATE RESTRICT, " +
                "facetId INTEGER CONSTRAINT commetrics_facet_fk REFERENCES selroriaBase.contactDetailItem ON DELETE CASCADE ON UPDATE RESTRICT, " +
                "channelId INTEGER, rtp INTEGER)");
    }
}
