// Stand-in for the maker's progress reporting (com.selroria.common.util), written from its callers:
// what a long task tells about its progress, in the manner of Eclipse's IProgressMonitor.
package com.selroria.common.util;

public interface IProgressPresenter {

    void beginTask(String name, int totalWork);

    void done();

    boolean isCanceled();

    void setCanceled(boolean value);

    void setTaskName(String name);

    void subTask(String name);

    void worked(int work);

    /** A presenter for a part of this task that counts as work units of this one. */
    IProgressPresenter createSubProgressPresenter(int work);
}
