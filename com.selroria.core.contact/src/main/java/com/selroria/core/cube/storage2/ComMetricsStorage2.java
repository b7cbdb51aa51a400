package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.cube.impl.ComMeansDataImpl;

import java.sql.SQLException;

/**
 * Manages the ComMetrics table. Inserts, updates, deletes and table creation run as writing tasks,
 * loading as a reading one.
 */
public class ComMetricsStorage2 extends StorageHandle implements StorageBackend
{
    private static final int VERSION = 1;

    public ComMetricsStorage2(String name)
    {
        super(name);
    }

    public ComMetricsStorage2()
    {
    }

    /**
     * The generated id is written into the metrics when ComMetricsInserter runs.
     */
    public void insert(Object metrics) throws SQLException
    {
        // Anything that is not a ComMeansDataImpl fails with ClassCastException.
        execute(new ComMetricsInserter(this, true, (ComMeansDataImpl) metrics));
    }

    public void updateAll(DirtySet metrics) throws SQLException
    {
        execute(new ComMetricsUpdater(this, true, metrics));
    }

    public void loadAll(MetricsSink consumer) throws SQLException
    {
        execute(new LoadMetrics(this, false, consumer));
    }

    /**
     * Passes on only the row with the given id.
     */
    public void loadById(final int id, final MetricsSink consumer) throws SQLException
    {
        loadAll(new MetricsSink()
        {
            public void accept(Object metrics)
            {
                if (((ComMeansDataImpl) metrics).getId() == id)
                    consumer.accept(metrics);
            }
        });
    }

    /**
     * The location, device and contactDetailItem tables must exist first, because the new table
     * declares foreign keys to them. The table is created only when absent, but the version is
     * recorded on every call.
     */
    public void createTables() throws SQLException
    {
        if (!tableExists("selroriaBase", "ComMetrics"))
            execute(new CreateComMetricsTable(this, true));
        setVersion("ComMetricsStorage", VERSION);
    }

    public void remove(int id) throws SQLException
    {
        execute(new ComMetricsDeleteTask(this, true, id));
    }
}
