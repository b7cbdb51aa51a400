// Stand-in for the maker's listener helpers (com.selroria.common.util), written from its callers:
// a list of listeners that a notifier visits, one listener after the other, in the order they
// were added.
package com.selroria.common.util;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class EventListenerRegistry {

    private static final Logger logger = Logger.getLogger(EventListenerRegistry.class);

    private final List listeners = new CopyOnWriteArrayList();

    /** Adds the listener once; adding it again has no effect. */
    public void addListener(Object listener) {
        ((CopyOnWriteArrayList) listeners).addIfAbsent(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Hands every registered listener to the notifier, on the calling thread. A listener added or
     * removed meanwhile counts from the next notification on; a listener that throws is logged and
     * the others are still notified.
     */
    public void notifyListeners(AbstractEventListenerNotifier notifier) {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            Object listener = it.next();
            try {
                notifier.notify(listener);
            } catch (RuntimeException e) {
                logger.error("Listener " + listener + " failed", e);
            }
        }
    }
}
