/*
 * Plain holder for the fields of one verification row, with no storage access or change events;
 * VerificationElement wraps it and publishes changes, and the query classes fill it from the
 * database or write it there.
 */
package com.selroria.core.verification.impl;

import com.selroria.core.verification.VerificationRecord;

public class VerificationData implements VerificationRecord
{
	private boolean dirty = false;
	private String certificate;
	private String token;
	private int status;
	/**
	 * Stays -1 until setRecordId or setId assigns the database id, for example after an insert.
	 */
	private int id = -1;

	public VerificationData()
	{
	}
	
	public VerificationData(String certificate, String token)
	{
		this.certificate = certificate;
		this.token = token;
	}

	public int getId() {
		return id;
	}

	public void setRecordId(int id) {
		this.id = id;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(int i) {
		
		setRecordId(i);
	}
  
    
}
