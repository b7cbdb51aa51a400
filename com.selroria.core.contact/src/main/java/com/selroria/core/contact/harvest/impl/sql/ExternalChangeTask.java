/*
 * A PendingChangeTask labelled "External change", opened by reload; hasBlockingTask looks for this
 * type.
 */
package com.selroria.core.contact.harvest.impl.sql;

class ExternalChangeTask extends PendingChangeTask
{
	final SqlHarvestStorage storage;

	public ExternalChangeTask(SqlHarvestStorage storage)
	{
		super(storage, "External change");
		this.storage = storage;
	}
}
