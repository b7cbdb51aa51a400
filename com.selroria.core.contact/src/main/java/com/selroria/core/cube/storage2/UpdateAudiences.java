/*
 * Writes every audience in a DirtySet back to the audience table with one reused prepared update,
 * matched by id. After each row it calls store.saveAudienceContacts with this task, so that
 * audience's links are rewritten right after its row, within the same task.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.Audience;
import java.sql.PreparedStatement;
import java.util.Collection;
import lombok.SneakyThrows;

/**
 * Writer of updated entries of an existing <code>audience</code> table.
 */
class UpdateAudiences extends DatabaseTask {

	final AudienceStorage store;

	private final DirtySet audiences;

	UpdateAudiences( AudienceStorage store, boolean transactional,
			DirtySet audiences) {
		super( transactional);

		this.store = store;
		this.audiences = audiences;
	}

	@SneakyThrows
	@Override
	protected void run() {
		// SQL queries and result fetching ..
		PreparedStatement statement = null;

		try {
			// create prepared statement ..
			statement = prepareStatement( "update selroriaBase.audience set audienceLabel=?, "
					+ "entityName=?, contactDetailItemId=?, "
					+ "receivesIdentisets=?, receivesMessages=?, receivesChats=?, "
					+ "defaultInvitation=? where id=?");

			// for each audience entity ..
			for( Audience audnc : (Collection<Audience>) audiences.getItems()) {

				int id = audnc.getId();
				// Only audiences that are already stored belong here; the assert, checked only
				// when assertions are on, requires a non-negative id.
				assert id >= 0;

				// fill-in statement parameters ..
				statement.setString( 1, audnc.getLabel());
				statement.setString( 2, audnc.getEntityName());
				statement.setInt( 3, audnc.getContactDetailItemId());
				// Booleans are stored as ints, true as 1 and false as 0; isSearchable, isVisible
				// and isHidden fill the receivesIdentisets, receivesMessages and receivesChats
				// columns in that order.
				statement.setInt( 4, audnc.isSearchable() ? 1 : 0);
				statement.setInt( 5, audnc.isVisible() ? 1 : 0);
				statement.setInt( 6, audnc.isHidden() ? 1 : 0);
				statement.setString( 7, audnc.getDescription());
				statement.setInt( 8, id);

				// perform update ..
				statement.execute();

				// update links ..
				store.saveAudienceContacts( this, audnc);

			} // for( audiences ..

		} finally {
			try {
				statement.close();
			} catch( Exception e) {
			}
		}
	}
}
