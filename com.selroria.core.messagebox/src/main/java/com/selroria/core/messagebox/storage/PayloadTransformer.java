package com.selroria.core.messagebox.storage;

/**
 * Interface for converting a payload from an older version to the most current
 * one.
 */
interface PayloadTransformer {
	/**
	 * Converts a stored payload to the most current version.
	 * 
	 * @param payload The XStream string data.
	 * @return the converted payload.
	 */
	String transform(String payload);
}
