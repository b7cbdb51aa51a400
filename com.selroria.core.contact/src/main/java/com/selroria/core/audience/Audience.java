/*
 * Defines an audience: a labelled, described group of contacts and identisets with hidden, visible
 * and searchable flags, a dirty flag, an entity name, and a link to a contact detail item from
 * which its identity URI is read. Through ContactQueryService it also answers contact queries.
 * Contacts and identisets can be added or removed one at a time, or replaced as a whole
 * collection.
 */
package com.selroria.core.audience;

import com.selroria.core.contact.ContactQueryService;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.Contact;

import java.util.Collection;
import java.util.List;

public interface Audience extends ContactQueryService {

    String getLabel();

    void setLabel(String newLabel);

    void addContact(Contact contact);

    void removeContact(Contact contact);

    void setContacts(Collection contacts);

    Collection getAllContacts();

    public void addIdentiset(Identiset set);

    public void removeIdentiset(Identiset set);

    public void setIdentisets(List sets);

    /**
     * Returns an cloned List of all identisets in this audience.
     */
    public List getIdentisets();

    public int getId();

    public void setEntityName(String entityName);

    public String getEntityName();

    public void setContactDetailItemId(int id);

    public String getIdentityUri(boolean stripped);

    public int getContactDetailItemId();

    boolean isDirty();

    void setDirty(boolean dirty);

    boolean isSearchable();

    void setSearchable(boolean searchable);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isHidden();

    void setHidden(boolean b);

    void setDescription(String string);

    String getDescription();

    boolean containsContact(Contact contact);

    boolean containsIdentiset(Identiset identiset);
}
