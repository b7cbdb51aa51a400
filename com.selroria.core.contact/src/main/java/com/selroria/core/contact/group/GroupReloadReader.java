/*
 * Receives group rows during GroupStorage.reload and builds the new map keyed by normalized label.
 * For a label that was already known it keeps the old map's handle and gives it the fresh data, so
 * the same handle object carries over.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.contact.a.a.DefaultGroup;
import com.selroria.core.contact.a.a.GroupHandle;

import java.util.LinkedHashMap;

class GroupReloadReader implements MetricsSink {
    final GroupStorage storage;
    private final LinkedHashMap oldGroups;
    private final LinkedHashMap newGroups;

    GroupReloadReader( GroupStorage storage, LinkedHashMap oldGroups, LinkedHashMap newGroups ) {
        this.storage = storage;
        this.oldGroups = oldGroups;
        this.newGroups = newGroups;
    }

    public void readRow( DefaultGroup group ) {
        String key = GroupStorage.normalizeKey( group.getLabel() );
        GroupHandle existing;
        if ( this.oldGroups == null ) {
            existing = null;
        } else {
            existing = (GroupHandle)this.oldGroups.get( key );
        }

        GroupHandle handle;
        // The third argument is true only when reloading over an earlier map; on the first load it
        // is false.
        if ( existing == null ) {
            handle = new GroupHandle( this.storage, group, this.oldGroups != null );
        } else {
            handle = existing;
            existing.setGroup( group );
        }

        // Labels that differ only in case share a key. Example: rows Work and WORK both map to
        // work, and the second row's entry replaces the first.
        this.newGroups.put( key, handle );
    }

    public void accept( Object row ) {
        this.readRow( (DefaultGroup)row );
    }
}
