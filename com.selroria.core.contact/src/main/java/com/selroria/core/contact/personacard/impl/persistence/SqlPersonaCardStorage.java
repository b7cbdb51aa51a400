/*
 * Caches persona card proxies by id over a StorageBackend and reports changes to registered
 * listeners in batches. reload builds the cache from backend.loadAll, while getCard fills an empty
 * proxy lazily through PersonaCardRefresher. bindCard queues an event and marks the card dirty;
 * flushChanges passes the queue to listeners as one PersonaCardChangeSet once no
 * StorageTransaction is open. getItems serves as the DirtySet, returning and clearing dirty cards.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.personacard.IPersonaCard;
import com.selroria.core.contact.personacard.LabelledItemsView;
import com.selroria.core.contact.personacard.PersonaCardListener;
import com.selroria.core.contact.personacard.PersonaCardHolder;
import com.selroria.core.contact.personacard.PersonaCardStorage;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;
import com.selroria.core.contact.personacard.impl.PersonaCardProxy;
import com.selroria.core.model.ChangeType;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SqlPersonaCardStorage
  extends AbstractEventListenerRegistry
  implements DirtySet, PersonaCardStorage
{
  private static final Logger                  logger         =
                                                                Logger.getLogger(SqlPersonaCardStorage.class);
  private static final boolean                 debugEnabled   = false;
  /**
   * Maps Integer ids to PersonaCardProxy objects; it is assigned only in reload, so reload has to
   * run before any method that reads it.
   */
  private ConcurrentHashMap                    cardsById;
  private StorageBackend                       backend;
  /**
   * Holds change events waiting for flushChanges; every access synchronizes on the list itself.
   */
  private final Collection                     pendingChanges = new LinkedList();
  /**
   * Lists open StorageTransaction objects; it is package-visible so they can register and
   * deregister themselves, each time under this list's monitor.
   */
  final Collection                             activeTransactions;
  private Comparator                           labelComparator;

  public SqlPersonaCardStorage(StorageBackend backend)
  {
    this.activeTransactions = new ArrayList();
    this.labelComparator = new PersonaCardLabelComparator(this);
    this.backend = backend;
  }

  /**
   * Leaves the backend null, so setStorage must supply one before any method that uses it.
   */
  public SqlPersonaCardStorage()
  {
    this(null);
  }

  /**
   * The backend insert happens before the proxy is built and its id read as the map key; an
   * SQLException becomes a StorageException and leaves the map unchanged.
   */
  public IPersonaCard createCardWithImage(int contactId, String label,
                                          int colourHash, byte[] imageData)
  {
    PersonaCardImpl impl = new PersonaCardImpl(contactId, label);
    impl.setCount(colourHash);
    impl.setImageData(imageData);
    try
    {
      this.backend.insert(impl);
    }
    catch (SQLException e)
    {
      throw new StorageException(e);
    }
    PersonaCardProxy proxy = new PersonaCardProxy(this, impl, true);
    this.cardsById.put(new Integer(proxy.getId()), proxy);

    return proxy;
  }

  /**
   * Keeps each cached card whose getFlags() equals contactId and re-fetches it through getCard, so
   * empty proxies get loaded first; the result is a new list sorted by label, empty when nothing
   * matches.
   */
  public Collection getCardsForContact(int contactId)
  {
    ArrayList result = new ArrayList();
    for (Iterator i = this.cardsById.values().iterator(); i.hasNext();)
    {
      IPersonaCard card = (IPersonaCard) i.next();
      if (card.getFlags() == contactId)
        result.add(getCard(card.getId()));
    }
    Collections.sort(result, this.labelComparator);

    return result;
  }

  /**
   * Returns the first card of contactId, in label order, whose label equals label, or null. With
   * labels "a" and "b" and label "b", the loop skips "a" and returns "b"; when
   * StringUtil.isNull(label) holds, every card is skipped.
   */
  public IPersonaCard createCard(int contactId, String label)
  {
    IPersonaCard result = null;
    for (Iterator i = getCardsForContact(contactId).iterator(); i.hasNext();)
    {
      IPersonaCard card = (IPersonaCard) i.next();
      if ((StringUtil.isNull(label))
        || (!( card.getLabel().equals(label))))
        continue;
      result = getCard(card.getId());
      break;
    }

    return result;
  }

  public Collection getAllCards()
  {
    ArrayList cards = new ArrayList(this.cardsById.values());
    Collections.sort(cards, this.labelComparator);

    return cards;
  }

  /**
   * A proxy with no groups counts as not yet loaded, so loadById fills it through a
   * PersonaCardRefresher. An unknown id returns null without touching the backend.
   */
  public IPersonaCard getCard(int id)
  {
    PersonaCardProxy card = (PersonaCardProxy) this.cardsById.get(id);
    if ((card != null) && (card.getGroups().isEmpty()))
    {
      try
      {
        this.backend.loadById(card.getId(), new PersonaCardRefresher(this, card));
      }
      catch (SQLException e)
      {
        throw new StorageException(e);
      }
    }

    return card;
  }

  /**
   * Returns null when reading fails; the error is logged, not thrown. A backend that is not the
   * persistence PersonaCardStorage ends up on the same path.
   */
  public byte[] exportImage(IPersonaCard personaCard)
  {
    byte[] result = null;
    try
    {
      // The cast targets this package's PersonaCardStorage class, written out in full because the
      // imported interface has the same simple name; a failed cast lands in the catch below.
      com.selroria.core.contact.personacard.impl.persistence.PersonaCardStorage storage = (com.selroria.core.contact.personacard.impl.persistence.PersonaCardStorage) this.backend;
      result = storage.loadImageData(personaCard.getId());
    }
    catch (Exception e)
    {
      logger.error("Unable to read personaCard image data: "
        + e);
    }

    return result;
  }

  /**
   * Removes the card: fetches the cached proxy, deletes it through backend.remove, drops it from
   * the map, flushes dirty cards and then detaches the proxy's delegate. A null argument does
   * nothing; an id missing from the map still reaches backend.remove, but no delegate is detached.
   */
  public void saveCard(IPersonaCard personaCard)
  {
    if (personaCard == null)
    {
      return;
    }
    int id = personaCard.getId();
    try
    {
      personaCard = getCard(id);
      this.backend.remove(id);
    }
    catch (SQLException e)
    {
        logger.error(e);
        throw new StorageException(e.getMessage());
    }
    this.cardsById.remove(new Integer(id));
    flush();
    if (personaCard != null)
      ((PersonaCardProxy) personaCard).replaceDelegate(null);
  }

  public void reload()
  {
    // ProxyCacheUpdater fills a new map while cardsById still refers to the old one, and the field
    // is switched only after loading succeeds. Old proxies whose ids are absent from the new map
    // lose their delegate: with old ids {1,2} and loaded ids {1}, proxy 2 is detached.
    ConcurrentHashMap old = this.cardsById;
    ConcurrentHashMap loaded = new ConcurrentHashMap();
    ExternalChangeEvent ctx = beginBatch();
    try
    {
      // A failing prepare step is ignored; loading still proceeds.
      try
      {
        prepareBackend();
      }
      catch (SQLException e)
      {
      }

      this.backend.loadAll(new ProxyCacheUpdater(this, old, 
          loaded));

      if (old != null)
      {
        Iterator i = old.entrySet().iterator();
        while (i.hasNext())
        {
          Map.Entry entry = (Map.Entry) i.next();

          if (loaded.containsKey(entry.getKey()))
            continue;
          ((PersonaCardProxy) entry.getValue()).replaceDelegate(null);
        }

        old.clear();
      }
      this.cardsById = loaded;
    }
    catch (SQLException e)
    {
      throw new StorageException(
        MessageBundle.getString("Storage.IOExceptionReading"));
    }
    catch (ParseException e)
    {
      throw new StorageException(
        MessageBundle.getString("Storage.ParseException"));
    }
    finally
    {
      ctx.close();
    }
  }

  private void prepareBackend() throws SQLException
  {
    this.backend.createTables();
  }

  public void store()
  {
  }

  public void flush()
  {
    try
    {
      // The storage passes itself as the DirtySet; an SQLException is replaced by a
      // StorageException that carries only a MessageBundle message.
      this.backend.updateAll(this);
    }
    catch (SQLException e)
    {
      throw new StorageException(MessageBundle.getString("Storage.IOExceptionWriting"));
    }
  }

  /**
   * Each dirty card is returned once and its flag is cleared as it is collected, so a second call
   * returns an empty list until cards are marked dirty again.
   */
  public Collection getItems()
  {
    ArrayList result = new ArrayList();
    for (Iterator i = this.cardsById.values().iterator(); i.hasNext();)
    {
      IPersonaCard card = (IPersonaCard) i.next();
      if (!(card.isDirty()))
        continue;
      result.add(card);
      card.setDirty(false);
    }

    return result;
  }

  public void addPersonaCardListener(PersonaCardListener listener)
  {
    addListener(listener);
  }

  public void removePersonaCardListener(PersonaCardListener listener)
  {
    removeListener(listener);
  }

  /**
   * The event is queued under the pendingChanges lock and the proxy marked dirty before
   * flushChanges(null) runs; with no open transaction the event goes out in a set labelled
   * "Manual", otherwise it waits for the last transaction to close.
   */
  public void bindCard(PersonaCardProxy personaCardProxy, ChangeType changeType)
  {
    synchronized (this.pendingChanges)
    {
      if (logger.isDebugEnabled())
        logger.debug("[SQLBasedPersonaCardStorage/PersonaCardChanged] adding change to "
          + this.pendingChanges);

      this.pendingChanges.add(new PersonaCardEvent(personaCardProxy, changeType));
    }
    personaCardProxy.setDirty(true);
    flushChanges(null);
  }

  public StorageTask createTransaction(String reason)
  {
    return new StorageTransaction(this, reason);
  }

  private ExternalChangeEvent beginBatch()
  {
    return new ExternalChangeEvent(this);
  }

  private boolean isBatchActive()
  {
    synchronized (this.activeTransactions)
    {
      Iterator i = this.activeTransactions.iterator();
      do
        if (!(i.hasNext()))
          return false;
      while (!((StorageTask)i.next() 
        instanceof ExternalChangeEvent));
      return true;
    }
  }

  /**
   * Example: with transactions A and B open and two changes queued, closing A finds B still
   * registered and returns, and closing B delivers both changes in one set labelled with B's
   * reason.
   */
  final void flushChanges(String reason)
  {
    // Changes are held back while any transaction is still open.
    synchronized (this.activeTransactions)
    {
      if (!(this.activeTransactions.isEmpty()))
      {
        return;
      }
    }
    Collection changes;
    synchronized (this.pendingChanges)
    {
      if (this.pendingChanges.isEmpty())
        return;
      // The queue is copied and cleared inside the lock, so events queued during notification wait
      // for the next flush.
      changes = new ArrayList(this.pendingChanges);
      this.pendingChanges.clear();
    }
    try
    {
      store();
    }
    catch (StorageException e)
    {
    }
    LabelledItemsView data;
    if (reason != null)
      data = new PersonaCardChangeSet(changes, reason);
    else
      data = new PersonaCardChangeSet(changes, "Manual");
    notifyListeners(new PersonaCardNotifier(this, 
      (PersonaCardChangeSet) data));
    // Proxies with REMOVED events are marked deleted only after listeners have received the change
    // set.
    Iterator i = changes.iterator();
    while (i.hasNext())
    {
      PersonaCardHolder e = (PersonaCardHolder) i.next();
      if ((!(e instanceof PersonaCardEvent)) || (e.getContact() != ChangeType.REMOVED))
        continue;
      ((PersonaCardEvent) e).getProxy().setDeleted();
    }
  }

  public String getStorageName()
  {
    return "PersonaCardStorage";
  }

  public void setStorage(StorageHandle source)
  {
    this.backend = ((StorageBackend) source);
  }
}
