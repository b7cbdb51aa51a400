package com.selroria.core.pending;

import com.selroria.core.identity.model.IdentityGroup;

import java.util.EventListener;

/**
 *
 * Listener to implement in order of being informed about changes on the pending identities
 * 
 */
public interface PendingIdentityListener extends EventListener {
	/**
     * called when the pending identities change
     * 
     * @param igEvent the change event
     * 
     */
    public void pendingIdentityChanged( IdentityGroup igEvent );

}
