package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: ComMetricsRef</p>
 * <p>Description: ComMetricsRef combines a ComMetrics with DeletableContact</p>
 */
public interface ComMetricsRef extends DeletableContact, ComMetrics
{

}
