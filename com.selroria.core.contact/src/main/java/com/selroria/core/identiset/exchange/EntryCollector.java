/*
 * Serves as a MetricsSink for loadAll, filling a caller-supplied collection.
 */
package com.selroria.core.identiset.exchange;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.core.identiset.entry.IdentisetEntryImpl;

import java.util.Collection;

// Counts every entry it is given but keeps only the first "limit" of them.
class EntryCollector
  implements MetricsSink
{
  final IdentisetExchangeManager owner;
  private int count;
  private final Collection entries;
  private final int limit;

  public EntryCollector(IdentisetExchangeManager manager, Collection target, int maxEntries)
  {
    owner = manager;

    count = 0;
    entries = target;
    limit = maxEntries;
  }

  public void collect(IdentisetEntryImpl entry) {
    // With limit 2 and five entries, two are kept and count ends at 5. A limit of 0 or below keeps
    // none.
    if (count < limit) entries.add(entry);

    count += 1;
  }

  /**
   * Entries that are not IdentisetEntryImpl fail the cast with ClassCastException.
   */
  public void accept(Object entry)
  {
    collect((IdentisetEntryImpl)entry);
  }
}
