/*
 * Carries one changed MemberGroup to cube listeners. The generic notify(Object) entry casts its
 * argument to CubeEventListener and calls onGroupChanged, so every listener reached gets the same
 * group fixed at construction.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.MemberGroup;

class AudienceChangeNotifier extends AbstractEventListenerNotifier 
{
    final CubeStorage owner;
	private final MemberGroup changedGroup;

	AudienceChangeNotifier( CubeStorage owner, MemberGroup changedGroup)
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
