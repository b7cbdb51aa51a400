package com.selroria.core.enrolment.publish;

import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoCallback;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.dht.DHTException;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.DHTStatus;
import com.selroria.common.dht.DHTUnavailableException;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.bp.impl.DefaultListing;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.IdentitySetAttachments;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.EnrolmentChange;
import com.selroria.core.enrolment.EnrolmentChanges;
import com.selroria.core.enrolment.EnrolmentListener;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementStorage;
import com.selroria.core.keyset.KeysetStorage;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.identiset.impl.IdentitySet;
import com.selroria.core.identiset.impl.PersonaCardBuilder;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.selroria.wsclient.service.verification.renewal.CertificateRenewalRequest;
import com.xynk.server.verification.exception.VerificationException;

import java.security.KeyPair;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Publishes enrolments to the DHT. Also responsible for verifying and refreshing enrolments on the DHT.
 * <p>
 * Enrolments are published to the DHT when they are enroled and queued for removal when they are unenroled.
 * Additionally, each scheduled run refreshes all current enrolments.
 * </p>
 */
public class EnrolmentPublisher extends AbstractTimedService implements EnrolmentListener
{
  public EnrolmentPublisher()
  {
    setServiceId(SERVICE_ID);
    enrolments = new ConcurrentHashMap();
    crypto = CryptoProvider.getInstance();
    // If a lookup fails, the error is only logged and the store fields stay null.
    try
    {
      enrolmentStore = (EnrolmentStorage) StorageLocator.getStorage("EnrolmentStorage");
      endorsementStore = (EndorsementStorage) StorageLocator.getStorage("EndorsementStorage");
      // Enrolments added, changed or removed from now on reach applyChanges.
      enrolmentStore.addEnrolmentListener(this);
    }
    catch (StorageException ex)
    {
      logger.error("Error", ex);
    }
  }

  /**
   * Loads the existing enrolments of the self contact into the registry. This is called on the first run.
   */
  private void initialise()
  {
    try
    {
      Collection<IContactDetailItem> detailItems = (Collection<IContactDetailItem>) ContactHelper.getSelfContact().getItems();

      for (IContactDetailItem detailItem : detailItems)
      {
        Enrolment enrolment = detailItem.getEnrolment();
        if (enrolment != null)
        {
          int enrolmentId = enrolment.getId();
          // Reloads the full record by ID instead of using the copy held by the detail item.
          enrolment = enrolmentStore.getEnrolment(enrolmentId, true);
          // Here the registry key is the detail item ID, which is what getEnrolment looks up by.
          enrolments.put(new Integer(detailItem.getId()), enrolment);
        }
      }
    }
    catch (Exception ex)
    {
      // One failure stops loading the remaining items. run() still marks initialisation done, so
      // it is not repeated.
      logger.error("Error initializing", ex);
    }
  }

  /**
   * Gets an enrolment by the item ID, or null if no enrolment registered for that ID.
   */
  public Enrolment getEnrolment(int itemId)
  {
    return (Enrolment) enrolments.get(new Integer(itemId));
  }

  /**
   * Applies changes by enrolling and unenroling enrolments in the DHT.
   */
  public void applyChanges(EnrolmentChanges changes)
  {
    // ADDED and CHANGED both count as added. Enroling additionally needs a complete enrolment with
    // a keyset ID above zero. Only REMOVED takes an entry out of the registry.
    for (EnrolmentChange change : (Collection<EnrolmentChange>) changes.getChanges())
    {
      Enrolment enrolment = change.getEnrolment();

      // First, were we added or remove?
      boolean added = (change.getChangeType() == ChangeType.ADDED) || (change.getChangeType() == ChangeType.CHANGED);

      // Are we enroling or unenroling?
      boolean enroling = added && enrolment.isComplete() && (enrolment.getKeysetId() > 0);

      if (enroling)
      {

        // Make sure we're enroled/published
        enrolments.put(new Integer(enrolment.getContactId()), enrolment);
        try {
          enrol(enrolment);
        } catch (Exception ex) {
          // Failures are logged, not rethrown, so the remaining changes are still applied.
          if(logger.isDebugEnabled())
            logger.error("Error enroling " + enrolment.getIdentity(), ex);
          else
            logger.error("Error enroling " + enrolment.getIdentity() + ": " + ex.getLocalizedMessage());
        }
      }

      if (change.getChangeType() == ChangeType.REMOVED)
      {

        // Make sure we're not enroled/not published
        enrolments.remove(new Integer(enrolment.getContactId()));
      }
    }
  }

  /**
   * Enrols an enrolment by publishing it to the DHT.
   */
  public void enrol(Enrolment enrolment) throws CertificateExpiredException, CertificateNotYetValidException
  {
    // Sanity check
    if ((enrolment == null) || !enrolment.isComplete()) return;
    // A keyset ID of zero or below means there is no keyset to publish with.
    if (enrolment.getKeysetId() <= 0) return;

    {
      //Make sure we have latest version from db
      int enrolmentId = enrolment.getId();
      // The registry entry and the published listing use this reloaded copy, not the argument.
      enrolment = enrolmentStore.getEnrolment(enrolmentId, true);

      // Register the enrolment
      enrolments.put(new Integer(enrolment.getContactId()), enrolment);

      // Publish the enrolment to the DHT
      publish(enrolment);
    }
  }

  /**
   * Publish a listing for an enrolment
   */
  private void publish(Enrolment enrolment) throws CertificateExpiredException, CertificateNotYetValidException
  {
    // A zero period means the endorsement certificate only has to be valid now.
    publishListing(enrolment, 0);
  }

  /**
   * Builds a listing and publishes it to the DHT.
   */
  private void publishListing(Enrolment enrolment, long oobValidPeriod) throws CertificateExpiredException, CertificateNotYetValidException
  {
    // Just in case the enrolment was updated (like setting description) from another client, load latest version from db
    enrolment = ContactHelper.getEnrolmentStorage().getEnrolment(enrolment.getId(), true);

    // Do nothing if we're not on-line
    if (dht.getStatus() != DHTStatus.CONNECTED)
    {
      // Being offline is not an error: this returns normally, so tryEnrol counts it as success.
      logger.info("DHT not conntected, returning.");
      return;
    }

    // Load the keyset to publish
    Keyset keyset = loadKeyset(enrolment);

    // Get the DHT manager
    DHTManager dhtManager = dht.getManager();
    // A missing manager is likewise treated as success by callers.
    if (dhtManager == null) return;

    try
    {
      // Build a listing
      Listing listing = buildListing(enrolment, keyset, crypto, dhtManager.getLocalAddress(), true, oobValidPeriod, endorsementStore);

      // Publish the listing
      dhtManager.publish(UnifiedID.parse(enrolment.getUnifiedId()), listing, new PublishCallback(this, keyset));

      if(logger.isDebugEnabled())
        logger.info("Published listing for " + enrolment.getUnifiedId());
    }
    catch (DHTUnavailableException dex)
    {
      // DHT not availble - pass the error on
      throw dex;
    }
    catch (CertificateExpiredException cex)
    {
      // Invalid/incomplete enrolment - pass the error on
      throw cex;
    }
    catch (Exception ex)
    {
      // Everything else, including a not-yet-valid certificate and cipher errors, is only logged,
      // so callers see success.
      if(logger.isDebugEnabled())
        logger.debug("[publishListing] Exception:", ex);
      else
        logger.info("Error publishing listing: " + ex.getLocalizedMessage());
    }
    if(logger.isDebugEnabled())
      logger.info("Published listing finished for " + enrolment.getUnifiedId());
  }


  /**
   * Prefers the keyset on the latest stored record and falls back to KeysetStorage by the
   * argument's keyset ID. Returns null when both fail.
   */
  private static Keyset loadKeyset(Enrolment enrolment)
  {
    EnrolmentStorage enrolmentStorage = ContactHelper.getEnrolmentStorage();
    // Get the latest version from db
    int enrolmentId = enrolment.getId();
    Enrolment latest = enrolmentStorage.getEnrolment(enrolmentId, true);


    Keyset keyset = latest.getKeyset();
    if (keyset == null)
    {
      try
      {
        KeysetStorage keysetStore = (KeysetStorage) StorageLocator.getStorage("KeysetStorage");
        keyset = keysetStore.getKeyset(enrolment.getKeysetId());
      }
      catch (StorageException ex)
      {
        logger.error("[publishListing] Unable to fectch keyset for " + enrolment.getIdentity(), ex);
      }
    }
    return keyset;
  }

  /**
   * Queues an enrolment for removal from the DHT.
   */
  public void unenrol(Enrolment enrolment)
  {
    // Sanity check
    if ((enrolment == null) || !enrolment.isComplete()) return;

    EnrolmentStorage enrolmentStorage = ContactHelper.getEnrolmentStorage();
    // Get the latest version from db
    int enrolmentId = enrolment.getId();
    enrolment = enrolmentStorage.getEnrolment(enrolmentId, true);

    // Remove the enrolment from the registry
    int enrolmentKey = enrolment.getContactId();
    enrolment = (Enrolment) enrolments.remove(new Integer(enrolmentKey));

    // Nothing is registered under this key, so nothing is queued for removal.
    if(enrolment == null)
    {
      // No enrolment
      return;
    }

    // Queue the enrolment for removal from the DHT
    try
    {
      if(logger.isDebugEnabled())
        logger.debug("Un-enroling " + enrolment.getUnifiedId());

      // Extract the keyset - needed to unenrol the listing
      Keyset keyset = enrolment.getKeyset();
      if (keyset == null)
      {
        keyset = loadKeyset(enrolment);
      }
      if (keyset == null)
      {
        logger.error("No keyset available to un-enrol " + enrolment.getIdentity());
        return;
      }

      // Build a listing to unpublish and add it to the "pending unpublish" collection
      Listing listing = buildListing(enrolment, keyset, crypto, null, false, 0L, endorsementStore);

      // Construct a callback to use for the unpublish attempt
      UnpublishCallback callback = new UnpublishCallback(this, keyset);

      // pendingUnpublish is a plain HashSet. Every access here and in run() synchronizes on it.
      synchronized (pendingUnpublish)
      {
        // Add the unpublish request to the pending collection, the
        // next maintenance run will process this.
        pendingUnpublish.add(new PendingUnpublish(listing, callback));
      }

    }
    catch (CertificateExpiredException cex)
    {
      // On these exceptions the error is logged and nothing is queued.
      logger.error("FIXME", cex);
    }
    catch (CertificateNotYetValidException cex)
    {
      logger.error("FIXME", cex);
    }
    catch (CipherException ex)
    {
      logger.error("FIXME", ex);
    }
  }

  /**
   * Unpublishes a listing from the DHT, returning "true" on success and "false" if it fails. Failure means that
   * unpublishing should be re-attempted later.
   */
  private boolean unpublishListing(Listing listing, CryptoCallback callback)
  {


    // Returning false keeps the item queued for the next run.
    if (dht.getStatus() == DHTStatus.CONNECTED)
    {
      try
      {
        dht.getManager().unpublish(UnifiedID.parse(listing.getUnifiedId()), listing, callback);
        if(logger.isDebugEnabled())
          logger.debug("Unpublished listing " + listing.getUnifiedId());

        return true;
      }
      catch (Exception ex)
      {
        logger.error("Error unpublishing listing " + listing.getUnifiedId(), ex);

      }
    }
    else
    {
      if(logger.isDebugEnabled())
        logger.debug("DHT not online, will retry unpublishing later.");
    }
    return false;
  }

  /**
   * Performs a scheduled run. This operation performs the maintenance operation of verifying and re-publishing
   * enrolments in the DHT.
   */
  public void run()
  {
    if(logger.isDebugEnabled())
      logger.debug("invoked");

    // Check that we're not already running
    if (!running.compareAndSet(false, true))
    {
    if(logger.isDebugEnabled())
      logger.debug("Another instance running, thus exiting");
      return;
    }

    long start = System.currentTimeMillis();
    try
    {
      // Perform one-off initialisation
      if (!initialised)
      {
      if(logger.isDebugEnabled())
        logger.debug("initialising");
        initialise();
        initialised = true;
      }

      // Are we disconnected?
      if (status != DHTStatus.CONNECTED)
      {
      if(logger.isDebugEnabled())
        logger.debug("Not connected.  Unable to refresh enrolments");
        return;
      }

      // Are we still in the throttle zone?
      if ((System.currentTimeMillis() - lastRefreshTime) <= minRunIntervalMs)
      {
      if(logger.isDebugEnabled())
        logger.debug("Too close to last round " + new Date(lastRefreshTime) + ", skipping");
        return;
      }

      // Record the 'refresh started' time
      long thisRefreshTime = System.currentTimeMillis();
      if(logger.isDebugEnabled())
        logger.debug("refreshing enrolments");

      // Check to see whether it's time for a full verify run
      boolean runVerify = (System.currentTimeMillis() - lastVerifyTime) > verifyIntervalMs;

      // Keep track of enrolments with expired certificates
      Collection<Enrolment> expiredEnrolments = new ArrayList();


      // Re-publish each enrolment
      for (Enrolment enrolment : (Collection<Enrolment>) enrolments.values())
      {
        if ((enrolment == null) || !enrolment.isComplete()) continue;
        // Publish the listing again, remembering enrolments that could not be published
        try
        {
          // On verify runs the certificate must stay valid 432000000 ms (5 days) ahead; otherwise
          // it only has to be valid now. A false result marks the enrolment for renewal.
          if (!tryEnrol(enrolment, runVerify?verifyExpiryMS:0))
          {
            expiredEnrolments.add(enrolment);
          }
        }
        catch (DHTException dex)
        {
          // Aborts the loop before lastRefreshTime and pending unpublishes are updated. The outer
          // catch logs it.
          throw dex;
        }
        catch (Exception ex)
        {
          logger.error("Error enrolling " + enrolment.getIdentity(), ex);
        }
      }
      // Record the time of this refresh round
      lastRefreshTime = thisRefreshTime;

      // Check to see whether there are any enrolments pending unpublishing.
      Collection<PendingUnpublish> listings = null;
      synchronized (pendingUnpublish)
      {
        if (!pendingUnpublish.isEmpty())
        {
          // Clone the listing collection and clear it ready for next time
          listings = new ArrayList(pendingUnpublish);
          pendingUnpublish.clear();
        }
      }

      // See if there are any enrolments pending unpublishing
      if (listings != null && !listings.isEmpty())
      {
        // Allocate a temporary list to hold listings that must be re-attempted
        Collection<PendingUnpublish> failedUnpublish = new ArrayList(listings.size());

        // Unpublish the listings
        for (PendingUnpublish item : listings)
        {
          // If the unpublish attempt fails mark the listing as "pending unpublish" so that it is  re-attempted later
          {
            if (!unpublishListing(item.listing, item.callback))
            {
              failedUnpublish.add(item);
            }
          }
        }

        // Re-add failed listings to the pending collection
        if (!failedUnpublish.isEmpty())
        {
          synchronized (pendingUnpublish)
          {
            // Failed items go back in the queue for the next run.
            pendingUnpublish.addAll(failedUnpublish);
          }
        }
      }

      // were we doing a full verification?  If so we need to (possibly) re-try expired certificates
      if (runVerify)
      {
        for (Enrolment expiredEnrolment : expiredEnrolments)
        {
          boolean renewed = false;
          try
          {
            // After a renewal, the certificate only has to be valid now.
            if (renewCertificate(expiredEnrolment, crypto))
            {
              renewed = tryEnrol(expiredEnrolment, 0);
            }
            // Reached when renewal did not complete, or when enroling after renewal still failed.
            if (!renewed)
            {
              // Try once more to enrol without renewing
              tryEnrol(expiredEnrolment, 0);
            }
          }
          catch (VerificationException vex)
          {
            if(logger.isDebugEnabled())
              logger.error("Exception from verification service", vex);
            else
              logger.error("Exception from verification service: " + MessageBundle.getString(vex.getCode()));

            // These two codes delete the enrolment and endorsement locally and queue the listing
            // for removal from the DHT.
            if ("error.certificate.superceded".equals(vex.getCode()) || "error.certificate.expired".equals(vex.getCode()))
            {
              deleteSuperseded(expiredEnrolment);
            }
          }
          catch (Exception ex)
          {
            logger.error("Error renewing " + expiredEnrolment.getIdentity(), ex);
          }

        }
        // Set even if some renewals failed, so the next verify run is 2 hours away.
        lastVerifyTime = System.currentTimeMillis();
      }
    }
    catch (Exception e)
    {
      // Catches everything, including DHTException, so the scheduled service keeps running.
      logger.warn("Error",e);
    }
    finally
    {
      // Set after any run, including ones that returned early or failed.
      hasRun = true;
      running.set(false);
      if(logger.isDebugEnabled())
        logger.debug("completed run in " + (System.currentTimeMillis() - start)/1000 + " seconds.");
    }
  }


  /**
   * Returns false only for expired or not-yet-valid certificates. Offline runs and errors
   * swallowed in publishListing count as true.
   */
  private boolean tryEnrol(Enrolment enrolment, long oobValidPeriod)
  {
    if(logger.isDebugEnabled())
      logger.debug("Enroling " + enrolment.getUnifiedId());
    try
    {
      publishListing(enrolment, oobValidPeriod);
      return true;
    }
    catch (CertificateExpiredException cex)
    {
      String msg;
      // A period of zero or below means the certificate was already invalid now.
      if(oobValidPeriod<=0)
        msg = "Endorsement has expired for " + enrolment.getIdentity();
      else
        msg = "Unable to enrol " + enrolment.getIdentity();

      if(logger.isDebugEnabled())
        logger.debug(msg,cex);
      else
        logger.error("Endorsement has expired for " + enrolment.getIdentity() + ": " + cex.getLocalizedMessage());

    }
    catch (CertificateNotYetValidException cex)
    {
      logger.error("FIXME", cex);
    }
    return false;
  }


  /**
   * Returns complete[0], which only CertificateRenewer.onRenewed sets. VerificationException
   * propagates; other renewal errors are logged and yield false.
   */
  private boolean renewCertificate(Enrolment enrolment, CryptoProvider crypto)
  {
    Endorsement endorsement = loadEndorsement(enrolment);
    if (endorsement != null)
    {
      if (endorsement.getCertificateInfo() != null)
      {
        byte[] certBytes = endorsement.getCertificateInfo().getCertificate();
        if (certBytes == null)
        {
          return false;
        }
        X509Certificate cert = crypto.parseCertificate(certBytes);
        if (cert == null)
        {
          return false;
        }
        Keyset keyset = loadKeyset(enrolment);
        if (keyset == null)
        {
          return false;
        }
        byte[] privKey = keyset.getPrivateKey();
        KeyPair keypair = crypto.createKeyPair(keyset.getPublicKey(), privKey);

        // A one-element array lets the renewer report success back. It stays false unless a
        // renewed certificate is accepted.
        final Boolean[] complete = new Boolean[]
        {
          false};

        CertificateRenewalRequest renewer = new CertificateRenewer(this, cert, keypair, crypto, enrolment, endorsement, complete);
        try
        {
          renewer.execute();
        }
        catch (VerificationException vex)
        {
          throw vex;
        }
        catch (Exception ex)
        {
          StringBuilder sb = new StringBuilder("Erroring renewing certificate for ").append(enrolment.getIdentity());
          if(logger.isDebugEnabled())
            logger.error(sb.toString(), ex);
          else
            logger.error(sb.append(": ").append(ex.getLocalizedMessage()).toString());
        }

        return complete[0];
      }
    }
    return false;
  }


  private Endorsement loadEndorsement(Enrolment enrolment)
  {
    Endorsement endorsement = null;

    int contactId = enrolment.getContactId();

    try
    {
      endorsement = endorsementStore.getEndorsementByContact(contactId);
    }
    catch (StorageException ex)
    {
      logger.error("Error", ex);
    }
    return endorsement;
  }


  public void forceRefresh()
  {
    // The next run ignores the 3-minute throttle. The field is volatile because it is written
    // outside the running guard.
    lastRefreshTime = 0;
  }



  /**
   * Builds a listing for an enrolment.
   */
  private static Listing buildListing(Enrolment enrolment, Keyset keyset, CryptoProvider crypto, IDHTAddress address, boolean deleteAfterExpired, long oobValidPeriod, EndorsementStorage endorsementStore) throws CertificateExpiredException, CertificateNotYetValidException, CipherException
  {
    // Java only checks assertions when they are enabled. Otherwise a null keyset fails at
    // getCertificate.
    assert (keyset != null);

    // Build a listing using the keyset certificate and the given DHT address
    DefaultListing listingBuilder = new DefaultListing();
    listingBuilder.setUnifiedId(enrolment.getUnifiedId());
    listingBuilder.setCertificate(keyset.getCertificate());
    listingBuilder.setAddress(address);
    listingBuilder.setDescription(enrolment.getDescription());


    attachIdentiset(enrolment, listingBuilder, endorsementStore);
    // sign the identity
    listingBuilder.setSignature(crypto.sign(keyset.getPrivateKey(), enrolment.getIdentity()));
    // attach the endorsement from the endorsement storage
    try
    {
      int contactId = enrolment.getContactId();
      Endorsement endorsement = endorsementStore.getEndorsementByContact(contactId);
      if (endorsement != null && endorsement.getCertificateInfo() != null)
      {
        byte[] cert = endorsement.getCertificateInfo().getCertificate();

        // Only publishing checks validity at now + oobValidPeriod, for example now + 432000000 ms
        // on verify runs. Unpublish listings skip the check so expired enrolments can still be
        // removed.
        if(deleteAfterExpired)
        {
          Date future = new Date( System.currentTimeMillis()+oobValidPeriod );
          X509Certificate x509Cert = crypto.parseCertificate(cert);
          x509Cert.checkValidity(future);
        }

        listingBuilder.setEndorsementCertificate(cert);
        listingBuilder.setEndorsementData(endorsement.getContactIdentity());
      }
    } catch (StorageException ex) {
        // A storage failure yields a listing without endorsement data.
        logger.error("[publishListing] Error fectching endorsements for " + enrolment.getIdentity(), ex);
    }


    return listingBuilder;
  }


  private static void attachIdentiset(Enrolment enrolment, Listing proposedListing, EndorsementStorage endorsementStore)
  {
    // With no identiset IDs, nothing is attached.
    if(enrolment.getIdentisetIds().isEmpty()) return;

    IContactDetailItem detailItem = null;
    Collection<IContactDetailItem> detailItems = (Collection<IContactDetailItem>) ContactHelper.getSelfContact().getItems();

    // Locate the contact detail item in this list that has the same identity as that of the listing.
    for (IContactDetailItem item : detailItems) {
      final UnifiedID uid = UnifiedID.fromIdentityURI(item.getIdentityURI());
      // Detail items are matched by the string form of their UnifiedID.
      if (uid.toString().equals(proposedListing.getUnifiedId()) ) {
        detailItem = item;
        break;
      }
    }
    // No matching contact detail item in self.
    if (detailItem == null) {
      logger.error("Cannot find contact detail for proposed listing!");
      return;
    }

    // Create an empty identiset instance.
    IdentitySet identiset = new IdentitySet(new IdentitySetDefaults());

    IdentisetStorage identisetStorage = ContactHelper.getIdentisetStorage();

    PersonaCardBuilder psbuilder = new PersonaCardBuilder();
    Collection<Integer> identisetIds = (Collection<Integer>) enrolment.getIdentisetIds();
    for (Integer id: identisetIds ) {
      Identiset storedIdentiset = identisetStorage.findIdentisetById(id);
      // Identiset IDs that are not found are skipped.
      if (storedIdentiset != null)
        psbuilder.createPersonaCard(identiset, storedIdentiset);
    }

    IdentitySetAttachments.attachIdentitySet(proposedListing, identiset, detailItem.getIdentityURIWithoutPrefix());
  }


  public boolean hasRun()
  {
    return hasRun;
  }

  private void deleteSuperseded(Enrolment enrolment)
  {
    // delete enrolment and endorsement of a superseded/expired enrolment
    EnrolmentStorage enrolmentStore = ContactHelper.getEnrolmentStorage();
    // Listeners see INTERNAL_REMOVED first. Then removal from the DHT is queued, the detail item is
    // unlinked, and the enrolment and endorsement are removed, each flushed.
    enrolmentStore.onEnrolmentChanged((StoredEnrolment) enrolment, ChangeType.INTERNAL_REMOVED);
    try
    {
      // Remove the enrolment from the DHT first.
      unenrol(enrolment);

      int contactId = enrolment.getContactId();
      IContactDetailItem primaryDetailItem = ContactHelper.getSelfContact().getItemById(contactId);
      if (primaryDetailItem != null)
      {
        // Clears the item's link before the enrolment record is removed.
        primaryDetailItem.setEnrolmentInternal(null);
        ContactHelper.getContactStorage().flush();
      }


      // Remove the enrolment, then the endorsement.
      ContactHelper.getEnrolmentStorage().removeEnrolment(enrolment);
      ContactHelper.getEnrolmentStorage().flush();

      Endorsement endorsement = ContactHelper.getEndorsementStorage().getEndorsementByContact(contactId);
      if (endorsement != null)
      {
        ContactHelper.getEndorsementStorage().removeEndorsement(endorsement);
        ContactHelper.getEndorsementStorage().flush();
      }

      logger.info("Deleted superseded/expired enrolment for " + enrolment.getIdentity());
    }
    catch (StorageException ex)
    {
      logger.error("Error deleting enrolment", ex);
    }
  }

  static final Logger logger = Logger.getLogger(EnrolmentPublisher.class);

  private final ConcurrentHashMap enrolments; // contact ID => Enrolment

  final CryptoProvider crypto;

  public static final String SERVICE_ID = EnrolmentPublisher.class.getName();

  // List of pending-unpublish enrolments
  private final Collection<PendingUnpublish> pendingUnpublish = new HashSet();

  private static final int maxAttempts = 5;

  private EnrolmentStorage enrolmentStore;

  private EndorsementStorage endorsementStore;

  private final AtomicBoolean running = new AtomicBoolean(false);

  /**
   * Only read and written inside the running guard.
   */
  private boolean initialised = false;

  private long lastVerifyTime = 0L;

  private volatile long lastRefreshTime = 0L;

  private volatile boolean hasRun = false;
  /**
   * How long ahead the endorsement certificate must stay valid during a verify run (5 days).
   */
  private static final long verifyExpiryMS = 432000000L;
  /**
   * 1 * 2 * 60 * 60 * 1000 = 7200000 ms, which fits in an int.
   */
  private static final long verifyIntervalMs = 1 * 2 * 60 * 60 * 1000;
  /**
   * 3 * 60 * 1000 = 180000 ms.
   */
  private static final int minRunIntervalMs = 3 * 60 * 1000;
}// end EnrolmentPublisher
