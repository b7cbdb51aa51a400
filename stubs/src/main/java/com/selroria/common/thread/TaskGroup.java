// Stand-in for the maker's thread helpers (com.selroria.common.thread), written from its callers:
// a group of tasks run on the shared pool. start() returns at once; a coordinating thread runs the
// start task, then the tasks (all at once when concurrent, else one after another), waits for them
// at most maxTime ms, cancels those still running, and then runs the completion task.
package com.selroria.common.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TaskGroup {

    private static final Logger logger = Logger.getLogger(TaskGroup.class);

    private final boolean concurrent;
    private final long maxTime;
    private final List tasks = new ArrayList();
    private Runnable startTask;
    private Runnable completionTask;

    /**
     * @param concurrent run the tasks at the same time rather than one after another
     * @param maxTime how long, in ms, the tasks may take together before the rest are cancelled
     */
    public TaskGroup(boolean concurrent, long maxTime) {
        this.concurrent = concurrent;
        this.maxTime = maxTime;
    }

    public void setStartTask(Runnable task) {
        startTask = task;
    }

    public void setCompletionTask(Runnable task) {
        completionTask = task;
    }

    public synchronized void addTask(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        final List toRun;
        synchronized (this) {
            toRun = new ArrayList(tasks);
        }
        Thread coordinator = new Thread("TaskGroup") {
            public void run() {
                runGroup(toRun);
            }
        };
        coordinator.setDaemon(true);
        coordinator.start();
    }

    private void runGroup(List toRun) {
        long deadline = System.currentTimeMillis() + maxTime;
        try {
            if (startTask != null) {
                startTask.run();
            }
            if (concurrent) {
                final CountDownLatch done = new CountDownLatch(toRun.size());
                final List running = Collections.synchronizedList(new ArrayList(toRun));
                for (Iterator it = toRun.iterator(); it.hasNext();) {
                    final Runnable task = (Runnable) it.next();
                    ThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            try {
                                task.run();
                            } finally {
                                running.remove(task);
                                done.countDown();
                            }
                        }
                    });
                }
                if (!done.await(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
                    logger.info("Task group timed out after " + maxTime + " ms, cancelling the rest");
                    cancelAll(running);
                }
            } else {
                for (Iterator it = toRun.iterator(); it.hasNext();) {
                    Runnable task = (Runnable) it.next();
                    if (System.currentTimeMillis() >= deadline) {
                        logger.info("Task group timed out after " + maxTime + " ms, skipping the rest");
                        break;
                    }
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        logger.error("Task " + task + " failed", e);
                    }
                }
            }
        } catch (InterruptedException e) {
            logger.info("Task group interrupted");
        } catch (RuntimeException e) {
            logger.error("Task group failed", e);
        } finally {
            if (completionTask != null) {
                completionTask.run();
            }
        }
    }

    private static void cancelAll(List running) {
        for (Iterator it = new ArrayList(running).iterator(); it.hasNext();) {
            Object task = it.next();
            if (task instanceof CancellableRunnable) {
                ((CancellableRunnable) task).cancel();
            }
        }
    }
}
