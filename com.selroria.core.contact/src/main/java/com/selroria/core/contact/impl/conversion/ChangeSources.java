/*
 * Labels for where a contact change came from, passed on as commit reasons.
 */
package com.selroria.core.contact.impl.conversion;

/**
 * Names of change sources.
 */
public interface ChangeSources  {

	public static final String MANUAL = "Manual";
	public static final String EXTERNAL_CHANGE = "External change";

}
