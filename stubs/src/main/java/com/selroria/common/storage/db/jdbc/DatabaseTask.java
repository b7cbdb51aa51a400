// Stand-in for the maker's storage library (com.selroria.common.storage.db.jdbc): a unit of work
// that a StorageHandle runs on the database connection. The subclass's run() prepares its
// statements through the task; the handle closes what is left open when run() ends.
package com.selroria.common.storage.db.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DatabaseTask {

    private final boolean transactional;

    /** The connection while the task runs, null before and after. */
    private Connection connection;

    private final List statements = new ArrayList();

    /**
     * @param transactional true for a task that writes: it runs as one transaction, committed when
     *            run() returns and rolled back when it throws. A false task (a read) runs with
     *            auto-commit. A task run nested inside another joins that task's transaction.
     */
    protected DatabaseTask(boolean transactional) {
        this.transactional = transactional;
    }

    /** The work of the task; exceptions pass unchanged to the caller of the handle. */
    protected abstract void run() throws Exception;

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(sql);
        statements.add(statement);
        return statement;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
        statements.add(statement);
        return statement;
    }

    Statement createStatement() throws SQLException {
        Statement statement = getConnection().createStatement();
        statements.add(statement);
        return statement;
    }

    final boolean isTransactional() {
        return transactional;
    }

    private Connection getConnection() throws SQLException {
        if (connection == null) {
            throw new SQLException(getClass().getName() + " is not running on a storage handle");
        }
        return connection;
    }

    /** Runs the task on the connection and closes the statements it left open. */
    final void perform(Connection on) throws Exception {
        connection = on;
        try {
            run();
        } finally {
            for (Iterator i = statements.iterator(); i.hasNext();) {
                try {
                    ((Statement) i.next()).close();
                } catch (SQLException e) {
                    // closed already
                }
            }
            statements.clear();
            connection = null;
        }
    }
}
