package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: CubeItem</p>
 * <p>Description: CubeItem combines a Ubiety with DeletableContact</p>
 */
public interface CubeItem extends DeletableContact, Ubiety
{

}
