/*
 * Runs the one ALTER statement behind AddIgnorePeriodMigration as a database task, transactional
 * or not as the constructor flag says.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

/**
 * Adds ignorePeriod as a nullable BIGINT, so existing rows hold null there.
 */
class AddIgnorePeriodTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {
    final AddIgnorePeriodMigration migration;

    AddIgnorePeriodTask(final AddIgnorePeriodMigration theMigration, final boolean transactional) {
        super(transactional);
        migration = theMigration;
    }

    @Override
    @SneakyThrows
    protected void run() {
        PreparedStatement prep = null;

        // Errors, such as the column already existing, leave run unchecked through SneakyThrows.
        prep = prepareStatement("ALTER TABLE selroriaBase.harvest ADD COLUMN ignorePeriod BIGINT");
        prep.execute();
    }
}
