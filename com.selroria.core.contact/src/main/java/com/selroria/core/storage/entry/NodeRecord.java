/*
 * Interface for a record that is also a DeletableContact.
 */
package com.selroria.core.storage.entry;

import com.selroria.core.contact.impl.DeletableContact;
import com.selroria.core.storage.Record;

public interface NodeRecord extends DeletableContact,Record {

   
}
