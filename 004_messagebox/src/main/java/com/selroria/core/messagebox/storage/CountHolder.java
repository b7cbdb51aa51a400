package com.selroria.core.messagebox.storage;

import com.selroria.common.storage.sql.ResultCallback;

/**
 * Count result holder; count stays 0 until a result is set.
 */
class CountHolder implements ResultCallback {
	int count;
	final MessageBoxStorage store;
	
	CountHolder(MessageBoxStorage owner) {
		store = owner;
	}
	
	/**
	 * A null count throws NullPointerException on unboxing.
	 */
	public void setCount(Integer count) {
		this.count = count.intValue();
	}
	
	public void onResult(Object count) {
		setCount((Integer)count);
	}
}
