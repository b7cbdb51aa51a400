// Stand-in for the maker's storage library (com.selroria.common.storage.db.jdbc): a task handed one
// plain java.sql.Statement (schema DDL, fixed SQL), which is closed when the task ends.
package com.selroria.common.storage.db.jdbc;

import java.sql.Statement;

public abstract class StatementTask extends DatabaseTask {

    protected StatementTask(boolean transactional) {
        super(transactional);
    }

    /** The work of the task on the statement. */
    protected abstract void execute(Statement statement) throws Exception;

    protected final void run() throws Exception {
        execute(createStatement());
    }
}
