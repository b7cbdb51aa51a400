/*
 * Passes the same change set to each KeysetListener it is asked to notify.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.keyset.KeysetListener;

class ChangeNotifier extends AbstractEventListenerNotifier {
    final JdbcKeysetRegistry owner;

    private final ChangeSetImpl change;


    ChangeNotifier(JdbcKeysetRegistry owner, ChangeSetImpl change) {
        this.owner = owner;
        this.change = change;
    }

    public void dispatch(KeysetListener listener) {
        listener.onChange(change);
    }

    /**
     * Listeners of any other type fail here with a ClassCastException.
     */
    public void notify(Object listener) {
        dispatch((KeysetListener) listener);
    }
}
