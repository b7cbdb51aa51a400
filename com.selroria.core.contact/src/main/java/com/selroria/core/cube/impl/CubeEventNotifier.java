/*
 * Adapts the generic listener notifier to CubeChangeListener: notify casts each listener and
 * passes it the owner's localLocation and localDevice as they are at that moment.
 */
package com.selroria.core.cube.impl;

import com.selroria.common.util.AbstractEventListenerNotifier;
import com.selroria.core.cube.CubeChangeListener;

class CubeEventNotifier extends AbstractEventListenerNotifier
{
	final ComMeansService owner;

	CubeEventNotifier(ComMeansService owner)
	{
		this.owner = owner;
	}

	public void dispatch(CubeChangeListener listener)
	{
		listener.onLocationDispositionChanged(this.owner.localLocation, this.owner.localDevice);
	}

	public void notify(Object listener)
	{
		dispatch((CubeChangeListener) listener);
	}
}
