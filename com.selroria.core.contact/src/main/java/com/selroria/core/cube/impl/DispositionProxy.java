/*
 * Wraps a Ubiety record and reports each accepted change to the owning UbietyStorage as ADDED,
 * CHANGED or REMOVED, with the proxy itself as the source. Reads forward to the delegate and use
 * -1 for ids and coordinates, and an empty string for text and icon name, when there is no
 * delegate. Writes require exists() and only log an error otherwise. setDelegate(null) flags
 * removal, and setDeleted afterwards clears both the delegate and the flag.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.CubeItem;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.cube.storage.UbietyStorage;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class DispositionProxy implements CubeItem
{
	private static final Logger logger = Logger.getLogger(DispositionProxy.class);
	private Ubiety delegate;
	private boolean myIsBeingRemoved;
	private final UbietyStorage storage;
	/**
	 * Only stored and returned here; the proxy's own writes leave it unchanged.
	 */
	private boolean dirty = false;

	public DispositionProxy(UbietyStorage storage, Ubiety delegate,
			boolean notifyCreated)
	{
		this.delegate = delegate;
		// Must be set before fireCreated, which sends the event through it.
		this.storage = storage;
		if (notifyCreated)
			this.fireCreated();
	}

	/**
	 * Null means removal: the delegate is kept, the flag is set and REMOVED fires.
	 */
	public void setDelegate(Ubiety delegate)
	{
		if (delegate == null)
		{
			fireDeleted();
			return;
		}
		
		Ubiety oldDelegate = this.delegate;
		this.delegate = delegate;

		// Replacing an equal delegate fires nothing. Replacing a null one always fires CHANGED.
		if (!this.delegate.equals(oldDelegate))
		{
			fireUpdated();
		}
	}

	public Ubiety getDelegate()
	{
		return this.delegate;
	}

	public boolean exists()
	{
		// A null delegate (after setDeleted) and a set removal flag both make the element count as
		// absent.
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
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		// The delegate is changed in place before CHANGED fires, so listeners already read the new
		// value.
		this.delegate.setId(id);
		
		fireUpdated();
	}
	
	public int getX()
	{
		if (this.delegate == null)
			return -1;
		return this.delegate.getX();
	}
	
	public void setX(int x)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.delegate.setX(x);
		
		fireUpdated();
	}

	public int getY()
	{
		if (this.delegate == null)
			return -1;
		return this.delegate.getY();
	}
	
	public void setY(int y)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.delegate.setY(y);
		
		fireUpdated();
	}

	public String getText()
	{
		if (this.delegate == null)
			return "";
		return this.delegate.getText();
	}
	
	public void setText(String text)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.delegate.setText(text);
		
		fireUpdated();
	}

	public String getIconName()
	{
		// With no delegate the result is an empty string rather than null; otherwise the
		// delegate's value passes through unchanged.
		if (this.delegate == null)
			return "";
		return this.delegate.getIconName();
	}

	public void setDeleted()
	{
		// Fires no event and clears the flag, so from here on exists() is false only because the
		// delegate is null.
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
	 * Flag first, so exists() is already false inside REMOVED handlers.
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
