package com.selroria.core.contact.harvest;

import com.selroria.core.contact.impl.DeletableContact;

/**
 * A wrapper interface that has extended methods for manipulating the Harvest
 * at high level.
 * 
 * @see IHarvestEntry.HarvestType
 */
public interface ContactHarvestEntry extends HarvestEntry, DeletableContact
{


}
