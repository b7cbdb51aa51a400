/*
 * Reads every row of selroriaBase.harvest, turns each row into a HarvestEntryData and hands it to
 * the sink one at a time, in result-set order, before the next row is read.
 */
package com.selroria.core.contact.harvest.impl.sql;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.contact.harvest.IHarvestEntry;
import com.selroria.core.contact.harvest.impl.HarvestEntryData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class LoadEntriesTask extends DatabaseTask
{
	final HarvestStorage storage;
	private final MetricsSink sink;

	LoadEntriesTask(HarvestStorage storage, boolean transactional, MetricsSink sink)
	{
		super(transactional);
		this.storage = storage;
		this.sink = sink;
	}

	protected void run()
	{
		PreparedStatement statement = null;
		ResultSet rs = null;

		try
		{
			statement = prepareStatement("SELECT * FROM selroriaBase.harvest ");
			
			rs = statement.executeQuery();
			
			while(rs.next())
			{
				HarvestEntry currentEntry = new HarvestEntryData();
				currentEntry.setId(rs.getInt("id"));
				currentEntry.setContactId(rs.getInt("contactId"));
				// trim removes the blank padding of the fixed-width CHAR column; a NULL column
				// makes trim throw NullPointerException, and a name with no matching constant
				// makes valueOf throw IllegalArgumentException.
				currentEntry.setHarvestType(IHarvestEntry.HarvestType.valueOf(rs.getString("harvestType").trim()));
				// The ignore end comes from the ignorePeriod column; JDBC getLong reads SQL NULL
				// as 0, which isIgnored treats as already past.
				currentEntry.setIgnoreUntil(rs.getLong("ignorePeriod"));
				currentEntry.setCustomData(rs.getString("customData"));
				
				sink.accept(currentEntry);
			}
		}
		catch (SQLException e)
		{
			// run declares no checked exception, so SQL errors are rethrown unchecked.
			throw new RuntimeException(e);
		}
		finally
		{
            // Close errors are swallowed so they cannot hide an exception already propagating.
            if ( rs != null )
            {
                try { rs.close(); } catch (Exception e) { }
            }
			if (statement != null)
			{
                try { statement.close(); } catch (Exception e) { }
			}
		}
	}
}
