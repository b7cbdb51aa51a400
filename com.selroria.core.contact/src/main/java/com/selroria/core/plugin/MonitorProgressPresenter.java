/*
 * Adapts an Eclipse IProgressMonitor to IProgressPresenter by passing each call through unchanged.
 * The constructor is protected, and instances come from PluginLoader.wrapMonitor.
 */
package com.selroria.core.plugin;

import com.selroria.common.util.IProgressPresenter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MonitorProgressPresenter implements IProgressPresenter {

	protected final IProgressMonitor monitor;

	protected MonitorProgressPresenter(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public void beginTask(String name, int totalWork) {
		monitor.beginTask(name, totalWork);
	}

	public void done() {
		monitor.done();
	}

	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	public void setTaskName(String name) {
		monitor.setTaskName(name);
	}

	public void subTask(String name) {
		monitor.subTask(name);
	}

	public void worked(int work) {
		monitor.worked(work);
	}

	/**
	 * The child SubProgressMonitor takes the given work units from this monitor's total and is
	 * wrapped again through wrapMonitor.
	 */
	public IProgressPresenter createSubProgressPresenter(int work) {
		return PluginLoader.wrapMonitor(new SubProgressMonitor(monitor, work));
	}

	public void setCanceled(boolean value) {
		monitor.setCanceled(value);
	}

}
