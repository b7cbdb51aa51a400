package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: LocationRef</p>
 * <p>Description: LocationRef combines a Location with DeletableContact</p>
 */
public interface LocationRef extends DeletableContact, Location
{

}
