package com.selroria.core.cube;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * <p>Title: ComPriorityRef</p>
 * <p>Description: ComPriorityRef combines a ComPriority with DeletableContact</p>
 */
public interface ComPriorityRef extends DeletableContact, ComPriority
{

}
