/*
 * TimerTask that runs a HaltableTask and logs a RuntimeException under the service's id instead of
 * letting it escape.
 */
package com.selroria.core.timedservice.impl;

import com.selroria.core.timedservice.HaltableTask;

import java.util.TimerTask;

class ServiceTimerTask extends TimerTask {
    private final HaltableTask task;
    final AbstractTimedService service;

    public ServiceTimerTask(AbstractTimedService service, HaltableTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run() {
        // An exception escaping a TimerTask ends its java.util.Timer, which stops every later run
        // of the service.
        try {
            task.run();
        } catch (RuntimeException e) {
            AbstractTimedService.logger.warn("Critical Error in " + service.getServiceId(), e);
        }
    }
}
