/*
 * Rewrites a group's membership rows. It deletes every groop_contact row for the group id, then
 * inserts one row for each non-null contact the group holds now. GroupLabelUpdateTask reaches it
 * through SqlGroupStorage.updateContacts for each group it writes.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.model.Contact;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

class GroupContactsUpdateTask extends DatabaseTask {
	final SqlGroupStorage storage;
	private final int groupId;
	private final ContactGroup group;
	
	GroupContactsUpdateTask(SqlGroupStorage storage, boolean transactional, int groupId, ContactGroup group) {
		super(transactional);
		this.storage = storage;
		this.groupId = groupId;
		this.group = group;
	}
	
	protected void run() throws SQLException {
		PreparedStatement deleteStatement = null;
		PreparedStatement insertStatement = null;
		
		try {
			// Deleting first turns the write into a full replacement, so contacts taken out of the
			// group also lose their rows.
			deleteStatement = this.prepareStatement("delete from selroriaBase.groop_contact where groop_id=?");
			deleteStatement.setInt(1, this.groupId);
			deleteStatement.execute();
			if (deleteStatement != null) {
				try {
					deleteStatement.close();
				} catch (Exception e) {
					;
				}
			}
			
			insertStatement = this.prepareStatement("insert into selroriaBase.groop_contact values (?,?)");
			// The group id is bound once and only the contact id changes per execution. Example:
			// group 2 holding contacts 5 and 9 gives rows (2,5) and (2,9).
			insertStatement.setInt(1, this.groupId);
			Collection contacts = this.group.getAllContacts();
			Iterator iterator = contacts.iterator();
			
			while(iterator.hasNext()) {
				Contact contact = (Contact)iterator.next();
				if (contact != null) {
					insertStatement.setInt(2, contact.getId());
					insertStatement.execute();
				}
			}
		} finally {
			if (insertStatement != null) {
				try {
					insertStatement.close();
				} catch (Exception e) {
					;
				}
			}
			
			if (deleteStatement != null) {
				try {
					deleteStatement.close();
				} catch (Exception e) {
					;
				}
			}
		}
	}
}
