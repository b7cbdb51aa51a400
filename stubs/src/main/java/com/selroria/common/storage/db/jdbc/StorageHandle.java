// Stand-in for the maker's storage library (com.selroria.common.storage.db.jdbc): the handle of one
// storage's tables in the program's embedded Derby database. Every handle works on the one
// database connection that the program's start opens (open/close); tasks run on it one at a time,
// now (execute), nested in the running task (executeNested) or later on the storage thread
// (executeAsync). The handle answers whether a table exists and records each storage's version in
// the table selroriaBase.storageVersion.
package com.selroria.common.storage.db.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.log4j.Logger;

public class StorageHandle {

    private static final Logger logger = Logger.getLogger(StorageHandle.class);

    private static final String SCHEMA = "selroriaBase";
    private static final String VERSION_TABLE = "storageVersion";

    /** Made at the first open: making it boots Derby, which reads derby.stream.error.file. */
    private static Driver driver;

    /** One task at a time on the connection; the thread that runs a task may nest others. */
    private static final ReentrantLock lock = new ReentrantLock();

    private static volatile Connection connection;
    private static volatile String databaseUrl;
    private static volatile ExecutorService storageThread;

    private final String name;

    public StorageHandle() {
        this(null);
    }

    /** @param name names the handle in the log */
    public StorageHandle(String name) {
        this.name = name != null ? name : getClass().getName();
    }

    /**
     * Opens (creating it when missing) the database "db" in the data folder, for every handle, and
     * creates the schema selroriaBase and its version table when missing.
     */
    public static synchronized void open(File dataFolder) throws SQLException {
        if (connection != null) {
            throw new SQLException("The storage database is open already: " + databaseUrl);
        }
        dataFolder.mkdirs();
        if (System.getProperty("derby.stream.error.file") == null) {
            System.setProperty("derby.stream.error.file", new File(dataFolder, "derby.log").getPath());
        }
        if (driver == null) {
            driver = new EmbeddedDriver();
        }
        String url = "jdbc:derby:" + new File(dataFolder, "db").getPath();
        Connection opened = driver.connect(url + ";create=true", new Properties());
        opened.setAutoCommit(true);
        databaseUrl = url;
        connection = opened;
        storageThread = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Storage tasks");
            thread.setDaemon(true);
            return thread;
        });
        if (!tableExists(opened, SCHEMA, VERSION_TABLE)) {
            Statement statement = opened.createStatement();
            try {
                statement.execute("create table " + SCHEMA + "." + VERSION_TABLE
                    + " (storageName varchar(128) NOT NULL CONSTRAINT storageVersion_pk PRIMARY KEY,"
                    + " version INTEGER NOT NULL)");
            } finally {
                statement.close();
            }
        }
        logger.info("Opened the storage database " + url);
    }

    /** Runs the queued tasks, then closes the connection and shuts the database down. */
    public static synchronized void close() throws SQLException {
        if (connection == null) {
            return;
        }
        storageThread.shutdown();
        try {
            storageThread.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lock.lock();
        try {
            connection.close();
        } finally {
            connection = null;
            lock.unlock();
        }
        try {
            driver.connect(databaseUrl + ";shutdown=true", new Properties());
        } catch (SQLException e) {
            // 08006: Derby reports a shut-down database with this exception
            if (!"08006".equals(e.getSQLState())) {
                throw e;
            }
        }
        logger.info("Closed the storage database " + databaseUrl);
    }

    /**
     * Runs the task now and returns when it is done. Inside a running task (on its thread) the task
     * joins it, as executeNested does. Whatever the task throws passes unchanged.
     */
    public void execute(DatabaseTask task) {
        lock.lock();
        try {
            Connection on = getConnection();
            if (lock.getHoldCount() > 1 || !task.isTransactional()) {
                task.perform(on);
                return;
            }
            on.setAutoCommit(false);
            try {
                task.perform(on);
                on.commit();
            } catch (Throwable thrown) {
                try {
                    on.rollback();
                } catch (SQLException e) {
                    logger.error("Rollback failed on " + name, e);
                }
                throw thrown;
            } finally {
                on.setAutoCommit(true);
            }
        } catch (Throwable thrown) {
            throw StorageHandle.<RuntimeException>rethrow(thrown);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs the task now inside the task that is running (its result sets stay open), in that task's
     * transaction.
     */
    public void executeNested(DatabaseTask task) {
        execute(task);
    }

    /** Queues the task for the storage thread, which runs the queued tasks in order. */
    public void executeAsync(final DatabaseTask task) {
        storageThread.execute(() -> {
            try {
                execute(task);
            } catch (Throwable thrown) {
                logger.error(task.getClass().getName() + " failed on " + name, thrown);
            }
        });
    }

    /** Whether the table exists (names compared as Derby folds unquoted ones: ignoring case). */
    public boolean tableExists(String schema, String table) {
        lock.lock();
        try {
            return tableExists(getConnection(), schema, table);
        } catch (SQLException e) {
            throw StorageHandle.<RuntimeException>rethrow(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Records the storage's version, the version its tables have now. A lower version than the
     * recorded one (a storage that registers the version it creates while its migrations have
     * moved it on) leaves the record as it is.
     */
    public void setVersion(final String storageName, final int version) {
        execute(new DatabaseTask(true) {
            protected void run() throws SQLException {
                int recorded = readVersion(this, storageName);
                if (recorded < 0) {
                    PreparedStatement insert = prepareStatement("insert into " + SCHEMA + "." + VERSION_TABLE
                        + " (storageName, version) values (?, ?)");
                    insert.setString(1, storageName);
                    insert.setInt(2, version);
                    insert.executeUpdate();
                } else if (recorded < version) {
                    PreparedStatement update = prepareStatement("update " + SCHEMA + "." + VERSION_TABLE
                        + " set version = ? where storageName = ?");
                    update.setInt(1, version);
                    update.setString(2, storageName);
                    update.executeUpdate();
                }
            }
        });
    }

    /** The recorded version of the storage, 0 when none is recorded. */
    public int getVersion(final String storageName) {
        final int[] version = new int[1];
        execute(new DatabaseTask(false) {
            protected void run() throws SQLException {
                version[0] = Math.max(0, readVersion(this, storageName));
            }
        });
        return version[0];
    }

    /** -1 when no version is recorded. */
    private static int readVersion(DatabaseTask task, String storageName) throws SQLException {
        PreparedStatement select = task.prepareStatement("select version from " + SCHEMA + "." + VERSION_TABLE
            + " where storageName = ?");
        select.setString(1, storageName);
        ResultSet rows = select.executeQuery();
        return rows.next() ? rows.getInt(1) : -1;
    }

    private static boolean tableExists(Connection on, String schema, String table) throws SQLException {
        DatabaseMetaData metaData = on.getMetaData();
        ResultSet tables = metaData.getTables(null, null, null, new String[] { "TABLE" });
        try {
            while (tables.next()) {
                if (schema.equalsIgnoreCase(tables.getString("TABLE_SCHEM"))
                        && table.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } finally {
            tables.close();
        }
    }

    private static Connection getConnection() throws SQLException {
        Connection on = connection;
        if (on == null) {
            throw new SQLException("The storage database is not open");
        }
        return on;
    }

    // passes a checked exception on unchanged, undeclared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
