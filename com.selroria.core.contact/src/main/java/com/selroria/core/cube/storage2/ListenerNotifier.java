/*
 * When notify is handed a listener object, it casts it and calls onGroupChanged with the group
 * fixed at construction, so one instance carries one event.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.MemberGroup;

class ListenerNotifier extends AbstractEventListenerNotifier
{
    final ComPriorityStorageImpl owner;
    /**
     * Every listener notified through this instance receives this same group.
     */
    private final MemberGroup target;

    ListenerNotifier(ComPriorityStorageImpl owner, MemberGroup target)
    {
        this.owner = owner;
        this.target = target;
    }

    public void notifyListener(CubeEventListener listener)
    {
        listener.onGroupChanged(target);
    }

    public void notify(Object o)
    {
        // Every registered listener must be a CubeEventListener, or this cast throws
        // ClassCastException.
        notifyListener((CubeEventListener)o);
    }
}
