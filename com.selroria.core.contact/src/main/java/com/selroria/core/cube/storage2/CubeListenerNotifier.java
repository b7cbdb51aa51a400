/*
 * Delivers one MemberGroup change for UbietyStorage2: notify(Object) casts each listener to
 * CubeEventListener and calls onGroupChanged with the group fixed at construction, so every
 * listener sees the same object.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.MemberGroup;

class CubeListenerNotifier extends AbstractEventListenerNotifier
{
    final UbietyStorage2 owner;
    private final MemberGroup target;
    
    CubeListenerNotifier(UbietyStorage2 owner,MemberGroup t)
    {
        super();
        this.owner = owner;
        target = t;
    }
    
    public void notifyListener(CubeEventListener listener)
    {
        listener.onGroupChanged(target);
    }
    
    /**
     * An argument that is not a CubeEventListener fails the cast with ClassCastException.
     */
    public void notify(Object listener)
    {
        notifyListener((CubeEventListener)listener);
    }
}
