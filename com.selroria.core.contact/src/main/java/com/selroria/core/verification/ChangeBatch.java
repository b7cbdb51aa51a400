/*
 * Group of change entries delivered together, with a label for their source.
 */
package com.selroria.core.verification;

import java.util.Collection;

public interface ChangeBatch
{
	public Collection getEntries();
	public String getSource();
}
