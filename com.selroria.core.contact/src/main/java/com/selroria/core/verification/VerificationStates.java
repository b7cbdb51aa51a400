/*
 * Status codes for verification entries; 10 to 30 match the status constants of
 * VerificationRecord, and 0 means unset.
 */
package com.selroria.core.verification;

public interface VerificationStates  
{
	public static final int UNSET = 0;
	public static final int STATE_INITIAL = 10;
	public static final int STATE_PENDING = 20;
	public static final int STATE_COMPLETE = 30;
	public static final int STATE_EXPIRED = 40;
}
