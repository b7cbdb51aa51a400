/*
 * Fills one IdentisetImpl from the current row of a result set that the caller has already
 * positioned, reading its label, id and optional attributes XML. It then queries the mapping and
 * item tables with that id to get the stored item ids. Each id is resolved through the SelfContact
 * lookup, and only items that are found are added. Items must already be loaded, or their ids
 * resolve to nothing and are dropped.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.identiset.impl.IdentisetAttributes;
import com.selroria.core.identiset.impl.IdentisetImpl;
import com.selroria.core.model.IContactDetailItem;

import java.sql.ResultSet;
import java.sql.Statement;

import lombok.SneakyThrows;

class ReadIdentisetJob extends StatementTask {

	final IdentisetStorage owner;
	
	private final IdentisetImpl identiset;
	
	private final ResultSet resultSet;
	
	private final SelfContact itemLookup;
	
	ReadIdentisetJob( IdentisetStorage owner, boolean transactional, IdentisetImpl identiset, ResultSet resultSet, SelfContact itemLookup) {
		super( transactional);
		this.owner = owner;
		this.identiset = identiset;
		this.resultSet = resultSet;
		this.itemLookup = itemLookup;
	}

	@Override
	@SneakyThrows
    protected void execute(Statement statement) {

		identiset.setLabelValue(resultSet.getString("identisetLabel"));

		int id = resultSet.getInt("id");
		// The id must be read before the second query, which filters on it.
		identiset.setId(id);

		String attributesXml = resultSet.getString("attributes");
		// When the attributes column is null, the identiset keeps whatever attributes it was
		// created with.
		if (!StringUtil.isNull(attributesXml)) {
			identiset.setAttributes(IdentisetAttributes.parse(attributesXml));
		}

		// This joins the mapping rows to identisetContactItem so that it gets the stored item
		// column, not the mapping table's internal item key.
		ResultSet rs2 = statement
				.executeQuery(new StringBuilder()
						.append(
								"SELECT item FROM selroriaBase.identiset_identisetContactItem, selroriaBase.identisetContactItem where selroriaBase.identisetContactItem.id = selroriaBase.identiset_identisetContactItem.identisetContactItem_id and selroriaBase.identiset_identisetContactItem.identiset_id=")
						.append(id).toString());

		while (rs2.next()) {
			int itemId = rs2.getInt("item");
			IContactDetailItem item = itemLookup.getItemById(itemId);
			// Ids with no loaded item are skipped without any error.
			if (item != null) {
				identiset.addItem(item);
			}
		}

	}

}
