/*
 * Database task that removes the Ubiety row with the given id. No matching row means nothing is
 * deleted.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import lombok.SneakyThrows;

import java.sql.PreparedStatement;

class UbietyDeleteTask extends DatabaseTask
{
    final UbietyStorage owner;

    private final int id;

	UbietyDeleteTask( UbietyStorage owner, boolean transactional , int id)
	{
		super(transactional);
	    this.owner  = owner;
		this.id  = id;
	}

	/**
	 * SneakyThrows lets run() throw the checked SQLException without declaring it.
	 */
	@SneakyThrows
	protected void run()
	{
		PreparedStatement ps =  null;
		try
		{
			ps  = prepareStatement("delete from selroriaBase.Ubiety where id=?");
			ps.setInt(1, id);
			ps.execute();
		} finally
		{
			// Close errors are dropped so they cannot hide a failure of the delete.
			if (ps   != null)
				try {
					ps.close();
				} catch (Exception e) 
				{
					
				}
		}
	}
}
