/*
 * Read-only view of a named group of member items.
 */
package com.selroria.core.contact.personacard;

import java.util.Collection;

public interface LabelledItemsView {

    public Collection getMembers();
    public String getGroupName();
}
