/*
 * Carries one changed MemberGroup to cube listeners. notify(Object) casts each object it receives
 * to CubeEventListener, and each listener's onGroupChanged gets the group captured at
 * construction.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.MemberGroup;

class ComMetricsChangeNotifier extends AbstractEventListenerNotifier 
{
    final DispositionStorage2 owner;
	private final MemberGroup changedGroup;

	ComMetricsChangeNotifier( DispositionStorage2 owner, MemberGroup changedGroup)
	{
	    super();
	    this.owner  = owner;
		this.changedGroup  = changedGroup;
	}

	public void notifyListener (CubeEventListener l)
	{
		l.onGroupChanged(changedGroup);
	}

    public void notify(Object o)
    {
        notifyListener((CubeEventListener)o);
    }
}
