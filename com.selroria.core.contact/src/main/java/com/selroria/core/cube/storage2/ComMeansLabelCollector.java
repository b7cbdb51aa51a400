/*
 * Sink that rebuilds disposition entries during a load, keyed by label. Each incoming
 * DispositionImpl either updates the entry already held in items or gets a new DispositionEntry.
 * The result goes into out and into the owner's entries list.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.DispositionEntry;
import com.selroria.core.cube.impl.DispositionImpl;

import java.util.LinkedHashMap;

class ComMeansLabelCollector implements MetricsSink
{
    final DispositionStorage2 owner;

    private final LinkedHashMap items;
    private final LinkedHashMap out;

	ComMeansLabelCollector (DispositionStorage2 db, LinkedHashMap i, LinkedHashMap o)
	{
	    this.owner  = db;
		items  = i;
		out  = o;
	}

	public void add(DispositionImpl entry)
	{
		String label  = entry.getLabel();
		// When items is null, every row builds a new entry and passes false as the third
		// constructor argument. Otherwise an entry already known under this label is reused, so
		// references to it stay valid.
		DispositionEntry dispositionEntry  = items  == null ? null : (DispositionEntry)items .get(label);
		if (dispositionEntry   == null) {
			dispositionEntry  = new DispositionEntry(this.owner,entry,items  != null);
		} else {
			dispositionEntry. setElement(entry);
		}

		// A later row with the same label replaces the earlier one in out, but both rows are added
		// to entries.
		out .put(label, dispositionEntry);
		this.owner.entries.add(dispositionEntry);
	}

    public void accept(Object o)
    {
        add((DispositionImpl)o);
    }
}
