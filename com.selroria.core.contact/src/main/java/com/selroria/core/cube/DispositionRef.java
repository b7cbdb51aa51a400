package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: DispositionRef</p>
 * <p>Description: DispositionRef combines a Disposition with DeletableContact</p>
 */
public interface DispositionRef extends DeletableContact, Disposition
{

}
