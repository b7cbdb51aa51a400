/*
 * Database step for the harvest-type migration: it adds a 32-character harvestType column to the
 * harvest table, then runs the owning migration's default-type statement.
 */
package com.selroria.core.contact.harvest.impl.sql;

import java.sql.PreparedStatement;

import lombok.SneakyThrows;

class AddHarvestTypeMigrationTask extends com.selroria.common.storage.db.jdbc.DatabaseTask {

    final AddHarvestTypeMigration migration;

    AddHarvestTypeMigrationTask( final AddHarvestTypeMigration theMigration, final boolean transactional ) {
        super(transactional);
        migration = theMigration;
    }

    @Override
    @SneakyThrows
    protected void run() {
        PreparedStatement prep = null;

        prep = prepareStatement("ALTER TABLE selroriaBase.harvest ADD COLUMN  harvestType CHAR(32)");
        prep.execute();
        prep.close();

        // Runs second, so the new column already exists when the default-type statement executes.
        prep = prepareStatement(AddHarvestTypeMigration.SQL_SET_DEFAULT_TYPE);
        prep.execute();
        prep.close();
    }

}
