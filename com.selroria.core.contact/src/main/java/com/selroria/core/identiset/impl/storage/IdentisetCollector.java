/*
 * Acts as a sink that turns each loaded IdentisetImpl into an IdentisetProxy and stores it in the
 * result map, keyed by label. An existing proxy with the same label is reused and given the new
 * instance. Otherwise a new proxy is created, and it announces itself as added only when an
 * existing map was supplied.
 */
package com.selroria.core.identiset.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.identiset.impl.IdentisetImpl;
import com.selroria.core.identiset.impl.IdentisetProxy;

import java.util.LinkedHashMap;

class IdentisetCollector implements MetricsSink {

	final IdentisetStorage2 owner;

	private final LinkedHashMap existing;

	private final LinkedHashMap result;

	IdentisetCollector( IdentisetStorage2 owner, LinkedHashMap existing, LinkedHashMap result) {
		this.owner = owner;
		this.existing = existing;
		this.result = result;
	}

	public void collect( IdentisetImpl identiset)
	{
		String label = identiset.getLabel();
		IdentisetProxy proxy;

		// A null existing map means there is nothing to reuse, so every proxy is created fresh.
		IdentisetProxy old = (existing == null) ? null : (IdentisetProxy) existing.get(label);

		if (old == null) {
			proxy = new IdentisetProxy(owner, identiset, existing != null);
		}
		else {
			proxy = old;
			proxy.setIdentiset(identiset);
		}

		// A later identiset with the same label replaces the earlier entry.
		result.put(label, proxy);
	}

	public void accept(Object identiset) {
		collect((IdentisetImpl) identiset);
	}

}
