/*
 * Holds a change list and a source label; the list is kept by reference, not copied.
 */
package com.selroria.core.keyset.impl.jdbc;

import com.selroria.core.keyset.ChangeSet;

import java.util.ArrayList;
import java.util.Collection;

class ChangeSetImpl implements ChangeSet {

    private final ArrayList changes;
    private final String name;

    public ChangeSetImpl(ArrayList changes, String name) {
        this.changes = changes;
        this.name = name;
    }

    /**
     * Elements are PendingChange objects in the order the registry queued them.
     */
    public Collection getChanges() {
        return changes;
    }

    public String getName() {
        return name;
    }
}
