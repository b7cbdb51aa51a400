/*
 * Writes each audience that the DirtySet returns back to its row by id, reusing one prepared
 * statement. After each row it calls the owner's saveMembers with this task. Booleans are stored
 * as 1 or 0: searchable goes to receivesIdentisets, visible to receivesMessages, hidden to
 * receivesChats, and the description goes to defaultInvitation.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.Audience;

import java.sql.PreparedStatement;
import java.util.Iterator;

import lombok.SneakyThrows;

class UpdateAudienceTask extends DatabaseTask {

	final AudienceStore owner;

	private final DirtySet changedAudiences;

	UpdateAudienceTask(AudienceStore store, boolean transactional, DirtySet audiences) {
		super(transactional);
		this.owner = store;
		this.changedAudiences = audiences;
	}

	@SneakyThrows
	protected void run() {
		PreparedStatement update = null;
		try {
			update = prepareStatement("update selroriaBase.audience set audienceLabel=?, entityName=?, contactDetailItemId=?, receivesIdentisets=?, receivesMessages=?, receivesChats=?, defaultInvitation=? where id=?");
			// getItems is called once per run. The AudienceStorage version clears each flag as
			// it returns the audience.
			Iterator i = changedAudiences.getItems().iterator();
			while (i.hasNext()) {
				Audience audience = (Audience) i.next();
				int id = audience.getId();
				// A negative id means the audience has no row yet; it must have been inserted
				// before this update.
				assert (id >= 0);
				update.setString(1, audience.getLabel());
				update.setString(2, audience.getEntityName());
				update.setInt(3, audience.getContactDetailItemId());
				update.setInt(4, (audience.isSearchable() ? 1 : 0));
				update.setInt(5, (audience.isVisible() ? 1 : 0));
				update.setInt(6, (audience.isHidden() ? 1 : 0));
				update.setString(7, audience.getDescription());
				update.setInt(8, id);
				update.execute();
				// Members are saved right after the audience's own row, through this same task.
				owner.saveMembers(this, audience);
			}
		} finally {
			// Close errors are swallowed so they cannot replace an exception thrown from the loop.
			if (update != null)
				try {
					update.close();
				} catch (Exception e) {
				}
		}
	}

}
