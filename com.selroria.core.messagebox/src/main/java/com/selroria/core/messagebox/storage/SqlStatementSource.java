/*
 * Supplies an SQL string together with the parameter values to bind to it.
 */
package com.selroria.core.messagebox.storage;

import java.util.Collection;

public interface SqlStatementSource {
	String getSql();

	Collection getParameters();
}
