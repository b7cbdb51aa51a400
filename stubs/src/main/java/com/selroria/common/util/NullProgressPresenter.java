// Stand-in for the maker's progress reporting (com.selroria.common.util): the presenter for a task
// that nobody watches. It shows nothing and only remembers whether the task was cancelled.
package com.selroria.common.util;

public class NullProgressPresenter implements IProgressPresenter {

    private volatile boolean canceled;

    public void beginTask(String name, int totalWork) {
    }

    public void done() {
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean value) {
        canceled = value;
    }

    public void setTaskName(String name) {
    }

    public void subTask(String name) {
    }

    public void worked(int work) {
    }

    public IProgressPresenter createSubProgressPresenter(int work) {
        return new NullProgressPresenter();
    }
}
