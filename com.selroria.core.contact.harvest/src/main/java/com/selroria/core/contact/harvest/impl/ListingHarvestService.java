/*
 * Harvests the user's contacts through a persistent queue in the harvest storage and sorts each
 * one by the confidence of the DHT listings found for its verifiable details. Each guarded run has
 * two stages. First it sends verification requests for entries waiting in CONFIRMATION_SEND. Then
 * it classifies a batch of CANDIDATE entries as needing an invitation, an ID confirmation or an
 * advertisement, and posts internal notification messages for each kind. When no candidates
 * remain, the run closes any notification sequence it started and, on a schedule, requeues every
 * contact. The same listing lookups also serve identity-to-node resolution and automatic
 * acceptance of enrolments.
 */
package com.selroria.core.contact.harvest.impl;

import com.selroria.common.BpStatus;
import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.certificate.CertificateManager;
import com.selroria.common.dht.DHTClient;
import com.selroria.common.dht.DHTManager;
import com.selroria.common.dht.DHTStatus;
import com.selroria.common.dht.DHTUnavailableException;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.UnknownIdentityException;
import com.selroria.common.dht.bp.BpFormatter;
import com.selroria.common.dht.bp.DhtNodeAddress;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.bp.filter.IdentityFilter;
import com.selroria.common.dht.bp.filter.ListingFilter;
import com.selroria.common.dht.bp.filter.PublicKeyFilter;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.thread.TaskGroup;
import com.selroria.common.thread.ThreadPool;
import com.selroria.common.util.StringUtil;
import com.selroria.common.util.TimeUtil;
import com.selroria.core.contact.ContactStatus;
import com.selroria.core.contact.ContactVerification;
import com.selroria.core.contact.harvest.HarvestEntry;
import com.selroria.core.contact.harvest.HarvestStorage;
import com.selroria.core.contact.harvest.IHarvestEntry.HarvestType;
import com.selroria.core.contact.harvest.impl.HarvestNotificationMessagePayload.RunState;
import com.selroria.core.contact.impl.ContactDetailCopy;
import com.selroria.core.contact.impl.ContactDetailItemImpl;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.listing.EnrolmentAction;
import com.selroria.core.listing.IListingService;
import com.selroria.core.listing.ListingLookup;
import com.selroria.core.listing.ListingServices;
import com.selroria.core.message.DestinationSet;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.model.Contact;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.Util;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.selroria.internal.common.FacilityNotFoundException;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.xstream.XStreamConnector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Only a few flags live in memory: the running guard and the per-run notification flags.
 * Everything else about the queue is read from and flushed to the harvest storage. The static
 * instance is simply the most recently constructed object.
 */
public class ListingHarvestService extends AbstractTimedService implements IListingService {
   private static final Logger logger = Logger.getLogger(ListingHarvestService.class);
   public static final boolean alwaysEnabled = true;
   /**
    * Holds the subject DN name of the CA certificate. It is null while that certificate is
    * unavailable, and run() retries the lookup and refuses to harvest until it is set.
    */
   private String localIdentity;
   private static ListingHarvestService instance = null;
   /**
    * Looked up by name in the constructor and may be null, in which case every run logs an error
    * and returns without touching the queue.
    */
   HarvestStorage storage;
   /**
    * The caps compare the counter before it is incremented, so a batch starting at 0 handles 11
    * entries: the values 0 through 10 pass, and 11 stops.
    */
   private static final int batchLimit = 10;
   /**
    * Set by compareAndSet in run() so only one run proceeds at a time. The stage that ends the run
    * clears it: processHarvestQueue in its finally block, or buildProcessingQueue on every return.
    */
   private final AtomicBoolean running = new AtomicBoolean(false);
   /**
    * Set once any candidate has been classified. When the candidate queue later empties, this
    * triggers the LAST_OF_RUN notifications and resets the flags below.
    */
   private boolean hasHarvested = false;
   /**
    * The three first-flags make the first notification of each kind in a run carry FIRST_OF_RUN.
    * Later ones carry UNKNOWN, and a cleared flag also marks that a LAST_OF_RUN is owed for that
    * kind.
    */
   private boolean firstAdvertisement = true;
   private boolean firstInvitation = true;
   private boolean firstConfirmation = true;
   private boolean hasConfirmationEntries;

   public ListingHarvestService() {
      this.setServiceId("com.selroria.core.contact.harvest.ListingService");
      // Can yield null if the CA certificate is not ready yet; run() repeats this lookup before
      // each attempt.
      this.localIdentity = getLocalIdentity();
      instance = this;
      this.storage = (HarvestStorage)StorageLocator.getStorage("HarvestStorage");
      ListingServices.register(this);
   }

   public static ListingHarvestService getInstance() {
      return instance;
   }

   public void run() {
      this.run(false);
   }

   /**
    * With immediate set, the schedule check in buildProcessingQueue is skipped and the LAST_OF_RUN
    * notifications are suppressed, but the flags are still reset. A run needs a connected DHT and
    * a local identity.
    */
   public void run(boolean immediate) {
      if (this.localIdentity == null) {
         this.localIdentity = getLocalIdentity();
      }

      if (status == DHTStatus.CONNECTED && this.localIdentity != null) {
         if (logger.isDebugEnabled()) {
            logger.debug("Attempting to run.");
         }

         if (this.storage == null) {
            logger.error("No storage, returning.");
         } else if (this.running.compareAndSet(false, true)) {
            logger.info("Starting run.");
            // The confirmation queue goes first, and the count it returns becomes the starting
            // counter for the harvest batch. For example, if it hits its cap and returns 12,
            // processHarvestQueue starts at 12 and breaks before handling any candidate.
            int confirmCount = this.processConfirmationQueue();
            int harvestCount = this.storage.countByType(HarvestType.CANDIDATE);
            if (harvestCount > 0) {
               this.processHarvestQueue(harvestCount, confirmCount);
            } else {
               // This is reached only after a run that classified candidates finds the candidate
               // queue empty. Each kind whose first-flag was cleared gets a closing LAST_OF_RUN
               // notification before the flags are reset for the next sequence.
               if (this.hasHarvested) {
                  if (!immediate) {
                     if (!this.firstInvitation) {
                        this.sendInviteNotification(RunState.LAST_OF_RUN);
                     }

                     if (!this.firstConfirmation) {
                        this.sendConfirmationNotification(RunState.LAST_OF_RUN);
                     }

                     if (!this.firstAdvertisement) {
                        this.sendAdvertisementNotification(RunState.LAST_OF_RUN);
                     }
                  }

                  this.hasHarvested = false;
                  this.firstAdvertisement = true;
                  this.firstInvitation = true;
                  this.firstConfirmation = true;
               }

               // This path owns the running flag from here on. buildProcessingQueue clears it on
               // every return.
               this.buildProcessingQueue(immediate);
            }

            logger.info("Completing run.");
         } else if (logger.isDebugEnabled()) {
            logger.debug("Already running, returning.");
         }
      } else if (logger.isDebugEnabled()) {
         logger.debug("DHT not connected or Corvana verification CA certificate is not available.  Unable to harvest contacts");
      }

   }

   public void initialize() {
      this.start();
   }

   public void harvestContact(Contact contact, boolean forceSend) {
      this.harvestContact(contact, forceSend, false);
   }

   /**
    * Every verifiable detail is looked up, and the lookup of the last one reached is returned, or
    * null if none was verifiable. With autoAcceptOnly, the loop stops after the first item holding
    * an enrolment, even an item that cannot be verified, since that check comes after the harvest
    * step.
    */
   public ListingLookup harvestContact(Contact contact, boolean forceSend, boolean autoAcceptOnly) {
      if (logger.isDebugEnabled()) {
         logger.debug("Harvesting contact: " + contact.getPersonalIdentifier());
      }

      ListingLookup listing = null;
      List details = new ArrayList(contact.getItems());
      Iterator detailIterator = details.iterator();

      while(detailIterator.hasNext()) {
         IContactDetailItem item = (IContactDetailItem)detailIterator.next();
         if (Util.canVerify(item)) {
            listing = this.harvestContactDetail(contact, item, forceSend);
         }

         // An item is harvested before this check, so the item whose enrolment ends the loop has
         // itself already been processed.
         if (autoAcceptOnly && item.getEnrolment() != null) {
            break;
         }
      }

      return listing;
   }

   public ListingLookup harvestContactDetail(Contact contact, IContactDetailItem detail) {
      return this.harvestContactDetail(contact, detail, false);
   }

   public ListingLookup lookup(Contact contact, boolean sorted, boolean verified) {
      // The listings of the contact's verifiable details come best first. The first one returned
      // is the best, or with verified the best that is VERIFIED or better; null when none is.
      Iterator listingIterator = this.gatherListings(contact, sorted, 120000L).iterator();

      while(listingIterator.hasNext()) {
         ListingLookup listing = (ListingLookup)listingIterator.next();
         if (!verified || listing.getConfidence().compareTo(BpStatus.VERIFIED) >= 0) {
            return listing;
         }
      }

      return null;
   }

   /**
    * Builds a lookup for the detail's identity URI and passes it to autoAcceptEnrolment. The
    * lookup is returned whatever enrolment outcome results.
    */
   public ListingLookup harvestContactDetail(Contact contact, IContactDetailItem detail, boolean forceSend) {
      ListingLookup listing = new ListingLookup(contact, detail.getIdentityURI());
      this.autoAcceptEnrolment(listing, contact, detail, forceSend);
      return listing;
   }

   /**
    * Below VERIFIED, this returns null and may withdraw an auto-accepted enrolment. At VERIFIED or
    * above, an enrolment with a user-written description is returned untouched. Otherwise, with
    * forceSend or the enrolment.alwaysAccept setting, a new enrolment is created through
    * EnrolmentAction and the item's enrolment is returned afterwards.
    */
   public Enrolment autoAcceptEnrolment(ListingLookup listing, Contact contact, IContactDetailItem detail, boolean forceSend) {
      Enrolment enrolment = null;
      // the item's enrolment read complete: after a restart it is loaded without its description
      Enrolment existing = detail.getEnrolment() == null ? null : ContactHelper.getEnrolmentStorage().getEnrolment(detail.getEnrolment().getId(), true);
      if (listing.getConfidence().compareTo(BpStatus.VERIFIED) < 0) {
         // Withdrawal happens only while the DHT is connected, so a low confidence obtained
         // offline leaves the enrolment in place.
         if (status == DHTStatus.CONNECTED) {
            // A listing that is no longer verified (or better: trusted, confident) withdraws only an
            // enrolment carrying the "AutoAccepted " prefix set below. Enrolments with any other
            // description stay.
            if (existing != null && existing.getDescription() != null && existing.getDescription().startsWith("AutoAccepted ")) {
               detail.setEnrolment((Enrolment)null);
               contact.setDirty(true);
               // The contact is flushed without its reference before the enrolment itself is
               // removed, so stored contacts never point at a deleted enrolment.
               ContactHelper.getContactStorage().flush();
               ContactHelper.getEnrolmentStorage().removeEnrolment(existing);
               ContactHelper.getEnrolmentStorage().flush();
            }
         }
      } else {
         enrolment = existing;
         // Only a missing enrolment, one without a description, or one carrying the AutoAccepted
         // prefix may be created or replaced here.
         if (enrolment == null || enrolment.getDescription() == null || enrolment.getDescription().startsWith("AutoAccepted ")) {
            if (forceSend || this.getSelroriaSettings().getBoolean("enrolment.alwaysAccept")) {
               // The first certificate of the lookup is used, so the order of getCertificates
               // decides which node the enrolment targets.
               DhtNodeAddress address = new DhtNodeAddress(listing.getIdentity(), (Listing)listing.getCertificates().iterator().next());
               if (address != null) {
                  EnrolmentAction enrolmentAction = new EnrolmentAction();
                  enrolmentAction.setContact(contact);
                  enrolmentAction.setContactDetail(detail);
                  enrolmentAction.setIdentity(address.getIdentity());
                  enrolmentAction.setCertificate(address.getCertificate());
                  // The prefix is what allows the withdrawal branch above to recognise and remove
                  // this enrolment later.
                  enrolmentAction.setDescription("AutoAccepted " + TimeUtil.getTime());
                  enrolmentAction.setNodeId(address.getNodeId());

                  try {
                     enrolmentAction.run(null);
                     logger.info("[harvestContactDetail] AutoAccepted identity " + detail.getIdentityURI() + " for contact " + contact.getPersonalIdentifier());
                  } catch (InvocationTargetException e) {
                     e.printStackTrace();
                  }
               } else {
                  logger.info("[harvestContactDetail] Did not Autoaccept identity " + detail.getIdentityURI() + " for contact " + contact.getPersonalIdentifier());
               }
            }

            // Read back from the item after the action, so the caller receives whatever enrolment
            // the item now holds, or null if none was set.
            enrolment = detail.getEnrolment();
         }
      }

      return enrolment;
   }

   private ISelroriaSettings getSelroriaSettings() {
      return (ISelroriaSettings)ServiceLocator.lookup(ISelroriaSettings.class.getName());
   }

   /**
    * Returns null when the CA certificate is not available; the exception is logged rather than
    * thrown.
    */
   public static String getLocalIdentity() {
      String id = null;

      try {
         id = CertificateManager.getInstance().getCACertificate().getSubjectDN().getName();
      } catch (CACertificateNotAvailableException e) {
         logger.error(e.getMessage());
      }

      return id;
   }

   public IDHTAddress getNodeForIdentity(String identity) {
      IDHTAddress remoteNode = null;
      ListingLookup listing = new ListingLookup(null, identity);
      // NOT_FOUND, UNKNOWN and UNVERIFIED throw. VERIFIED, TRUSTED and CONFIDENT give the first
      // address. Any other status returns null.
      switch(listing.getConfidence()) {
      case NOT_FOUND:
         throw new UnknownIdentityException(identity, "Identity not found in the DHT.");
      case UNKNOWN:
         throw new UnknownIdentityException(identity, "Identity not found in the DHT.");
      case UNVERIFIED:
         throw new UnknownIdentityException(identity, "Verified identity not found in the DHT.");
      case VERIFIED:
      case TRUSTED:
      case CONFIDENT:
         Iterator listingsIter = listing.getCertificates().iterator();
         // The first certificate of the lookup decides which node address is returned.
         DhtNodeAddress dhtAddress = new DhtNodeAddress(listing.getIdentity(), (Listing)listingsIter.next());
         if (dhtAddress != null) {
            if (logger.isDebugEnabled()) {
               logger.debug("[nodeForIdentity] Chose " + BpFormatter.describe(dhtAddress));
            }

            remoteNode = dhtAddress.getAddress();
         }
         break;
      default:
         break;
      }

      return remoteNode;
   }

   /**
    * The DHT key is derived from the identity URI, and the filter keeps only listings for that
    * identity.
    */
   public List getListingsForIdentity(String identity) {
      UnifiedID unifiedID = UnifiedID.fromIdentityURI(identity);
      return this.fetchListings(unifiedID, new IdentityFilter(identity));
   }

   /**
    * The DHT key is derived from the key name, and the filter keeps only listings matching the
    * given public key bytes.
    */
   public List getListingsForKey(String keyName, byte[] publicKey) {
      UnifiedID unifiedID = UnifiedID.fromKeyName(keyName);
      return this.fetchListings(unifiedID, new PublicKeyFilter(publicKey));
   }

   /**
    * Any failure, including an unavailable DHT, is logged and yields an empty list, except
    * interruption. The result is copied into a new ArrayList the caller may modify.
    */
   private List fetchListings(UnifiedID unifiedID, ListingFilter filter) {
      try {
         DHTClient dht = this.getConnectedDht();
         List listings = dht.getListings(unifiedID, filter);
         return new ArrayList(listings);
      } catch (InterruptedException e) {
         // Interruption escapes as its original checked exception, so it is not swallowed along
         // with the other errors.
         throw sneakyThrow(e);
      } catch (Exception e) {
         logger.error("Error fetching BPListings for " + unifiedID.toDisplayString(), e);
         return Collections.emptyList();
      }
   }

   /**
    * Throws FacilityNotFoundException unchanged when the manager cannot be located. Any other
    * lookup failure, a null client, or a client that is not connected ends in
    * DHTUnavailableException.
    */
   public DHTClient getConnectedDht() {
      DHTClient dht;
      try {
         DHTManager dhtManager = (DHTManager)ServiceLocator.lookup(DHTManager.class.getName());
         dht = dhtManager.getDHT();
      } catch (FacilityNotFoundException e) {
         throw e;
      } catch (Exception e) {
         logger.error("FIXME", e);
         throw new DHTUnavailableException();
      }

      if (dht != null && dht.isConnected()) {
         return dht;
      } else {
         throw new DHTUnavailableException("Not connected to DHT.");
      }
   }

   /**
    * Classifies CANDIDATE entries in storage order until the DHT drops or the shared counter
    * passes batchLimit. All errors are logged, and the running flag is always cleared, which ends
    * the run.
    */
   private void processHarvestQueue(int queueSize, int batchProcessed) {
      try {
         int counter = batchProcessed;
         List entries = new ArrayList(this.storage.getEntriesByType(HarvestType.CANDIDATE));
         Iterator entryIterator = entries.iterator();

         while(entryIterator.hasNext()) {
            HarvestEntry entry = (HarvestEntry)entryIterator.next();
            if (status != DHTStatus.CONNECTED) {
               logger.warn("Not online, returning.");
               return;
            }

            // Example: with confirmCount 3, entries are handled at counter values 3 through 10,
            // which is 8 entries, and the ninth check sees 11 and stops.
            if (counter++ > batchLimit) {
               break;
            }

            this.hasHarvested = true;
            logger.info("Listing harvest queue has " + queueSize + " entries.");
            this.processHarvestEntry(entry);
         }

         // Storage is flushed once after the batch, in addition to the flushes made for each
         // entry.
         this.storage.flush();
         logger.info(this.storage.countByType(HarvestType.CANDIDATE) + " entries left in queue.");
      } catch (Exception e) {
         logger.error("Error running: ", e);
      } finally {
         this.running.set(false);
      }

   }

   /**
    * A missing contact, the self contact, a deleted contact, or a contact with no verifiable
    * detail loses its entry. An ignored contact keeps its entry unchanged. Every other contact
    * moves to INVITATION_REQUIRED, CONFIRMATION_REQUIRED or ADVERTISEMENT_REQUIRED according to
    * its best listing.
    */
   final void processHarvestEntry(HarvestEntry entry) {
      int contactId = entry.getContactId();
      Contact contact = ContactHelper.getContactById(entry.getContactId());
      // Missing contacts and the self contact are removed from the queue. Ignored
      // contacts are left in it untouched.
      if (contact != null && contact.getId() != ContactHelper.getSelfContact().getId()) {
         if (contact.getStatus() == ContactStatus.DELETED.getId()) {
            // The entry is fetched again by contact id, which relies on storage holding one entry
            // per contact.
            this.storage.removeEntry(this.storage.getEntryByContactId(contactId));
            return;
         } else if (this.storage.isIgnored(contactId)) {
            return;
         }

         if (!this.hasVerifiableDetail(contact)) {
            this.storage.removeEntry(this.storage.getEntryByContactId(contactId));
         } else {
            // Only the first, best-sorted lookup decides the branch taken below.
            List listings = this.gatherListings(contact, true, 120000L);
            ListingLookup listing = null;
            if (!listings.isEmpty()) {
               listing = (ListingLookup)listings.get(0);
            }

            if (listing != null && listing.getConfidence().compareTo(BpStatus.VERIFIED) >= 0) {
               entry.setHarvestType(HarvestType.INVITATION_REQUIRED);
               entry.setDirty(true);
               this.storage.flush();
               if (this.firstInvitation) {
                  this.sendInviteNotification(RunState.FIRST_OF_RUN);
                  this.firstInvitation = false;
               } else {
                  this.sendInviteNotification(RunState.UNKNOWN);
               }
            } else if (listing != null && listing.getConfidence().compareTo(BpStatus.UNVERIFIED) >= 0) {
               // The list records matchable detail ids in listing order. For example, if listings
               // for identities B and then A are found, and details 7 (A) and 9 (B) exist, the
               // stored list is [9, 7]. A detail matched by two listings appears twice.
               List listingOrder = new ArrayList();
               List detailsList = this.collectMatchableDetails(contact);
               Iterator listingIterator = listings.iterator();

               while(listingIterator.hasNext()) {
                  ListingLookup foundListing = (ListingLookup)listingIterator.next();
                  Iterator detailIterator = detailsList.iterator();

                  while(detailIterator.hasNext()) {
                     IContactDetailItem item = (IContactDetailItem)detailIterator.next();
                     if (foundListing.getIdentity().equals(item.getIdentityURI())) {
                        listingOrder.add(item.getId());
                     }
                  }
               }

               XStreamConnector xstream = XStreamConnector.getInstance();
               String xml = xstream.toXml(listingOrder);
               entry.setHarvestType(HarvestType.CONFIRMATION_REQUIRED);
               // The id list is stored as XML in the entry's custom data. processConfirmationQueue
               // reads it back as a List of Integer ids.
               entry.setCustomData(xml);
               entry.setDirty(true);
               this.storage.flush();
               if (this.firstConfirmation) {
                  this.sendConfirmationNotification(RunState.FIRST_OF_RUN);
                  this.firstConfirmation = false;
               } else {
                  this.sendConfirmationNotification(RunState.UNKNOWN);
               }
            } else {
               // For advertisement, every email, Skype and mobile detail id is stored, in the
               // sorted order of collectMatchableDetails.
               List ids = this.collectDetailIds(contact);
               XStreamConnector xstream = XStreamConnector.getInstance();
               String xml = xstream.toXml(ids);
               entry.setHarvestType(HarvestType.ADVERTISEMENT_REQUIRED);
               entry.setCustomData(xml);
               entry.setDirty(true);
               this.storage.flush();
               if (this.firstAdvertisement) {
                  this.sendAdvertisementNotification(RunState.FIRST_OF_RUN);
                  this.firstAdvertisement = false;
               } else {
                  this.sendAdvertisementNotification(RunState.UNKNOWN);
               }
            }

         }
      } else {
         this.storage.removeEntry(this.storage.getEntryByContactId(contactId));
      }
   }

   /**
    * Works through CONFIRMATION_SEND entries until none remain, the DHT drops, or the cap is hit.
    * The return value is the incremented counter, not the number of entries completed: with 3
    * entries it returns 3, and at the cap it returns 12.
    */
   private int processConfirmationQueue() {
      int batchProcessed = 0;

      try {
         while(this.hasConfirmationEntries()) {
            if (status != DHTStatus.CONNECTED) {
               logger.warn("Not online, returning.");
               return batchProcessed;
            }

            if (batchProcessed++ > batchLimit) {
               return batchProcessed;
            }

            logger.info("Listing confirmation queue has " + this.storage.getEntriesByType(HarvestType.CONFIRMATION_SEND).size() + " entries.");
            // This always takes the first queued entry. Every path below must remove the entry or
            // move it off CONFIRMATION_SEND, or the same entry is picked again until the batch cap
            // is reached.
            HarvestEntry entry = (HarvestEntry)this.storage.getEntriesByType(HarvestType.CONFIRMATION_SEND).iterator().next();
            // An entry with no id list cannot be matched to any detail, so it is dropped.
            if (StringUtil.isNull(entry.getCustomData())) {
               this.storage.removeEntry(entry);
               continue;
            }

            Contact contact = ContactHelper.getContactById(entry.getContactId());
            if (contact == null || contact.getId() == ContactHelper.getSelfContact().getId()) {
               this.storage.removeEntry(entry);
               continue;
            }

            if (contact.getStatus() == ContactStatus.DELETED.getId()) {
               this.storage.removeEntry(entry);
               continue;
            }

            List detailsList = new ArrayList();
            XStreamConnector xstream = XStreamConnector.getInstance();
            // Only a List is accepted, and within it only Integer elements. Anything else leaves
            // detailsList empty, and the entry is then removed just below.
            Object xstreamObject = xstream.fromXml(entry.getCustomData());
            if (xstreamObject instanceof List) {
               // Ids are resolved against the contact as read from contact storage, and each id
               // gathers every item of that contact with the same id.
               Contact storedContact = ContactHelper.getContactStorage().findContactById(entry.getContactId());
               if (storedContact == null) {
                  this.storage.removeEntry(entry);
                  continue;
               }

               Iterator idIterator = ((List)xstreamObject).iterator();

               while(idIterator.hasNext()) {
                  Object detailIdObject = idIterator.next();
                  if (detailIdObject instanceof Integer) {
                     Iterator itemIterator = storedContact.getItems().iterator();

                     while(itemIterator.hasNext()) {
                        IContactDetailItem item = (IContactDetailItem)itemIterator.next();
                        if (item.getId() == (Integer)detailIdObject) {
                           detailsList.add(item);
                        }
                     }
                  }
               }
            }

            if (detailsList.isEmpty()) {
               this.storage.removeEntry(entry);
               continue;
            }

            // The confirmation pass allows a 60-second task window here, where harvest
            // classification allows 120 seconds.
            List listings = this.gatherListings(contact, true, 60000L);
            Iterator listingIterator = listings.iterator();

            while(listingIterator.hasNext()) {
               ListingLookup listing = (ListingLookup)listingIterator.next();
               Iterator detailIterator = detailsList.iterator();

               while(detailIterator.hasNext()) {
                  IContactDetailItem detail = (IContactDetailItem)detailIterator.next();
                  if (listing.getIdentity().equals(detail.getIdentityURI())) {
                     String listingIdentityUri = listing.getIdentity();
                     // Audiences and a request id are taken once for each matching detail and
                     // shared by all addresses of that listing.
                     Collection audiences = ContactHelper.getAudiencesOf(contact);
                     String requestId = ContactVerification.forContact(contact);
                     Collection addressList = listing.getCertificates();
                     Iterator addressIterator = addressList.iterator();

                     // One verification request goes to each address of every listing whose
                     // identity matches a queued detail, asking to confirm that identity.
                     while(addressIterator.hasNext()) {
                        DhtNodeAddress addr = new DhtNodeAddress(listingIdentityUri, (Listing)addressIterator.next());
                        VerificationRequestSender.sendVerificationRequestTo(listingIdentityUri, addr, listingIdentityUri, audiences, requestId);
                     }
                  }
               }
            }

            // Moving the entry to CONFIRMATION_SENT and clearing its id list takes it out of the
            // confirmation queue. enqueueContact can later put it back to CANDIDATE.
            entry.setHarvestType(HarvestType.CONFIRMATION_SENT);
            entry.setCustomData(null);
            entry.setDirty(true);
            this.storage.flush();
            logger.info(this.storage.countByType(HarvestType.CONFIRMATION_SEND) + " entries left in queue.");
         }

         return batchProcessed;
      } catch (Exception e) {
         logger.error("Error running: ", e);
      } finally {
         // The running flag stays set: the run goes on with the harvest queue or the queue build,
         // which clear it.
         this.storage.flush();
      }

      return batchProcessed;
   }

   /**
    * Storage is re-read on each call, so removing or moving the head entry in the loop body is
    * what lets the loop advance or end.
    */
   private boolean hasConfirmationEntries() {
      this.hasConfirmationEntries = !this.storage.getEntriesByType(HarvestType.CONFIRMATION_SEND).isEmpty();
      return this.hasConfirmationEntries;
   }

   /**
    * Unless forced, the queue is rebuilt only when the invite schedule is non-zero and has elapsed
    * since the last build. Every path clears the running flag, and a forced build starts a normal
    * run straight away.
    */
   private void buildProcessingQueue(boolean forceRun) {
      this.running.set(true);
      Calendar now = Calendar.getInstance();
      long nowMillis = now.getTimeInMillis();
      if (!forceRun) {
         ISelroriaSettings settings = this.getSelroriaSettings();
         long lastRun = settings.getLong("harvest.lastRun.invitation");
         long schedule = settings.getLong("harvest.schedule.invite");
         // A schedule of 0 turns off scheduled rebuilding; only forced runs can still build the
         // queue.
         if (schedule == 0L) {
            this.running.set(false);
            return;
         }

         // Example: with lastRun 1000, schedule 500 and now 1400, the sum 1500 exceeds now, so the
         // build is skipped. At now 1600 it proceeds. A lastRun of 0 always proceeds.
         if (lastRun > 0L && lastRun + schedule > nowMillis) {
            logger.info("Less than required time has lapsed since last harvest");
            this.running.set(false);
            return;
         }
      }

      logger.info("Building processing queue for harvest");
      Iterator contactIterator = ContactHelper.getContactStorage().getAllContacts().iterator();

      while(contactIterator.hasNext()) {
         Contact contact = (Contact)contactIterator.next();
         this.enqueueContact(contact);
      }

      // The time is stored whether or not any contact was queued, which restarts the schedule
      // window.
      this.getSelroriaSettings().setValue("harvest.lastRun.invitation", nowMillis);
      this.running.set(false);
      if (forceRun) {
         // This calls run(false). The flag was cleared just above, so the guard admits it. If
         // nothing was queued, that run finds no candidates and its own build is skipped, because
         // lastRun was just set.
         this.run();
      }

   }

   /**
    * Returns the stored CANDIDATE entry when a contact is newly queued or requeued. Returns null
    * when the contact is ignored, deleted, or already pending in CANDIDATE, any *_REQUIRED type or
    * CONFIRMATION_SEND.
    */
   final HarvestEntry enqueueContact(Contact contact) {
      boolean existingFound = false;
      HarvestEntryData entry = new HarvestEntryData();
      entry.setContactId(contact.getId());
      // Ignoring is checked first, so an ignored contact is never queued, whether deleted or
      // not.
      if (this.storage.isIgnored(contact.getId())) {
         return null;
      } else {
         entry.setHarvestType(HarvestType.CANDIDATE);
         // A single probe object is reused with each type in turn, so containsEntry is asked
         // whether this contact has an entry of that exact type.
         if (this.storage.containsEntry(entry)) {
            return null;
         } else if (contact.getStatus() == ContactStatus.DELETED.getId()) {
            return null;
         } else {
            entry.setHarvestType(HarvestType.INVITATION_REQUIRED);
            if (this.storage.containsEntry(entry)) {
               return null;
            } else {
               entry.setHarvestType(HarvestType.ADVERTISEMENT_REQUIRED);
               if (this.storage.containsEntry(entry)) {
                  return null;
               } else {
                  entry.setHarvestType(HarvestType.CONFIRMATION_REQUIRED);
                  if (this.storage.containsEntry(entry)) {
                     return null;
                  } else {
                     // The *_SENT types do not block queueing. They only mark that a stored entry
                     // exists, which is then moved back to CANDIDATE instead of being added as a
                     // second entry.
                     entry.setHarvestType(HarvestType.INVITATION_SENT);
                     if (this.storage.containsEntry(entry)) {
                        existingFound = true;
                     }

                     entry.setHarvestType(HarvestType.ADVERTISEMENT_SENT);
                     if (this.storage.containsEntry(entry)) {
                        existingFound = true;
                     }

                     entry.setHarvestType(HarvestType.CONFIRMATION_SENT);
                     if (this.storage.containsEntry(entry)) {
                        existingFound = true;
                     }

                     entry.setHarvestType(HarvestType.CONFIRMATION_SEND);
                     if (this.storage.containsEntry(entry)) {
                        return null;
                     } else {
                        entry.setHarvestType(HarvestType.CANDIDATE);
                        HarvestEntry queued;
                        if (!existingFound) {
                           queued = this.storage.addEntry(entry);
                        } else {
                           // Re-queue the stored entry instead of adding a duplicate
                           queued = this.storage.getEntryByContactId(entry.getContactId());
                           queued.setHarvestType(entry.getHarvestType());
                           this.storage.flush();
                        }

                        // In both cases the entry held by storage is returned, so that changes
                        // made to it reach the storage.
                        return queued;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Stops at the first item passing Util.canVerify. A contact with no items gives false.
    */
   public boolean hasVerifiableDetail(Contact contact) {
      boolean hasAtLeastOne = false;
      Iterator detailIterator = contact.getItems().iterator();

      while(detailIterator.hasNext()) {
         IContactDetailItem detail = (IContactDetailItem)detailIterator.next();
         if (Util.canVerify(detail)) {
            hasAtLeastOne = true;
            break;
         }
      }

      return hasAtLeastOne;
   }

   /**
    * One task per verifiable detail adds its lookups to a concurrent queue under a TaskGroup
    * bounded by maxTime. A completion task releases the latch. Errors and interruption are logged,
    * and whatever lookups have arrived by then are returned, always sorted with
    * ListingEntryComparator.
    */
   public List gatherListings(Contact contact, boolean sortList, long maxTime) {
      ConcurrentLinkedQueue listingsQueue = new ConcurrentLinkedQueue();
      CountDownLatch latch = new CountDownLatch(1);

      try {
         TaskGroup runner = new TaskGroup(true, maxTime);
         runner.setStartTask(new ContactHarvestTask(this));
         Iterator detailIterator = contact.getItems().iterator();

         while(detailIterator.hasNext()) {
            IContactDetailItem detail = (IContactDetailItem)detailIterator.next();
            if (Util.canVerify(detail)) {
               runner.addTask(new QueueListingTask(this, listingsQueue, contact, detail));
            }
         }

         runner.setCompletionTask(new CountDownTask(this, latch));
         runner.start();

         try {
            // The wait is capped at 120 seconds regardless of maxTime. The results are read after
            // the wait, so tasks still running may add lookups that are not included.
            latch.await(120L, TimeUnit.SECONDS);
         } catch (InterruptedException e) {
            logger.info("Listing gatherer interrupted");
         }
      } catch (Exception e) {
         logger.error("Unable to run listings thread", e);
      }

      ArrayList<ListingLookup> listings = new ArrayList(listingsQueue);
      Collections.sort(listings, new ListingEntryComparator(this));
      return listings;
   }

   /**
    * A message is created only if INVITATION_REQUIRED entries exist in storage. With none, nothing
    * is sent, even for a LAST_OF_RUN call.
    */
   private void sendInviteNotification(RunState runState) {
      Collection entries = this.storage.getEntriesByType(HarvestType.INVITATION_REQUIRED);
      if (entries != null && !entries.isEmpty()) {
         // The message is built as an incoming message from an internal sender, so it appears in
         // the user's own message box.
         HarvestNotificationMessage message = (HarvestNotificationMessage)MessageBoxManager.getInstance().createMessage("selroria-schema://harvest_notification_message", (String)null, (DestinationSet)null, MessageDirection.INCOMING);
         FromInformation from = new FromInformation();
         from.addEntry(new IdentityEntry("Contact Manager", "Internal"));
         message.setToName(from.toXml());
         message.setRunState(runState);
         message.setSubject("Found contact(s) in Corvana to invite to relationship");

         try {
            MessageBoxManager.getInstance().saveMessage(message);
         } catch (RuntimeException e) {
            logger.error("Error injecting enrolment notification", e);
         }

      }
   }

   /**
    * A message is created only when ADVERTISEMENT_REQUIRED entries exist. It uses its own
    * advertisement schema, unlike the other two kinds.
    */
   private void sendAdvertisementNotification(RunState runState) {
      Collection entries = this.storage.getEntriesByType(HarvestType.ADVERTISEMENT_REQUIRED);
      if (entries != null && !entries.isEmpty()) {
         HarvestNotificationMessage message = (HarvestNotificationMessage)MessageBoxManager.getInstance().createMessage("selroria-schema://harvest_advertisement_message", (String)null, (DestinationSet)null, MessageDirection.INCOMING);
         FromInformation from = new FromInformation();
         from.addEntry(new IdentityEntry("Contact Manager", "Internal"));
         message.setToName(from.toXml());
         message.setSubject("Found contact(s) to invite to Corvana");
         message.setRunState(runState);

         try {
            MessageBoxManager.getInstance().saveMessage(message);
         } catch (RuntimeException e) {
            logger.error("Error injecting enrolment notification", e);
         }

      }
   }

   /**
    * A message is created only when CONFIRMATION_REQUIRED entries exist. It shares the
    * notification schema used for invitations.
    */
   private void sendConfirmationNotification(RunState runState) {
      Collection entries = this.storage.getEntriesByType(HarvestType.CONFIRMATION_REQUIRED);
      if (entries != null && !entries.isEmpty()) {
         HarvestNotificationMessage message = (HarvestNotificationMessage)MessageBoxManager.getInstance().createMessage("selroria-schema://harvest_notification_message", (String)null, (DestinationSet)null, MessageDirection.INCOMING);
         FromInformation from = new FromInformation();
         from.addEntry(new IdentityEntry("Contact Manager", "Internal"));
         message.setToName(from.toXml());
         message.setSubject("Found contact(s) needing ID confirmation");
         message.setRunState(runState);

         try {
            MessageBoxManager.getInstance().saveMessage(message);
         } catch (RuntimeException e) {
            logger.error("Error injecting enrolment notification", e);
         }

      }
   }

   /**
    * Only email address, Skype ID and mobile number items are collected, each as a
    * ContactDetailCopy. The result is sorted with ContactItemComparator, and that order becomes
    * the order of stored ids.
    */
   private List collectMatchableDetails(Contact contact) {
      List detailsList = new ArrayList();
      Iterator detailIterator = contact.getItems().iterator();

      while(detailIterator.hasNext()) {
         IContactDetailItem detail = (IContactDetailItem)detailIterator.next();
         if (detail.getContactFieldId().equals("emailaddress")) {
            // Each item of these three fields must be a ContactDetailItemImpl, or the cast throws
            // ClassCastException.
            detailsList.add(new ContactDetailCopy((ContactDetailItemImpl)detail));
         }

         if (detail.getContactFieldId().equals("skypeid")) {
            detailsList.add(new ContactDetailCopy((ContactDetailItemImpl)detail));
         }

         if (detail.getContactFieldId().equals("mobiletelephonenumber")) {
            detailsList.add(new ContactDetailCopy((ContactDetailItemImpl)detail));
         }
      }

      Collections.sort(detailsList, new ContactItemComparator(this));
      return detailsList;
   }

   /**
    * The ids come out in the same sorted order as collectMatchableDetails, and a contact with none
    * of the three fields yields an empty list.
    */
   private List collectDetailIds(Contact contact) {
      List detailIds = new ArrayList();
      List items = this.collectMatchableDetails(contact);
      Iterator itemIterator = items.iterator();

      while(itemIterator.hasNext()) {
         IContactDetailItem item = (IContactDetailItem)itemIterator.next();
         detailIds.add(item.getId());
      }

      return detailIds;
   }

   /**
    * Returns at once; the work is done by ContactSaveTask on the shared thread pool.
    */
   public void harvestAsync(Contact contact) {
      ThreadPool.getInstance().execute(new ContactSaveTask(this, contact));
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so no check happens at runtime and the original exception is
      // thrown as is. The RuntimeException return type only lets callers write throw in front of
      // the call.
      throw (T) thrown;
   }
}
