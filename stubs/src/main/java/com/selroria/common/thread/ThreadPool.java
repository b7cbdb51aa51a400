// Stand-in for the maker's thread helpers (com.selroria.common.thread): the program's shared pool
// of daemon worker threads, which grows as tasks come and lets idle threads end after a minute.
package com.selroria.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public final class ThreadPool {

    private static final Logger logger = Logger.getLogger(ThreadPool.class);

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService executor;

    private ThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "selroria-pool-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory);
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    /** Runs the task on a pool thread; an exception it throws is logged. */
    public void execute(final Runnable task) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    logger.error("Task " + task + " failed", t);
                }
            }
        });
    }
}
