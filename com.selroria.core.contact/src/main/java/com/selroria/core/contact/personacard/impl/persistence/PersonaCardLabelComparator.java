/*
 * Orders persona cards by label with String.compareTo, so ordering is case-sensitive and a null
 * label throws NullPointerException; getCardsForContact and getAllCards sort with it.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.core.contact.personacard.IPersonaCard;

import java.util.Comparator;

class PersonaCardLabelComparator
  implements Comparator
{
  final SqlPersonaCardStorage owner;

  PersonaCardLabelComparator(SqlPersonaCardStorage owner)
  {
    this.owner = owner;
  }

  public int compareByLabel(IPersonaCard pC1, IPersonaCard pC2)
  {
    return pC1.getLabel().compareTo(pC2.getLabel());
  }

  public int compare(Object o1, Object o2)
  {
    return compareByLabel((IPersonaCard) o1, (IPersonaCard) o2);
  }
}
