/*
 * Writes every dirty group to the database. For each group the DirtySet yields, it updates the
 * groop label by id and then rewrites that group's membership through a nested
 * GroupContactsUpdateTask. GroupStorage.flush reaches it through SqlGroupStorage.updateAll and
 * passes itself as the DirtySet.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.a.ContactGroup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

class GroupLabelUpdateTask extends DatabaseTask {
	final SqlGroupStorage storage;
	private final DirtySet source;
	
	GroupLabelUpdateTask(SqlGroupStorage storage, boolean transactional, DirtySet source) {
		super(transactional);
		this.storage = storage;
		this.source = source;
	}
	
	protected void run() throws SQLException {
		PreparedStatement statement = null;
		try {
			statement = this.prepareStatement("update selroriaBase.groop set groopLabel=? where id=?");
			// GroupStorage.getItems clears each dirty flag as it collects, so the set is read once
			// here; a second call would return nothing.
			Collection groups = this.source.getItems();
			Iterator iterator = groups.iterator();
			
			while( iterator.hasNext() ) {
				ContactGroup group = (ContactGroup)iterator.next();
				int id = group.getId();
				assert id >= 0;
				
				String label = group.getLabel();
				statement.setString( 1, label );
				statement.setInt( 2, id );
				statement.execute();
				this.storage.updateContacts( this, group );
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}
}
