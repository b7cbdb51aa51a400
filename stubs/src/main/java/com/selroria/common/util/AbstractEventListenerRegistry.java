// Stand-in for the maker's listener helpers (com.selroria.common.util), written from its callers:
// the base of the storages and services that keep listeners and send them their changes through
// an AbstractEventListenerNotifier.
package com.selroria.common.util;

public abstract class AbstractEventListenerRegistry extends EventListenerRegistry {
}
