/*
 * Wraps a VerificationData and reports every certificate, token or status edit to its
 * VerificationStorage as a change, so the storage can write it and notify listeners. Removal takes
 * two steps: setRecord(null) marks the element as being removed and publishes REMOVED, and once
 * the storage has delivered that batch it calls setDeleted, which drops the data. Once the element
 * no longer exists, its setters only log an error and return.
 */
package com.selroria.core.verification.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;
import com.selroria.core.verification.VerificationStorage;

import org.apache.log4j.Logger;

// Element in a verification list.
public class VerificationElement implements ManagedVerificationRecord
{
	private final static Logger logger = Logger.getLogger(VerificationElement.class);
	private VerificationData data;
	/**
	 * True between publishing REMOVED and setDeleted; during that window exists() reports false
	 * while the getters still read the data.
	 */
	private boolean myIsBeingRemoved;
	private final VerificationStorage storage;
	/**
	 * Separate from the wrapped data's own dirty flag; recordChange sets this one.
	 */
	private boolean dirty = false;

	/**
	 * When published is true, the constructor immediately sends a ADDED change to the storage.
	 */
	public VerificationElement(VerificationStorage st, VerificationData er, boolean published)
	{
		data = er;
		storage = st;
		if (published)
			notifyCreated();
	}

	public void setRecord(VerificationData er)
	{
		if (er == null)
			markRemoved();
		else
		{
			VerificationData old = data;
			data = er;
			// CHANGED goes out only if equals reports a difference from the previous data.
			if (!data.equals(old))
				notifyChanged();
		}
	}
	public VerificationData getRecord()
	{
		return (data);
	}

	public String getCertificate()
	{
		if(data == null)
			return null;
		return data.getCertificate();
	}

	public void setCertificate(String c)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		data.setCertificate(c);

		notifyChanged();
	}
	
	public String getToken()
	{
		if(data == null)
			return null;
		return data.getToken();
	}

	public void setToken(String t)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		data.setToken(t);
		

		notifyChanged();
	}	

	public int getStatus()
	{
		if(data == null)
			return -1;
		return data.getStatus();
	}

	public void setStatus(int s)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		data.setStatus(s);

		notifyChanged();
	}
	
	/**
	 * Returns 0 without data, while getStatus returns -1 in the same case.
	 */
	public int getId()
	{
		if(data == null)
			return 0;
		return data.getId();
	}

	/**
	 * Unlike the other setters, changing the id publishes no CHANGED.
	 */
	public void setId(int i)
	{
		if (!exists())
		{
			logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
			return;
		}
		data.setRecordId(i);
	}	

	public boolean exists()
	{
		if (data == null )
			return (false);
		return (!myIsBeingRemoved);
	}
	/**
	 * Called by the storage after listeners have received the REMOVED batch; with data null,
	 * exists() stays false and the getters return their empty values.
	 */
	public void setDeleted()
	{
		data = null;
		myIsBeingRemoved = false;
	}


	private void notifyCreated()
	{
		publish(ChangeType.ADDED );
	}
	private void notifyChanged()
	{
		publish(ChangeType.CHANGED);
	}
	private void markRemoved()
	{
		myIsBeingRemoved = true;
		publish(ChangeType.REMOVED);
	}

	private void publish(ChangeType action)
	{
		storage.recordChange(this, action);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
