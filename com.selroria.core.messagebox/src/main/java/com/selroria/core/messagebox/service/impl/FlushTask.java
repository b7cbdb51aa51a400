/*
 * Sleeps for the service's delay, but never less than SFMessageFlushService.DEFAULT_DELAY_MS, and
 * then calls flushMessages only if the service's DHT status is CONNECTED when it wakes. An
 * interrupt during the sleep ends the task without flushing.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.dht.DHTStatus;

/**
 * Waits for the service's start window, then flushes the SF messages if still connected.
 */
class FlushTask implements Runnable {
    
    final SFMessageFlushService service;
    
    FlushTask(SFMessageFlushService targetService) {
        service = targetService;
    }

    public void run() {
        // For example, a configured delay of 10000 ms becomes 30000 ms; the debug line below
        // prints the configured delay, not this value.
        long start_after_ms = Math.max(service.getDelay(),
                SFMessageFlushService.DEFAULT_DELAY_MS);
        
        if (SFMessageFlushService.logger.isDebugEnabled())
            SFMessageFlushService.logger.debug("SF messages flushing will kick off after "
                    + service.getDelay() / 1000l + " seconds.");
        
        try {
            Thread.sleep(start_after_ms);
        }
        catch (InterruptedException ie) {
            // Restores the interrupt flag so the pool thread can still see it.
            Thread.currentThread().interrupt();
            return;
        }
        
        if (service.getStatus() == DHTStatus.CONNECTED) {
            if (SFMessageFlushService.logger.isDebugEnabled())
                SFMessageFlushService.logger.debug("SF messages flushing kicks off now");
            
            service.flushMessages();
        }
        else if (SFMessageFlushService.logger.isDebugEnabled())
            SFMessageFlushService.logger.debug("[run] Not connected.  Unable to flush sf messages");
    }
}
