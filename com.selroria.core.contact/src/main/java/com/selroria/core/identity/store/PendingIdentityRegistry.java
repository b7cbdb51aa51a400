/*
 * Keeps an in-memory cache of pending identities keyed by id, each wrapped in an IdentityProxy and
 * backed by PendingIdentityDatabase. reload rebuilds the cache from the database and keeps the
 * existing proxies for ids that still have rows. The add, update and remove methods write to the
 * database first and adjust the cache afterwards. Changes reported through
 * onPendingIdentityChanged are queued and delivered to listeners as one PendingChangeSet per
 * notifyChanges call, and attachCertificate turns a pending identity into a stored keyset and
 * endorsement and then drops it.
 */
package com.selroria.core.identity.store;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.model.ChangeType;
import com.selroria.core.pending.PendingIdentity;
import com.selroria.core.pending.PendingIdentityListener;
import com.selroria.core.pending.PendingIdentityStorage;
import com.selroria.core.identity.model.IdentityProxy;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class PendingIdentityRegistry extends AbstractEventListenerRegistry
    implements PendingIdentityStorage {

  /**
   * The no-argument constructor leaves storage null, so setStorage must supply it before any load
   * or write.
   */
  public PendingIdentityRegistry(PendingIdentityDatabase st) {
    super();
    storage = st;
  }

  public PendingIdentityRegistry() {
    this(null);
  }

  /**
   * identitiesById is null until the first reload, so this method and the other cache lookups need
   * reload to have run.
   */
  public Collection getPendingIdentities() {
    return identitiesById.values();
  }

  public void reload() {
    LinkedHashMap old_map = identitiesById;
    LinkedHashMap new_map = new LinkedHashMap();

    // The ExternalChange is closed in the finally block whether the load succeeds or fails.
    ExternalChange tx = beginBatch();

    try {
      // the storage calls throw SQLException without declaring it
      if (false) throw (SQLException) null;
      try {
        if (false) throw (SQLException) null;
        createSchema();
      }
      catch (SQLException se) {
        // schema creation failures are ignored
      }

      // The loader fills new_map and re-points proxies found in old_map; if loading throws,
      // identitiesById still refers to old_map.
      storage.loadAll(new PendingIdentityLoader(this, old_map, new_map));

      if (old_map != null) {
        Set old_entries = old_map.entrySet();
        Iterator i = old_entries.iterator();
        while(i.hasNext()) {
          Map.Entry old_entry = (Map.Entry) i.next();
          // A proxy whose id no longer has a row loses its delegate; for example, with old ids 1,
          // 2 and 3 and rows now present for 1 and 3, only proxy 2 is detached.
          if (!new_map.containsKey(old_entry.getKey()))
            ((IdentityProxy) old_entry.getValue()).setDelegate(null);
        }
        // The map is cleared only after the scan, which still needs its entries; the reused
        // proxies now live in new_map.
        old_map.clear();
      }

      identitiesById = new_map;
    }
    catch (SQLException sqle) {
      throw new StorageException(MessageBundle.getString("Storage.IOExceptionReading"));
    }
    catch (ParseException e) {
      throw new StorageException(MessageBundle.getString("Storage.ParseException"));
    }
    finally {
      tx.close();
    }
  }

  public void store() {
  }

  public void flush() {
  }

  public StorageTask createTransaction(String source) {
    return null;
  }

  public void addPendingIdentityListener(PendingIdentityListener l) {
    addListener(l);
  }

  public void removePendingIdentityListener(PendingIdentityListener l) {
    removeListener(l);
  }

  public PendingIdentity getPendingIdentityById(int id) {
    return (PendingIdentity) identitiesById.get(id);
  }

  /**
   * Returns the first cached identity whose type matches, in map insertion order, or null if none
   * matches; the type is the value stored as contactDetailItemId.
   */
  public PendingIdentity findPendingIdentityByType(int type) {
    PendingIdentity pending_id = null;
    Iterator i = identitiesById.values().iterator();
    while(i.hasNext()) {
      PendingIdentity identity = (PendingIdentity) i.next();
      if (identity.getType() == type) {
        pending_id = identity;
        break;
      }
    }

    return pending_id;
  }

  public PendingIdentity addPendingIdentity(PendingIdentity id) {
    // the replace deletes the row of the identity pending for the same contact detail item
    PendingIdentity replaced = findPendingIdentityByType(id.getType());
    try {
      // This unreachable throw makes the catch of the checked SQLException legal, because Java
      // rejects a catch for a checked exception the try block cannot throw.
      if (false) throw (SQLException) null;
      storage.replaceIdentity(id);
    }
    catch (SQLException sqle) {
      throw new StorageException(sqle);
    }
    // The cached entry for the same item is dropped and detached to match the row the replace
    // deleted; if the storage call threw, the cache was not touched.
    if (replaced != null) {
      identitiesById.remove(replaced.getId());
      ((IdentityProxy) replaced).setDelegate(null);
    }

    // The cache holds the new proxy, not the argument, and the proxy is what callers get back.
    IdentityProxy record = new IdentityProxy(this, id, true);
    identitiesById.put(record.getId(), record);

    return record;
  }

  public void updatePendingIdentity(PendingIdentity pending_id) {
    try {
      if (false) throw (SQLException) null;
      storage.updateIdentity(pending_id);
    }
    catch (SQLException sqle) {
      throw new StorageException(sqle);
    }
  }

  public void removePendingIdentity(PendingIdentity id) {
    // Leaves the cache only after the database delete succeeds, so the identity stays cached while
    // its row remains.
    try {
      if (false) throw (SQLException) null;
      storage.remove(id.getId());
    }
    catch (SQLException sqle) {
      throw new StorageException(sqle.getMessage());
    }

    identitiesById.remove(id.getId());

    // An identity that is not a proxy is only dropped from the map.
    if (id instanceof IdentityProxy)
      ((IdentityProxy) id).setDelegate(null);
  }

  private void createSchema() {
    storage.createSchema();
  }

  public void onPendingIdentityChanged(IdentityProxy identity_proxy, ChangeType action) {
    // The change is queued under the lock and the proxy is marked dirty before notifyChanges(null)
    // delivers the change on the Manual channel.
    synchronized(pendingChanges) {
      pendingChanges.add(new PendingChange(identity_proxy, action));
    }
    identity_proxy.setDirty(true);
    notifyChanges(null);
  }

  final void notifyChanges(String channel_name) {
    Collection changes;
    synchronized(pendingChanges) {
      // A call with nothing queued notifies no listener, for example when a transaction closes
      // without changes.
      if (pendingChanges.isEmpty())
        return;
      // The queue is copied and cleared under the lock, so listeners run outside it and any change
      // queued meanwhile goes to the next call.
      changes = new ArrayList(pendingChanges);
      pendingChanges.clear();
    }

    if (channel_name == null)
      channel_name = "Manual";

    PendingChangeSet evt = new PendingChangeSet(changes, channel_name);
    PendingChangeNotifier notifier = new PendingChangeNotifier(this, evt);
    notifyListeners(notifier);

    Iterator i = changes.iterator();
    PendingChange evt_change;
    while(i.hasNext()) {
      evt_change = (PendingChange) i.next();
      // Proxies are marked deleted only after every listener has seen the REMOVED change.
      if (evt_change.getChangeKind() == ChangeType.REMOVED)
        evt_change.getProxy().setDeleted();
    }
  }

  /**
   * If any step fails, the keyset added here is removed again and the failure is rethrown. The
   * pending identity is removed only once the endorsement was stored.
   */
  public void attachCertificate(PendingIdentity id, byte[] cert_bytes) {
    // The locals start as null so the catch block can attempt the rollback whichever step failed;
    // an error from removeKeyset, including one caused by a null local, is swallowed.
    com.selroria.core.keyset.KeysetStorage keyset_storage = null;
    com.selroria.common.crypto.Keyset new_keyset = null;
    boolean stored = false;
    try {
      keyset_storage = (com.selroria.core.keyset.KeysetStorage)
        StorageLocator.getStorage("KeysetStorage");

      new_keyset =
          new com.selroria.common.crypto.KeysetBuilder(id.getSignature(), id.getEncryptedKey(), cert_bytes);

      keyset_storage.addKeyset(new_keyset);

      com.selroria.core.endorsement.EndorsementStorage endorsementStorage = (com.selroria.core.endorsement.EndorsementStorage)
				StorageLocator.getStorage("EndorsementStorage");

      com.selroria.core.endorsement.impl.EndorsementImpl ei = new com.selroria.core.endorsement.impl.EndorsementImpl();
      // The new keyset's id becomes the endorsement's status code, and the identity's type becomes
      // its contact detail item id.
      ei.setStatusCode(new_keyset.getId());
      ei.setContactDetailItemId(id.getType());

      // The contact identity is the certificate's issuer DN as a string; a certificate that fails
      // to parse sends control to the rollback.
      ei.setContactIdentity(
        com.selroria.common.crypto.CryptoProvider.getInstance().parseCertificate(cert_bytes).getIssuerDN().toString());

      ei.setStatus(40);
      endorsementStorage.addEndorsement(ei);
      stored = true;
    } 
    catch(Exception e) {
      e.printStackTrace();
      // rollback
      try{keyset_storage.removeKeyset(new_keyset);}catch(Exception e1){}
      throw new StorageException(e.getMessage());
    }
    finally {
      try {
        // A StorageException from this removal is printed, not thrown, so once the endorsement is
        // stored the caller sees success.
        if (stored)
          removePendingIdentity(id);
      }
      catch(StorageException se) {
        se.printStackTrace();
      }
    }
  }

  public void setStorage(StorageHandle storage) {
    this.storage=(PendingIdentityDatabase) storage;
  }

  public X509Certificate getRootCertificate() {
    return com.selroria.common.certificate.CertificateManager.getInstance().getRootCertificate();
  }

  public String getStorageName() {
    return "PendingIdentityStorage";
  }

  private ExternalChange beginBatch() {
    return new ExternalChange(this);
  }

  private PendingIdentityDatabase storage;
  private final Collection pendingChanges = new LinkedList();
  /**
   * PendingIdentityTransaction adds itself here and removes itself again under this collection's
   * lock.
   */
  final Collection open_transactions = new ArrayList();
  /**
   * Keys are Integer ids and values are IdentityProxy objects, kept in the order in which reload
   * or addPendingIdentity inserted them.
   */
  private LinkedHashMap identitiesById;
}
