/*
 * Receives one Integer through the MetricsSink accept callback and keeps it as a plain int in
 * count, which callers read once the query has run.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.backend.MetricsSink;

class CountHolder implements MetricsSink {
	int count;
	final MessageBoxStorage store;
	
	CountHolder(MessageBoxStorage owner) {
		store = owner;
	}
	
	public void setCount(Integer count) {
		this.count = count.intValue();
	}
	
	public void accept(Object count) {
		setCount((Integer)count);
	}
}
