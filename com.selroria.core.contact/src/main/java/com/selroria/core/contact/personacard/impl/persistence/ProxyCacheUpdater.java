package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;
import com.selroria.core.contact.personacard.impl.PersonaCardProxy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the new proxy map from loaded cards and reuses an existing proxy when one has the same
 * id.
 */
class ProxyCacheUpdater 
implements MetricsSink {

		final SqlPersonaCardStorage registry;
    private final ConcurrentHashMap existingProxies;
    private final ConcurrentHashMap proxies;

    ProxyCacheUpdater(SqlPersonaCardStorage registry,
            ConcurrentHashMap existingProxies, ConcurrentHashMap proxies) {
        
        this.registry = registry;
        this.existingProxies = existingProxies;
        this.proxies = proxies;
    }

    public void update(PersonaCardImpl card) {
        int id = card.getId();
        // A null existingProxies map creates proxies silently. With a map, an unknown id fires
        // ADDED.
        PersonaCardProxy proxy = (existingProxies == null ? null :
            (PersonaCardProxy) existingProxies.get(new Integer(id)));
        
        if (proxy == null) {
        	// a card missing from the existing proxies is reported as created
        	proxy = new PersonaCardProxy(this.registry, card, existingProxies != null);
        } else {
            // the proxy's delegate is going to be replaced now
            proxy.replaceDelegate(card);
        }
        // The boxed key equals the new Integer(id) used for the lookup, so later loads find this
        // proxy.
        proxies.put(id, proxy);
    }

	
	public void accept(Object o) {
		update((PersonaCardImpl)o);
	}
}
