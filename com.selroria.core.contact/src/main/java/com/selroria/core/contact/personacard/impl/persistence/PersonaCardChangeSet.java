/*
 * Pairs a collection of queued persona card change events with a reason label and exposes both
 * through LabelledItemsView; getMembers returns the very collection given to the constructor.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.core.contact.personacard.LabelledItemsView;

import java.util.Collection;

class PersonaCardChangeSet
  implements LabelledItemsView
{
  private final Collection changes;
  private final String     reason;

  public PersonaCardChangeSet(Collection changes, String reason)
  {
    this.changes = changes;
    this.reason = reason;
  }

  public Collection getMembers()
  {
    return this.changes;
  }

  public String getGroupName()
  {
    return this.reason;
  }
}
