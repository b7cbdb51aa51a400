package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.impl.IdentisetImpl;
import com.selroria.core.model.IContactDetailItem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import lombok.SneakyThrows;

/**
 * Mediates between the database backend for identity objects and the live object
 * model represented by {@link com.selroria.core.identiset.impl.IdentisetProxy} and
 * {@link IdentisetImpl} objects. This class is only responsible for communication
 * between the live object model and the database backend.
 * 
 */
public class IdentisetStorage extends StorageHandle implements StorageBackend {

	public IdentisetStorage( String label) {
            super(label);
        }

        public IdentisetStorage()
        {
		
	}

	/**
	 * Adds the identity set to the database and rewrites the
	 * <code>identityset.id</code> property to the assigned key value.
	 * 
	 */
	public void insertIdentiset(IdentisetImpl anIdentisetImpl) {

		// Submitted as a write task; the set's id is assigned when the job performs the insert.
		execute( new InsertIdentisetJob( this, true, anIdentisetImpl));
	}

	/**
	 * Writes the changed identity sets of the dirty set to the database.
	 * 
	 */
	public void updateAll(DirtySet aDirtySet) {

		Collection identisets = aDirtySet.getItems();
		// Nothing is submitted for a null or empty dirty set.
		if (identisets == null || identisets.isEmpty()) {
			return;
		}

		execute( new UpdateIdentisetsJob( this, true, identisets));
	}

	/**
	 * Saves associations between an Identity and a set of
	 * {@link IContactDetailItem} objects.
	 * <p>
	 * Associations are saved in the mapping table
	 * <code>selroriaBase.identiset_identisetContactItem</code>, replacing the
	 * previously saved associations of the identity set.
	 * </p>
	 * 
	 */
	@SneakyThrows
	void saveIdentiset(DatabaseTask context, Identiset identiset) {

		int identisetId = identiset.getId();

		int itemId = -1;

		// DELETE THE OLD, INSERT THE NEW
		PreparedStatement deleteStatement = null;
		PreparedStatement selectItem = null;
		PreparedStatement insertMapping = null;
		PreparedStatement insertItem = null;
		PreparedStatement identityQuery = null;

		try {
			// All previous mappings are removed first, so the loop writes the complete current
			// item list rather than a difference.
			deleteStatement = context.prepareStatement("delete from selroriaBase.identiset_identisetContactItem where identiset_id=?");
			deleteStatement.setInt(1, identisetId);
			deleteStatement.execute();

			selectItem = context.prepareStatement("select id from selroriaBase.identisetContactItem where item=?");

			insertMapping = context.prepareStatement("insert into selroriaBase.identiset_identisetContactItem values (?,?)");

			insertItem = context.prepareStatement("insert into selroriaBase.identisetContactItem values (DEFAULT, ?)");

			identityQuery = context.prepareStatement("select IDENTITY_VAL_LOCAL() from selroriaBase.identisetContactItem");

			// Null items are skipped and get no mapping.
			for (Iterator iterator = identiset.getItems().iterator(); iterator.hasNext();) {

				IContactDetailItem item = (IContactDetailItem) iterator.next();
				if (item == null) {
					continue;
				}

				// Starts as the detail item's own id and is replaced by the identisetContactItem
				// row id, which is what the mapping stores. Example: if detail item 42 sits in row
				// 7, the mapping holds this set's id and 7.
				itemId = item.getId();

				ResultSet rs = null;
				try {
					// See if the identity set item already exists.
					selectItem.setInt(1, itemId);
					rs = selectItem.executeQuery();
					if (rs.next()) {
						itemId = rs.getInt("id");
					}
					else {
						// Insert a new item
						insertItem.setInt(1, itemId);
						insertItem.execute();

						// The generated key of the row just inserted becomes the mapping target.
						rs.close();
						rs = identityQuery.executeQuery();
						rs.next();
						itemId = rs.getInt(1);
					}

				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (Exception e) {
						}
					}
				}

				insertMapping.setInt(1, identisetId);
				insertMapping.setInt(2, itemId);
				insertMapping.execute();

			}

		}

		finally {
			// Each close is tried on its own and its failure swallowed, so every statement still
			// gets a close attempt.
			if (identityQuery != null) {
				try {
					identityQuery.close();
				} catch (Exception e) {
				}
			}

			if (insertItem != null) {
				try {
					insertItem.close();
				} catch (Exception e) {
				}
			}

			if (insertMapping != null) {
				try {
					insertMapping.close();
				} catch (Exception e) {
				}
			}

			if (selectItem != null) {
				try {
					selectItem.close();
				} catch (Exception e) {
				}
			}

			if (deleteStatement != null) {
				try {
					deleteStatement.close();
				} catch (Exception e) {
				}
			}

		}

	}

	/**
	 * Loads instances of {@link IdentisetImpl} once for each identity set.
	 * <p>
	 * Loads identity sets from the database as raw item objects.
	 * </p>
	 * <p>
	 * <em>Caution:</em> Items must already be loaded so that they can be
	 * retrieved by their ids;
	 * </p>
	 */
	public void loadAll(MetricsSink collector) {

		SelfContact selfContact = ContactHelper.getSelfContact();

		execute( new LoadIdentisetsJob( this, false, selfContact, collector));
	}

	/**
	 * The set is filled by a ReadIdentisetJob run through execute, unlike the submitted jobs in
	 * this class.
	 */
	IdentisetImpl readIdentiset(SelfContact selfContact, ResultSet results) {
		IdentisetImpl identiset = new IdentisetImpl();
		execute( new ReadIdentisetJob( this, false, identiset, results, selfContact));
		return identiset;
	}

	/**
	 * The identiset tables are created with the contact schema (ContactStorage), which also
	 * records this storage's version; they must exist before identisets are loaded.
	 */
	public void createTables() throws SQLException {
		if (!tableExists("selroriaBase", "identiset")) {
			throw new SQLException("The identiset tables are missing: ContactStorage creates them");
		}
	}

	public void clearCache() {
		// ignore it.
	}

	/**
	 * @see com.selroria.common.storage.backend.StorageBackend#remove(int)
	 */
	public void remove(int id) {

		// Deletes the set row and its mappings; identisetContactItem rows are kept.
		execute( new DeleteIdentisetJob( this, true, id));
	}

	/**
	 * @see com.selroria.common.storage.backend.StorageBackend#loadById(int, com.selroria.common.storage.backend.MetricsSink)
	 */
	public void loadById(int id, MetricsSink collector) {
	}

	/**
	 * The object must be an IdentisetImpl, or the cast throws ClassCastException.
	 */
	public void insert(Object identiset) {
		insertIdentiset((IdentisetImpl) identiset);
	}
}
