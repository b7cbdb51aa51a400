/*
 * Serves as the MetricsSink that getCard passes to backend.loadById: each accepted item must be a
 * PersonaCardImpl, and its groups go onto the waiting proxy's delegate while its count goes onto
 * the proxy itself.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;
import com.selroria.core.contact.personacard.impl.PersonaCardProxy;

class PersonaCardRefresher
  implements MetricsSink
{
  final SqlPersonaCardStorage  owner;
  private final PersonaCardProxy proxy;

  PersonaCardRefresher(SqlPersonaCardStorage owner, PersonaCardProxy proxy)
  {
    this.owner = owner;
    this.proxy = proxy;
  }

  public void refreshFrom(PersonaCardImpl loadedCard)
  {
    this.proxy.getDelegate().setGroups(loadedCard.getGroups());
    this.proxy.setCount(loadedCard.getCount());
  }

  public void accept(Object item)
  {
    refreshFrom((PersonaCardImpl) item);
  }
}
