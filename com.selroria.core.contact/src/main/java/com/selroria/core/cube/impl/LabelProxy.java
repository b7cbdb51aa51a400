package com.selroria.core.cube.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.LocationRef;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

/**
 * Proxy over a Location, reporting each change to a LocationStorage. Once it has no delegate,
 * reads fall back and writes are refused.
 */
@SuppressWarnings("serial")
public class LabelProxy implements LocationRef
{
	private static final Logger logger = Logger.getLogger(LabelProxy.class);
	private com.selroria.core.cube.Location delegate;
	private boolean myIsBeingRemoved;
	private final com.selroria.core.cube.storage.LocationStorage storage;
	private boolean dirty = false;

	public LabelProxy(com.selroria.core.cube.storage.LocationStorage storage, com.selroria.core.cube.Location delegate,
			boolean notifyCreated)
	{
		this.delegate = delegate;
		this.storage = storage;
		if (notifyCreated)
			this.fireCreated();
	}

	/**
	 * Null keeps the old delegate but marks it as being removed and fires REMOVED, so exists()
	 * becomes false.
	 */
	public void setDelegate(com.selroria.core.cube.Location delegate)
	{
		if (delegate == null)
		{
			fireDeleted();
			return;
		}
		
		com.selroria.core.cube.Location oldDelegate = this.delegate;
		this.delegate = delegate;

		// No event when the new delegate equals the old one. A previously null delegate always
		// yields CHANGED.
		if (!this.delegate.equals(oldDelegate))
		{
			fireUpdated();
		}
	}

	public com.selroria.core.cube.Location getDelegate()
	{
		return this.delegate;
	}

	public boolean exists()
	{
		if (this.delegate == null)
			return false;
		return !this.myIsBeingRemoved;
	}
	
	public int getId()
	{
		if (this.delegate == null)
			return -1;
		return this.delegate.getId();
	}
	
	public void setId(int id)
	{
		// After removal the id is left unchanged and no CHANGED fires; only an error is logged.
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.delegate.setId(id);
		
		fireUpdated();
	}
	
	/**
	 * Unlike the other proxies, this returns null rather than "" without a delegate, so callers
	 * must handle null.
	 */
	public String getLabel()
	{
		if (this.delegate == null)
			return null;
		return this.delegate.getLabel();
	}
	
	public void setLabel(String label)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.delegate.setLabel(label);
		
		fireUpdated();
	}

	/**
	 * Clears delegate and flag together; exists() then stays false because the delegate is null.
	 */
	public void setDeleted()
	{
		this.delegate = null;
		this.myIsBeingRemoved = false;
	}

	private void fireCreated()
	{
		fireChange(ChangeType.ADDED);
	}

	private void fireUpdated()
	{
		fireChange(ChangeType.CHANGED);
	}

	/**
	 * The flag is set before the event, so exists() reads false during REMOVED handling.
	 */
	private void fireDeleted()
	{
		this.myIsBeingRemoved = true;
		fireChange(ChangeType.REMOVED);
	}

	private void fireChange(ChangeType type)
	{
		this.storage.fireChange(this, type);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
}
