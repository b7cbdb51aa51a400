// Stand-in for the maker's listener helpers (com.selroria.common.util), written from its callers:
// one event, delivered by notify(listener) to each listener of an EventListenerRegistry.
package com.selroria.common.util;

public abstract class AbstractEventListenerNotifier {

    /** Delivers this notifier's event to one listener. */
    public abstract void notify(Object listener);
}
