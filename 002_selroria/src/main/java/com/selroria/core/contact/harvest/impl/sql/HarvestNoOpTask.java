package com.selroria.core.contact.harvest.impl.sql;

/**
 * Task whose run does nothing; executing it touches no table.
 */
class HarvestNoOpTask extends com.selroria.common.storage.backend.jdbc.DatabaseTask {
    final HarvestMigration harvest;

    HarvestNoOpTask(final HarvestMigration owner, final boolean async) {
        harvest = owner;
        super(async);
    }

    @Override
    protected void run() {

    }

}
