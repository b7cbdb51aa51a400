package com.selroria.core.identiset;

import java.util.EventListener;

/**
 * Listener for changes to the IdentisetStorage.
 * Developers should implement this interface to receive
 * updates to Identiset objects.
 */
public interface IdentisetListener extends EventListener {

    /**
     * Called when an identiset changes; the info carries its items and invitation text.
     */
    public abstract void onIdentisetChanged(IdentisetInfo info);
}
