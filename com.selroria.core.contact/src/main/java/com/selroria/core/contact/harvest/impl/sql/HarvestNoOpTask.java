/*
 * Database task whose run does nothing; it only holds a reference to the version-reset migration
 * it was given.
 */
package com.selroria.core.contact.harvest.impl.sql;

class HarvestNoOpTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {
    final ResetVersionMigration harvest;

    HarvestNoOpTask(final ResetVersionMigration owner, final boolean transactional) {
        super(transactional);
        harvest = owner;
    }

    @Override
    protected void run() {

    }

}
