// Stand-in for the maker's thread helpers (com.selroria.common.util), written from its callers.
package com.selroria.common.util;

import com.selroria.common.thread.ThreadPool;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** Runs the task on the program's shared thread pool and returns at once. */
    public static void submitToThreadPool(Runnable task) {
        ThreadPool.getInstance().execute(task);
    }
}
