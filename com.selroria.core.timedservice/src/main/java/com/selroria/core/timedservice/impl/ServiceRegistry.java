/*
 * Loads the TimedService extension contributions into a map keyed by service id. Each one gets its
 * Period, Delay and the DHT, is subscribed to DHT status and is started if marked AutoStart. The
 * constructor publishes the static instance, loads, then opens a one-shot latch and runs the
 * callbacks that whenReady queued. getInstance blocks on that latch, and runIfReady runs a
 * callback only if the latch is already open. A static blacklist of names, checked during loading,
 * keeps a named contribution from being created at all.
 */
package com.selroria.core.timedservice.impl;

import com.selroria.common.dht.DHT;
import com.selroria.common.dht.DHTStatus;
import com.selroria.common.util.StringUtil;
import com.selroria.core.timedservice.Activator;
import com.selroria.core.timedservice.TimedService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ServiceRegistry {
    private static final Logger logger = Logger.getLogger(ServiceRegistry.class);
    public static final String EXTENSION_POINT_NAME = "TimedService";
    public static final String NAME_ATTRIBUTE = "Name";
    public static final String DELAY_ATTRIBUTE = "Delay";
    public static final String PERIOD_ATTRIBUTE = "Period";
    public static final String SERVICE_CLASS_ATTRIBUTE = "ServiceClass";
    public static final String AUTO_START_ATTRIBUTE = "AutoStart";
    
    /**
     * Static so that names added before a registry is built take effect when it loads; guarded by
     * its own monitor.
     */
    private static final Collection blacklist = new ArrayList();
    /**
     * Opened by the first registry's constructor; a CountDownLatch can't be reset, so it stays
     * open afterwards.
     */
    private static final CountDownLatch loadedLatch = new CountDownLatch(1);
    /**
     * Callbacks from whenReady that arrived before loading finished; guarded by its own monitor.
     */
    private static final Collection pendingCallbacks = new LinkedList();
    private static ServiceRegistry instance;
    
    public static ServiceRegistry getInstance(){
        try{
            // Waits until a registry has loaded; if interrupted, the interrupt is logged and
            // instance is returned anyway, which may still be null.
            loadedLatch.await();
        }catch(InterruptedException e){
            logger.error("Error", e);
        }
        return instance;
    }
    
    
    /**
     * @return true if run.
     */
    public static boolean runIfReady(ReadyCallback callback){
        
        // Nothing is queued here: the callback runs on the calling thread only if loading has
        // finished, otherwise false is returned.
        if(loadedLatch.getCount()<=0){
            callback.onReady(instance);
            return true;
        }else{
            return false;
        }
    }
    
    public static void whenReady(ReadyCallback callback){
        boolean queued = false;
        // The check and the add share the lock that runPendingCallbacks copies under, and the
        // count only drops before that copy, so a queued callback is always in the list when it is
        // drained.
        synchronized(pendingCallbacks){
            if(loadedLatch.getCount()>0){
                pendingCallbacks.add(callback);
                queued = true;
            }
        }
        if(!queued){
            // Runs outside the lock so the callback doesn't hold pendingCallbacks while it works.
            callback.onReady(instance);
        }
    }
    
    
    @SuppressWarnings("unchecked")
	private static void runPendingCallbacks(){
        assert loadedLatch.getCount()<=0;
        
        // The list is copied and cleared under the lock, then run without it; a failing callback
        // is logged and the rest still run.
        Collection tmp = new ArrayList();
        synchronized(pendingCallbacks){
            tmp.addAll(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for(Iterator it = tmp.iterator(); it.hasNext();){
            ReadyCallback callback = (ReadyCallback) it.next();
            try{
                callback.onReady(instance);
            }catch(Exception e){
                logger.error("Task exception",e);
            }
        }
    }
    
    private final DHT dht;
    @SuppressWarnings("unchecked")
	private final HashMap services;
    
    @SuppressWarnings("unchecked")
	public ServiceRegistry(DHT dht){
        this.dht = dht;
        // Assigned before loading, but other threads learn the registry is ready from the latch,
        // not from this field.
        instance = this;
        
        this.services = new HashMap();
        loadServices();
        
        //signal loaded when all services have been created
        loadedLatch.countDown();
        // The latch is counted down before draining, so any whenReady from here on runs its
        // callback directly instead of queuing it.
        runPendingCallbacks();
    }
    
    private void loadServices(){
    	if(logger.isDebugEnabled())
    		logger.debug("Loading services.");
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(Activator.PLUGIN_ID, EXTENSION_POINT_NAME);
        IExtension[] extensions = extensionPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++){
            IExtension extension = extensions[i];
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (int j = 0; j < elements.length; j++){
                IConfigurationElement element = elements[j];
                // Only child elements named TimedService are read; other elements in a
                // contribution are ignored.
                if (EXTENSION_POINT_NAME.equals(element.getName())) {
                    try{
                    	if(logger.isDebugEnabled())
                    		logger.debug("[Loading service: "+element.getAttribute(NAME_ATTRIBUTE));
                    	
                    	// A blacklisted name is skipped before its class is created.
                    	if(isBlacklisted(element.getAttribute(NAME_ATTRIBUTE))) {
                    		logger.info("Service blacklisted, not loading: "+element.getAttribute(NAME_ATTRIBUTE));
                    	} else {
	                        // Any failure for this element is logged and only this service is
	                        // skipped. Such failures include class creation, the cast, and a
	                        // missing or non-numeric Period or Delay (Long.parseLong throws
	                        // NumberFormatException, null included).
	                        TimedService t = (TimedService)elements[j].createExecutableExtension(SERVICE_CLASS_ATTRIBUTE);
	                        // For services built on AbstractTimedService, a Period below zero
	                        // means one immediate run at start instead of a schedule.
	                        long period = Long.parseLong(element.getAttribute(PERIOD_ATTRIBUTE));
	                        long delay = Long.parseLong(element.getAttribute(DELAY_ATTRIBUTE));
	                        t.setDelay(delay);
	                        t.setPeriod(period);
	                        t.setDht(dht);
	                        
	                        //we must register as state listener for this service
	                        dht.addStatusListener(t);
	                        // a service loaded after the DHT connected is told so, as the
	                        // listeners before it were
	                        if (dht.isConnected()) {
	                            t.onStatusChanged(dht, DHTStatus.CONNECTED);
	                        }
	                        
	                        // Keyed by getServiceId, so of two services reporting the same id only
	                        // the later is reachable through getService.
	                        registerService(t);
	                        
	                        // Boolean.parseBoolean is true only for "true" in any case; a missing
	                        // attribute or any other text means no auto-start.
	                        boolean autoStart = Boolean.parseBoolean(element.getAttribute(AUTO_START_ATTRIBUTE));
	                        
	                        if(autoStart) {
	                        	if(logger.isDebugEnabled())
	                        		logger.debug("Autostarting service: " + element.getAttribute(NAME_ATTRIBUTE));
	                            t.start();
	                        }
	                        
	                        if(logger.isDebugEnabled())
	                        	logger.debug("Loaded service: "+element.getAttribute(NAME_ATTRIBUTE));
                    	}
                    }catch(Exception e){
                        logger.error(
                        "Error loading service - "+element.getAttribute(NAME_ATTRIBUTE),
                        e);
                    }
                }
            }
        }        
    }
    private void registerService(TimedService t) {
    	services.put(t.getServiceId(), t);
    }
    
    /**
     * Returns null for an unknown id, including after shutdown has cleared the map.
     */
    public TimedService getService(String serviceId) {
    	TimedService t = (TimedService) services.get(serviceId);
    	return t; 
    }
    /**
     * An unknown id is only logged; nothing is thrown.
     */
    public void startService(String serviceId) {
    	TimedService t = getService(serviceId);
    	if(t!=null) t.start();
    	else logger.error("CHECKME: "+serviceId+" not found.");
    }
    public void stopService(String serviceId) {
    	TimedService t = getService(serviceId);
    	if(t!=null) t.stop();
    	else logger.error("CHECKME: "+serviceId+" not found.");
    }
    
    public static void addToBlacklist(String service) {
    	// Affects only registries that load afterwards; an already loaded service keeps running.
    	if(!StringUtil.isNull(service)) {
    		synchronized(blacklist) {
    			blacklist.add(service);
    		}
    	}
    }    
    public static void removeFromBlacklist(String service) {
    	if(!StringUtil.isNull(service)) {
    		synchronized(blacklist) {
    			// ArrayList.remove drops only the first equal entry, so a name added twice stays
    			// blacklisted until it is removed twice.
    			blacklist.remove(service);
    		}
    	}
    }
    @SuppressWarnings("unchecked")
	private boolean isBlacklisted(String service) {
    	// Compares against a copy taken under the lock, so the loop doesn't hold the blacklist
    	// monitor; a name that StringUtil.isNull rejects never matches.
    	boolean isBlackListed = false;
    	Collection tmp;
    	synchronized(blacklist) {
    		tmp = new ArrayList(blacklist);
    	}
    	for(Iterator it = tmp.iterator(); it.hasNext();) {
    		String s = (String) it.next();
    		if(!StringUtil.isNull(service) && s.equals(service)) isBlackListed = true;
    	}
    	
    	return isBlackListed;
    }
    
    public synchronized void shutdown() {
    	if(logger.isDebugEnabled())
    		logger.debug("Stopping services...");
    	// A service whose stop throws is logged and the loop goes on, so each remaining service is
    	// still stopped.
    	for(Iterator it = services.values().iterator(); it.hasNext();) {
    		TimedService t = (TimedService) it.next();
    		try{
    			t.stop();
    		}catch(Exception e){
    			logger.warn("Error stopping service: "+t.getServiceId(), e);
    		}
    	}
    	services.clear();
    	// The latch stays open, so after this getInstance and runIfReady hand out null without
    	// waiting.
    	instance = null;
    	if(logger.isDebugEnabled())
    		logger.debug("Stopped services...");    	
    }
}
