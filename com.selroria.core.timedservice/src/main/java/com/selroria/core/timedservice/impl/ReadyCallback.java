/*
 * Receives the registry once it has finished loading its services.
 */
package com.selroria.core.timedservice.impl;

public interface ReadyCallback {
	public void onReady(ServiceRegistry registry);
}
