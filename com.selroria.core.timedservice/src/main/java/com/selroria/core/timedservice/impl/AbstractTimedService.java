/*
 * Base for timed services: start schedules the service's own run on a daemon Timer at fixed rate
 * with the set delay and period, or runs it once at once on the calling thread when period is
 * below zero. stop cancels that timer and then calls halt. Both hold the same lock, so a start and
 * a stop never interleave, and an atomic flag makes a start that overlaps another start return
 * without doing anything. DHT status changes are stored in status and routed to empty hooks that
 * subclasses override, with FAILED handled as a disconnect.
 */
package com.selroria.core.timedservice.impl;

import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTStatus;
import com.selroria.common.dht.DHTStatusSource;
import com.selroria.core.timedservice.HaltableTask;
import com.selroria.core.timedservice.TimedService;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public abstract class AbstractTimedService implements HaltableTask, TimedService{
	
	static final Logger logger = Logger.getLogger(AbstractTimedService.class);
	private final Object lock = new Object();
	private boolean started = false;
	private Timer timer;
	
	/**
	 * Set while a start is running, so a second concurrent start sees true and is skipped rather
	 * than waiting for the lock.
	 */
	private final AtomicBoolean starting = new AtomicBoolean(false);

	protected boolean isStarted() {
		return started;
	}
	
	protected String serviceId;	
	
	protected DHT dht;
	
	protected long delay;
	protected long period;
	
	protected volatile DHTStatus status = DHTStatus.DISCONNECTED;
	
	public void start() {
		if(starting.compareAndSet(false, true)) {
			if(logger.isDebugEnabled())
				logger.debug("Starting "+getServiceId());
	
			try{
				synchronized(lock){ 
					try {
						// A period of 0 reaches scheduleAtFixedRate, which throws
						// IllegalArgumentException for a non-positive period; the catch below logs
						// it and started stays false.
						if(period>-1) {
					
							// A repeated start replaces the earlier timer, so the task is never
							// scheduled twice.
							if(timer!=null)timer.cancel();				
							timer = new Timer(true);
							if(logger.isDebugEnabled())
								logger.debug("Schedule "+getServiceId()+": "+delay+", "+period);
							timer.scheduleAtFixedRate(new ServiceTimerTask(this, this), delay, period);
							started = true;						
						} else {
							if(logger.isDebugEnabled())
								logger.debug("Fire "+getServiceId());
							new ServiceTimerTask(this, this).run();
							started = true;
						}
						
					}catch(Exception e) {
						logger.warn("Error", e);
					}
				} //end synch-block
			} finally {
				// Cleared in finally so that an error thrown past the catch can't leave every
				// later start skipped.
				starting.set(false);
			}
			if(logger.isDebugEnabled())
				logger.debug("Finished starting "+getServiceId());
		} else {
			if(logger.isDebugEnabled())
				logger.debug("Skipping starting "+getServiceId());
		}
	}

	public void stop() {
		if(logger.isDebugEnabled())
			logger.debug("Stopping "+getServiceId());
		synchronized(lock) {
			started = false;
			// A one-shot service has no timer to cancel, but halt is still called.
			if(period>-1) {
				if(timer!=null) {
					if(logger.isDebugEnabled())
						logger.debug("Cancell scheduled tasks for "+getServiceId());						
					timer.cancel();
				}
				timer=null;
			}
			halt();
		} //end synch-block
		if(logger.isDebugEnabled())
			logger.debug("Stopped "+getServiceId());
	}
	
	public void onStatusChanged(DHTStatusSource source, DHTStatus status) {
		this.status = status;
		switch(status) {
			case CONNECTING : onConnecting(); break;
			case CONNECTED : onConnected(); break;
			case DISCONNECTING : onDisconnecting(); break;
			case DISCONNECTED : onDisconnected(); break;
			case FAILED : onDisconnected(); break;
			default : break;
		}
	}

	public void halt() {}
	public void onConnecting(){}
	public void onConnected(){}
	public void onDisconnecting(){}
	public void onDisconnected(){}
	
	
	public void setDht(DHT dht) {
		this.dht = dht;
	}
		
	public long getDelay() {
		return delay;
	}

	public long getPeriod() {
		return period;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
