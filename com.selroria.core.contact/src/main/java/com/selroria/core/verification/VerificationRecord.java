/*
 * Contract for a stored verification entry: certificate, token, numeric status, database id and a
 * dirty flag.
 */
package com.selroria.core.verification;

public interface VerificationRecord  
{
	/**
	 * MAX_STATUS equals COMPLETE, the highest of the three status values here.
	 */
	public static final int MAX_STATUS = 30;
	public static final int INITIAL = 10;
	public static final int PENDING = 20;
	public static final int COMPLETE = 30;

	public String getCertificate();
	public void setCertificate(String certificate);
	
	public String getToken();
	public void setToken(String token);
	
	public int getStatus();
	public void setStatus(int s);

	public int getId();
	public void setId(int i);
	public boolean isDirty(); 
	public void setDirty(boolean v); 
	
}
