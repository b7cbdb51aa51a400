/*
 * Database task that deletes every ComMeans row carrying the given contactId. It can remove
 * several rows at once, and a contact with no rows is not an error.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;

class ComMeansDeleteByContactTask extends DatabaseTask
{
    final ComMeansDbStorage owner;

    private final int contactId;

	ComMeansDeleteByContactTask( ComMeansDbStorage owner, boolean transactional , int contactId)
	{
		super(transactional);
	    this.owner  = owner;
		this.contactId  = contactId;
	}

	/**
	 * SneakyThrows lets run() throw the checked SQLException from the statement without declaring
	 * it.
	 */
	@SneakyThrows
	protected void run()
	{
		PreparedStatement ps =  null;
		try
		{
			ps  = prepareStatement("delete from selroriaBase.ComMeans where contactId=?");
			ps.setInt(1, contactId);
			ps.execute();
		} finally
		{
			// A failure while closing is swallowed, so it cannot replace an exception from the
			// delete itself.
			if (ps   != null)
				try {
					ps.close();
				} catch (Exception e) 
				{
					
				}
		}
	}
}
