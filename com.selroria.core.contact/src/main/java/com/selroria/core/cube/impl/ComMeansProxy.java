/*
 * Wraps an IComMeans so that every accepted write is reported to the owning ComMeansStorage.
 * Getters forward to the delegate and fall back to -1 or an empty string when it is null. Setters
 * forward only while exists() holds and then fire CHANGED; otherwise they log an error. Removal
 * takes two steps: setDelegate(null) flags the proxy and fires REMOVED, and setDeleted later drops
 * the delegate and clears the flag.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.IComMeansInternal;
import com.selroria.core.cube.storage.ComMeansStorage;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

public class ComMeansProxy implements IComMeansInternal
{
	private static final long serialVersionUID = -196530352546576361L;
	private static final Logger logger = Logger.getLogger(ComMeansProxy.class);
	private IComMeans myDelegate;
	private boolean myIsBeingRemoved;
	private final ComMeansStorage myStorage;
	/**
	 * Only read and written through isDirty and setDirty; none of the setters here change it.
	 */
	private boolean dirty = false;

	public ComMeansProxy(ComMeansStorage storage, IComMeans ism,
			boolean notifyCreated)
	{
		this.myDelegate = ism;
		this.myStorage = storage;
		// Storage is assigned before this point because fireCreated sends the ADDED event through
		// it.
		if (notifyCreated)
			this.fireCreated();
	}

	/**
	 * A null argument keeps the old delegate. It sets the removal flag and fires REMOVED, so
	 * exists() turns false while getDelegate() still returns the old object.
	 */
	public void setDelegate(IComMeans ism)
	{
		if (ism == null)
		{
			fireDeleted();
			return;
		}
		
		IComMeans oldDelegate = myDelegate;
		myDelegate = ism;

		// CHANGED fires only when equals says the new delegate differs. If the old one was null,
		// equals(null) is false under its contract, so CHANGED fires.
		if (!this.myDelegate.equals(oldDelegate))
		{
			fireUpdated();
		}
	}

	public IComMeans getDelegate()
	{
		return myDelegate;
	}

	/**
	 * False after setDeleted, and also between setDelegate(null) and setDeleted while the old
	 * delegate is still held.
	 */
	public boolean exists()
	{
		if (myDelegate == null)
			return false;
		return !myIsBeingRemoved;
	}

	public int getId()
	{
		// During removal the getters still read the old delegate; -1 appears only once setDeleted
		// has cleared it.
		if (myDelegate == null)
			return -1;
		return myDelegate.getId();
	}
	
	public void setId(int id)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		// The delegate is changed in place, and CHANGED fires after every accepted write, even
		// when the value is unchanged.
		this.myDelegate.setId(id);
		fireUpdated();
	}

	public String getIdentity()
	{
		// An absent delegate gives an empty string, but a null identity held by a present delegate
		// is passed through as null.
		if (myDelegate == null)
			return "";
		return myDelegate.getIdentity();
	}
	
	public void setIdentity(String identity)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.myDelegate.setIdentity(identity);
		fireUpdated();
	}

	public int getDeviceId()
	{
		if (myDelegate == null)
			return -1;
		return myDelegate.getDeviceId();
	}
	
	public void setDeviceId(int deviceId)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.myDelegate.setDeviceId(deviceId);
		fireUpdated();
	}

	public int getChannel()
	{
		if (myDelegate == null)
			return -1;
		return myDelegate.getChannel();
	}
	
	public void setChannel(int channel)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.myDelegate.setChannel(channel);
		fireUpdated();
	}

	public int getPriority()
	{
		if (myDelegate == null)
			return -1;
		return myDelegate.getPriority();
	}
	
	public void setPriority(int i)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.myDelegate.setPriority(i);
		fireUpdated();
	}

	public int getFacetId()
	{
		if (myDelegate == null)
			return -1;
		return myDelegate.getFacetId();
	}
	
	public void setFacetId(int facetId)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		this.myDelegate.setFacetId(facetId);
		fireUpdated();
	}
	
	

	public void setDeleted()
	{
		// Leaves the proxy with no delegate and no removal flag and fires no event; exists() stays
		// false through the null check.
		myDelegate = null;
		myIsBeingRemoved = false;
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
	 * The flag is set before firing, so listeners handling REMOVED already see exists() as false.
	 */
	private void fireDeleted()
	{
		myIsBeingRemoved = true;
		fireChange(ChangeType.REMOVED);
	}

	private void fireChange(ChangeType type)
	{
		// The proxy itself is passed, not the delegate, so listeners receive the same object
		// across delegate swaps.
		this.myStorage.fireChange(this, type);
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
