package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: IComMeansInternal</p>
 * <p>Description: IComMeansInternal combines an IComMeans with DeletableContact</p>
 */
public interface IComMeansInternal extends DeletableContact, IComMeans
{
}
