/*
 * Gathers loaded ComMeansImpl rows into a collection the caller supplies and later reads. The
 * untyped accept casts each object and appends it to that collection.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.cube.impl.ComMeansImpl;

import java.util.Collection;

class ComMeansCollector implements MetricsSink
{
    final ComMeansService owner;

    private final Collection to;

	ComMeansCollector( ComMeansService owner, Collection to)
	{
	    this.owner  = owner;
		this.to  = to;
	}

	public void add(ComMeansImpl comMeans) 
	{
		to.add(comMeans);
	}

    public void accept(Object o)
    {
        add((ComMeansImpl)o);
    }
}
