/*
 * A lazily created singleton that holds the SF server list fetched through SFInfoClient and hands
 * out its first entry. getSFInfo fetches the list when nothing is cached. Otherwise it fetches
 * again once the first entry's time to live, counted in minutes, has passed since the last
 * refresh, and it keeps the old list if the new fetch comes back empty. Load failures are logged,
 * and the cached entry, possibly null, is returned. Both public methods are synchronized, so the
 * cache fields change only under the lock.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.wsclient.service.dht.config.client.SFInfoClient;
import com.xynk.server.dht.config.model.SFInfo;

import java.net.UnknownHostException;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

/**
 * Caches the SF server info and reloads it once its time to live has passed.
 */
public class SFInfoCache {

    private static final Logger logger = Logger.getLogger(SFInfoCache.class);
    
    private static final String LOAD_ERROR_MESSAGE   = "Unable to load SF server info."; 
    private static       SFInfoCache instance        = null;
    private              SFInfo[]    sfInfos         = null;
    private              long        lastRefreshTime = 0;
    
    public static synchronized SFInfoCache getInstance() {
        if (instance == null)
            instance = new SFInfoCache();
        
        return instance;
    }
    
    private SFInfoCache() {}
    
    public synchronized SFInfo getSFInfo(String senderIdentityURI) {
        try {
            // first time load
            if (sfInfos == null || sfInfos.length == 0) {
                // If this fetch returns null or an empty array, the next call tries again;
                // lastRefreshTime is set either way.
                sfInfos = fetchSFInfos();
                lastRefreshTime = System.currentTimeMillis();
            }
            else
            {
                // For example, a time to live of 5 gives 300000 ms, so a list refreshed at time T
                // is fetched again on the first call after T + 300000.
                long nextRefreshTime = lastRefreshTime + (sfInfos[0].getTimeToLive() * 60 * 1000); 
                if (nextRefreshTime < System.currentTimeMillis()) {
                    SFInfo[] refreshed = fetchSFInfos();
                    if (refreshed != null && refreshed.length > 0) {
                        sfInfos = refreshed;
                        lastRefreshTime = System.currentTimeMillis();
                        
                        // TODO: Return one SF depending on hashing.
                        return sfInfos[0];
                    }
                }
            }
        }
        catch (SFNotAvailableException e) {
            // Unable to load SF info.
            Throwable cause = e.getCause();
            // AxisFault carries the underlying error in its detail field. An unknown host is
            // logged with just its class and message, anything else with its stack trace.
            if (cause instanceof AxisFault) {
                AxisFault af = (AxisFault) cause;
                if (af.detail != null && af.detail instanceof UnknownHostException) {
                    // Unknown host.  No detail required in logs.
                    logger.error(LOAD_ERROR_MESSAGE + " Caused by " + af.detail.getClass().getName() + ": " + af.detail.getMessage());
                }
                else {
                    logger.error(LOAD_ERROR_MESSAGE, af.detail);
                }
            }
            else
                logger.error(LOAD_ERROR_MESSAGE, cause);
            
        }
        
        // return first cached sf (possibly null)
        return sfInfos != null && sfInfos.length > 0 ? sfInfos[0] : null;
    }
    
    private static SFInfo[] fetchSFInfos() throws SFNotAvailableException {
        SFInfo[] newInfos = null; 
        try {
            SFInfoClient client =
                new SFInfoClient();
            client.run();
            newInfos = client.getSFInfo();
        }
        catch (Exception e) {
            // Only an exception with a cause is rethrown. One without a cause is logged here and
            // null is returned, which getSFInfo treats as nothing loaded.
            Throwable cause = e.getCause();
            if (cause != null)
                throw new SFNotAvailableException(cause);
            
            logger.error(LOAD_ERROR_MESSAGE, e);
        }
        
        return newInfos;
    }
}
