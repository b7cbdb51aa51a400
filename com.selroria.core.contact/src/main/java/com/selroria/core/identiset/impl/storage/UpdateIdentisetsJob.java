/*
 * Writes a batch of changed identity sets. For each one, it updates the label and serialized
 * attributes by id, then calls owner.saveIdentiset, which deletes and re-inserts that set's item
 * mappings. Passing this task as the context keeps the mapping statements on the same task as the
 * update.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.identiset.Identiset;

import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.Iterator;

import lombok.SneakyThrows;

class UpdateIdentisetsJob extends DatabaseTask {

	final IdentisetStorage owner;
	
	private final Collection identisets;
	
	UpdateIdentisetsJob( IdentisetStorage owner, boolean transactional, Collection identisets) {
		super( transactional);
		this.owner = owner;
		this.identisets = identisets;
	}

	@Override
	@SneakyThrows
    protected void run()
			{

		PreparedStatement statement = null;
		try {
			statement = prepareStatement("update selroriaBase.identiset set identisetLabel=?, attributes=? where id=?");

			for (Iterator iterator = identisets.iterator(); iterator.hasNext();) {
				Identiset identiset = (Identiset) iterator.next();
				int id = identiset.getId();
				// The check applies only when assertions are enabled. Otherwise a negative id
				// simply updates no row.
				assert (id >= 0);

				statement.setString(1, identiset.getLabel());
				statement.setString(2, identiset.getAttributes().toXml());
				statement.setInt(3, id);
				statement.execute();

				// The mappings are saved after each row update, so a failure part-way leaves
				// earlier sets fully written.
				owner.saveIdentiset(this, identiset);

			}

		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
