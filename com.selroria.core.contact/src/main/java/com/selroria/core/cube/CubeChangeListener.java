/*
 * Event listener that receives a location together with its changed disposition.
 */
package com.selroria.core.cube;

import java.util.EventListener;

public interface CubeChangeListener extends EventListener
{
    public void onLocationDispositionChanged(Location loc, Disposition disp);
}
