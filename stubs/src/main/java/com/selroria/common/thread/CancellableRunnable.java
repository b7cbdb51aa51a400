// Stand-in for the maker's thread helpers (com.selroria.common.thread): a task that can be told to
// stop, as a TaskGroup does with the tasks still running when its time is up.
package com.selroria.common.thread;

public interface CancellableRunnable extends Runnable {

    void cancel();
}
