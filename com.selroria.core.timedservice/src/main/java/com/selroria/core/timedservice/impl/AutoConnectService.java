/*
 * Timed service that, on each tick while enabled, counts down ticks and asks the DHT to connect
 * when the count reaches zero and the status is DISCONNECTED or FAILED. The gap between attempts
 * starts at 1 tick. It doubles each time a requested connection ends in a disconnect, going 1, 2,
 * 4, 8, 16 and stopping there because 32 exceeds MAX_BACKOFF. It resets to 1 once a requested
 * connection succeeds.
 */
package com.selroria.core.timedservice.impl;

import com.selroria.common.certificate.CertificateNotAvailableException;
import com.selroria.common.dht.DHTStatus;

import org.apache.log4j.Logger;

public class AutoConnectService extends AbstractTimedService{
	
	private static final Logger logger = Logger.getLogger(AutoConnectService.class);
	
	public static final String SERVICE_ID = AutoConnectService.class.getName();

	private static final int MIN_BACKOFF = 1;
	private static final int MAX_BACKOFF = 20;
	
	private int backoff = MIN_BACKOFF;
	private int ticksUntilAttempt = backoff;
	
	private volatile boolean enabled = true;
	private volatile boolean connectRequested = false;
	
	public AutoConnectService() {
		setServiceId(SERVICE_ID);
	}
	
	@Override
	public void start() {
		// Re-enables on every start, so setEnabled(false) lasts only until the next start.
		setEnabled(true);
		super.start();
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	private boolean isEnabled() {
		return enabled;
	}
	
	public void run(){
		if(!isEnabled()){
			if(logger.isDebugEnabled())
				logger.debug("skip auto-connect");
			return;
		}
		boolean attempt;
		synchronized(this){
			// With backoff 4 the count reloads to 4 and then falls 3, 2, 1, 0, so every fourth
			// tick makes an attempt.
			ticksUntilAttempt--;
			attempt = ticksUntilAttempt<=0;
			if(attempt)
				ticksUntilAttempt = backoff;
		}
		if(attempt){
			if(status==DHTStatus.DISCONNECTED || status==DHTStatus.FAILED){
				try{
					// Set before connect so the status events this request causes are counted
					// toward the backoff.
					connectRequested = true;
					if(logger.isDebugEnabled())
						logger.debug("Attempt to connect...");
					dht.connect();
					if(logger.isDebugEnabled())
						logger.debug("connection requested.");
				}catch(CertificateNotAvailableException e){
					if(logger.isDebugEnabled())
						logger.debug("connection failed: "+e.getMessage());
				}
			}else{
				if(logger.isDebugEnabled())
					logger.debug("Skip connection: "+status);
			}
		}
	}
	
	@Override
	public void onConnected(){
		super.onConnected();
		if(connectRequested){
			connectRequested = false;
			synchronized(this){
				backoff = MIN_BACKOFF;
			}
		}
	}
	@Override
	public void onDisconnected(){
		super.onDisconnected();
		if(connectRequested){
			connectRequested = false;
			synchronized(this){
				// If the disconnect arrives right after an attempt with backoff 2, the count goes
				// from 2 to 4 and backoff becomes 4, so the next attempt is 4 ticks away. At 16
				// both steps are skipped.
				int nextBackoff = backoff*2;
				if(nextBackoff<=MAX_BACKOFF){
					//compensate by adding the number of ticks
					//we've missed:
					ticksUntilAttempt+=backoff;
					backoff = nextBackoff;
				}
			}
		}
	}
	
	
}
