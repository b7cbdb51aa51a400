package com.selroria.core.contact;

/**
 * An object that tells whether it has changed since it was last loaded.
 */
public interface Loadable {

	/**
	 * @return true when a change was made since the last {@link #load()}
	 */
	boolean isLoaded();

	/**
	 * Marks the object as loaded, that is, in step with the storage.
	 */
	void load();
}
