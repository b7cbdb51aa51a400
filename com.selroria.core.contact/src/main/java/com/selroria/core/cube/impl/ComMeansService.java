/*
 * Builds the list of communication means this peer offers to a contact, and fetches another peer's
 * list through the message bus and the DHT. The constructor looks up the storages, subscribes to
 * the request and reply queues, installs a LocalCubeNode as change listener and applies the first
 * stored location and disposition. getMeansByContact filters the stored priorities against what
 * the contact's audiences allow. onMessage answers a request with that list and files replies in
 * pendingReplies. getItemsByContact sends a request and polls pendingReplies until a reply keyed
 * by the peer's unified id arrives or the wait runs out.
 */
package com.selroria.core.cube.impl;

import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.dht.DhtNode;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.dht.UnknownIdentityException;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.message.ComMeansReply;
import com.selroria.common.dht.message.ComMeansRequest;
import com.selroria.common.dht.message.PeerMessagePayload;
import com.selroria.common.messagebus.MessageBus;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.Encoder;
import com.selroria.common.util.EventListenerRegistry;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.RecentItemsList;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.CubeChangeListener;
import com.selroria.core.cube.CubeContext;
import com.selroria.core.cube.CubeService;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.storage.ComMetricsStorage;
import com.selroria.core.cube.storage.ComPriorityStorage;
import com.selroria.core.cube.storage.DeviceStorage;
import com.selroria.core.cube.storage.DispositionStorage;
import com.selroria.core.cube.storage.LocationStorage;
import com.selroria.core.cube.storage.UbietyStorage;
import com.selroria.core.identiset.AttributeMap;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.listing.IListingService;
import com.selroria.core.listing.ListingLookup;
import com.selroria.core.listing.ListingServices;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.timedservice.impl.AbstractTimedService;
import com.selroria.xstream.XStreamConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

/**
 * Collects the local communication means and exchanges them with peers.
 */
public class ComMeansService extends AbstractTimedService implements CubeService,
    MessageListener {

  private static final Logger logger = Logger.getLogger(ComMeansService.class);

  private final EventListenerRegistry listeners = new EventListenerRegistry();

  /**
   * Holds replies waiting to be picked up, keyed by the sender's unified id string. onMessage
   * writes them and getItemsByContact removes them once its wait ends.
   */
  private final ConcurrentHashMap pendingReplies;

  private MessageBus messageBus = null;

  private DeviceStorage deviceStorage;

  private LocationStorage locationStorage;

  private DispositionStorage dispositionStorage;

  private UbietyStorage ubietyStorage;

  private ComMetricsStorage comMetricsStorage;

  private ComPriorityStorage comPriorityStorage;

  /**
   * The ContactStorage is used both for items of the self contact and for searching all contacts
   * when a request arrives.
   */
  private ContactManager contactStorage;

  /**
   * localDevice and localLocation are set by addDisposition and addLocation. getMeansByContact
   * dereferences both, so they must be set before it runs.
   */
  Disposition localDevice;

  Location localLocation;

  public ComMeansService() {
    // Register the service with the proper ID
    setServiceId(SERVICE_ID);

    // This runs first because the location and disposition loading below reads from these
    // storages.
    initStorages();
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Initialising message bus");
      }
      messageBus = new MessageBus();
      // Both queues deliver to onMessage, which tells requests from replies by the payload schema.
      messageBus.subscribe("mq_commeans_request", this);
      messageBus.subscribe("mq_commeans_reply", this);
    } catch (JMSException e) {
      logger.error("Unable to initialise message bus - " + e.getMessage());
    }

    pendingReplies = new ConcurrentHashMap();

    // this peer's node becomes the current one and follows the location and
    // disposition set below
    CubeContext.setCurrent(new LocalCubeNode(this));
    // The node is registered before the initial location and disposition are applied, so it
    // receives those notifications.
    addChangeListener(CubeContext.getCurrent());

    try {
      // use the first stored location and disposition
      Collection locations = locationStorage.getAll();
      if (!locations.isEmpty()) {
        // Only the first element in getAll's iteration order is used; an empty storage leaves the
        // field null.
        addLocation((Location) (locations.iterator().next()));
      }
      Collection dispositions = dispositionStorage.getAll();
      if (!dispositions.isEmpty()) {
        addDisposition((Disposition) (dispositions.iterator().next()));
      }
    } catch (StorageException e) {
      // A storage failure is only printed, so localLocation and localDevice keep whatever was set
      // before it.
      e.printStackTrace();
    }
  }

  /**
   * Returns one means per allowed stored priority plus a secure-message entry. Entries are keyed
   * by identity, so duplicates collapse. On a storage failure it returns whatever was collected up
   * to that point.
   */
  public Collection getMeansByContact(Contact contact) {
    HashMap meanMap = new HashMap();
    ArrayList allowedList = new ArrayList();
    try {
      Collection aList = ContactHelper.getAudiencesOf(contact);
      Collection idList = ContactHelper.collectIdentisetsOfAudiences(aList);

      // This is the union of the items in every identiset of the contact's audiences; the HashSet
      // drops items shared by several identisets.
      Collection allowedset = new HashSet();

      Iterator i = idList.iterator();
      while (i.hasNext()) {
        Identiset identiset = (Identiset) i.next();
        allowedset.addAll(identiset.getItems());
      }

      i = allowedset.iterator();
      while (i.hasNext()) {
        IContactDetailItem item = (IContactDetailItem) i.next();
        if (logger.isDebugEnabled()) {
          logger.debug("allowed: " + item.getIdentityURI());
        }
        allowedList.add(item);
      }

      Iterator i2 = comPriorityStorage.getAll().iterator();
      // maxPrio tracks the highest priority among the means that pass the filter, so the secure
      // entry added after the loop can rank one above them.
      int maxPrio = 0;
      
      while (i2.hasNext()) {
        ComPriority prio = (ComPriority) i2.next();
        comMetricsStorage.getById(prio.getMaxPriority());
        int location = comMetricsStorage.getById(prio.getMaxPriority())
            .getLocationId();

        // Only positive priorities for the local disposition whose metric points to the local
        // location are considered.
        if (prio.getOrder() == localDevice.getId()
            && location == localLocation.getId() && prio.getPriority() > 0) {
          IComMeans comMeans = new ComMeansImpl();
          // The metric's facet id is an item id of the self contact, and that id must also be in
          // the allowed list for the means to be offered.
          int contactInfoId = comMetricsStorage.getById(prio.getMaxPriority())
              .getFacetId();
          IContactDetailItem ci = (contactStorage.getSelf()
              .getItemById(contactInfoId));
          if (containsContact(allowedList, contactInfoId)) {
            if (logger.isDebugEnabled()) {
              logger.debug("is Allowed: " + ci.getIdentityURI());
            }
            comMeans.setIdentity(ci.getIdentityURI());
            comMeans.setPriority(prio.getPriority());
            if(prio.getPriority() > maxPrio) {
              maxPrio = prio.getPriority();
            }
            comMeans.setDeviceId(localDevice.getId());

            // Entries are keyed by identity URI, so a later priority for the same identity
            // replaces the earlier one.
            meanMap.put(comMeans.getIdentity(), comMeans);
          } else {
            if (logger.isDebugEnabled()) {
              logger.debug("is not Allowed: " + ci.getIdentityURI());
            }

          }
        }

      }

      
      IComMeans selroriaMeans = new ComMeansImpl();
      selroriaMeans.setIdentity("Selroria secure Message");
      // The secure entry's priority is one above the best allowed priority: with allowed
      // priorities 2 and 5 it gets 6, and with none it gets 1.
      selroriaMeans.setPriority(maxPrio + 1);
      // Packs the location id into the high 16 bits and the device id into the low bits; for
      // example, location 2 and device 5 give 131077.
      selroriaMeans.setDeviceId((localLocation.getId() << 16) + localDevice.getId());
      // This runs after the loop, so the entry is in the result whenever no storage error
      // occurred.
      meanMap.put("Selroria secure msg", selroriaMeans);
      
      i2 = meanMap.values().iterator();
      while (i2.hasNext()) {
        IComMeans means = (IComMeans) i2.next();
        if (logger.isDebugEnabled()) {
          logger.debug(means.getIdentity() + ", " + means.getPriority());
        }

      }

    } catch (StorageException e) {
      e.printStackTrace();
    }

    return meanMap.values();
  }

  /**
   * Scans linearly by item id, so matching ids decide membership rather than object equality.
   */
  private boolean containsContact(ArrayList allowedList,
      int contactInfoId) {
    Iterator i = allowedList.iterator();
    boolean contains = false;
    while (i.hasNext()) {
      IContactDetailItem item = (IContactDetailItem) i.next();
      if (item.getId() == contactInfoId) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  /**
   * Sets the local disposition and notifies the listeners.
   */
  public void addDisposition(Disposition disposition) {
    this.localDevice = disposition;
    notifyListeners();
  }

  /**
   * Sets the local location and notifies the listeners.
   */
  public void addLocation(Location location) {
    localLocation = location;
    notifyListeners();
  }

  /**
   * Initialise the Storages
   */
  private void initStorages() {
    // Only storages that are still null are looked up. One StorageException stops the remaining
    // lookups and leaves those fields null.
    try {
      if (deviceStorage == null) {
        deviceStorage = (DeviceStorage) StorageLocator.getStorage("DeviceStorage");
      }
      if (locationStorage == null) {
        locationStorage = (LocationStorage) StorageLocator.getStorage("LocationStorage");
      }
      if (dispositionStorage == null) {
        dispositionStorage = (DispositionStorage) StorageLocator.getStorage("DispositionStorage");
      }
      if (ubietyStorage == null) {
        ubietyStorage = (UbietyStorage) StorageLocator.getStorage("UbietyStorage");
      }
      if (comMetricsStorage == null) {
        comMetricsStorage = (ComMetricsStorage) StorageLocator.getStorage("ComMetricsStorage");
      }

      if (comPriorityStorage == null) {
        StorageLocator.getStorage("AudienceStorage");
        comPriorityStorage = (ComPriorityStorage) StorageLocator.getStorage("ComPriorityStorage");
      }

      if (contactStorage == null) {
        contactStorage = (ContactManager) StorageLocator.getStorage("ContactStorage");
      }

    } catch (StorageException e) {
      e.printStackTrace();
    }
  }

  /**
   * Blocks for up to about 20 seconds while polling for the peer's reply. Every failure path,
   * timeout included, returns an empty list. Only an interrupt during sending is propagated; an
   * interrupt during the wait ends in the general handler.
   */
  public Collection getItemsByContact(Contact contact)
      throws InterruptedException {
    logger.debug("Starting query");

    Collection comMeanstList = Collections.emptyList();
    Collection certificates = null;
    String identityURI = null;
    logger.debug("harvesting contact");
    try {
      ListingLookup lookUp = ListingServices.getInstance().lookup(contact,
          true, true);
      if (lookUp != null) {
        certificates = lookUp.getCertificates();
      }
    } catch (IListingService.IListingServiceNotFoundException e) {
      logger.error("Unable to reference ListingManager", e);
    }

    logger.debug("processing contact");
    if (certificates != null && !certificates.isEmpty()) {
      // Only the first certificate's unified id is used as the target.
      Listing listing = (Listing) certificates.iterator().next();
      String ui = listing.getUnifiedId();
      Collection idList = contact.getItems();

      Iterator i = idList.iterator();
      while (i.hasNext()) {
        IContactDetailItem contactInfo = (IContactDetailItem) i.next();
        UnifiedID unifiedID = UnifiedID.fromIdentityURI(contactInfo.getIdentityURI());
        // The first detail item whose identity URI maps to that unified id supplies the URI to
        // send to. If no item matches, the query ends.
        if (unifiedID.toString().equals(ui)) {
          identityURI = contactInfo.getIdentityURI();
          break;
        }
      }
      if (identityURI == null) {
        logger.error("No detail item of the contact matches listing " + ui);
        return comMeanstList;
      }
      logger.debug("Creating request");
      ComMeansRequest message = new ComMeansRequest();
      PeerMessagePayload reply = null;
      message.setDestination(ui);
      // The source is the unified id of the first identity in the contact's From information, and
      // the peer addresses its reply to that id.
      FromInformation fromIf = ContactHelper.getFromInformation(contact);
      if (fromIf != null && !fromIf.getIdentities().isEmpty()) {
        String sourceURI = ((IdentityEntry) fromIf.getIdentities()
            .iterator().next()).getIdentity();
        if (sourceURI == null) {
          logger.error("No src identity in From Information!");
          return comMeanstList;
        }
        message.setSource(UnifiedID.fromIdentityURI(sourceURI)
            .toString());
      } else {
        logger.error("No From Information!");
        return comMeanstList;
      }
      try {
        logger.debug("Sending query");
        // The data carries this node's address so the peer can answer with sendDirect;
        // decodeAddress reads it on the receiving side.
        message.setData(serializeAddress(dht
            .getLocalNode().getAddress()));
        dht.sendTo(identityURI, message);
        logger.debug("Sent query");
      } catch (UnknownIdentityException e) {
        logger.info(e.getMessage());
        return comMeanstList;
      } catch (InterruptedException e) {
        throw e;
      } catch (IOException e) {
        logger.error("Error", e);
        return comMeanstList;
      }
      try {
        boolean waiting = true;
        // Forty polls 500 ms apart bound the wait to about 20 seconds; for example, a reply
        // arriving after 3 seconds is found on around the seventh poll.
        int max = 40; // set the max to 40
        int count = 0;

        while (waiting) {
          logger.debug("waiting for response");
          // The key is ui because onMessage files a reply under its source, which the peer sets to
          // this request's destination.
          reply = (PeerMessagePayload) pendingReplies.get(ui);

          // if we timeout or get a reply remove it from the pending list and
          // break
          if (reply == null && count < max) {
            count++;
            // wait half a second before polling again
            Thread.sleep(500);
          } else {
            // The entry is removed on success and on timeout alike, once the loop ends.
            pendingReplies.remove(ui);
            waiting = false;
          }
        }
        logger.debug("processing response");
        if (reply == null) {
          // The general handler below catches this, logs only at debug level and leaves the empty
          // list.
          throw new Exception("timeout");
        }

        byte[] data = reply.getData();
        // The payload is the IComMeans array that onMessage encoded with Encoder.toBytes. A cast
        // or decoding failure also ends in the handler below.
        IComMeans[] serializedList = (IComMeans[]) Encoder.fromBytes(data);
        comMeanstList = new ArrayList();
        for (int j = 0; j < serializedList.length; j++) {
          comMeanstList.add(serializedList[j]);
        }
        logger.debug("processed response");
      } catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug("getForeignComMeans timed out.");
        }
      }
    }

    return comMeanstList;
  }

  /**
   * Dispatches on the payload schema. A request is answered when the requester is a known, allowed
   * contact, a reply is stored for the waiting getItemsByContact, and other schemas are ignored.
   */
  public void onMessage(Message msg) {
    PeerMessagePayload peerPayload = null;
    try {
      ObjectMessage objectMessage = (ObjectMessage) msg;
      peerPayload = (PeerMessagePayload) (objectMessage).getObject();

    } catch (JMSException e) {
      logger.error("Error", e);
      return;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Processing message with schema: "
          + peerPayload.getSchema());
    }
    if ("selroria-schema://commeans_request".equals(peerPayload.getSchema())) {
      String remoteUI = peerPayload.getSource();

      try {
        // Searches every contact for one whose recent-items list, stored as XStream XML, contains
        // the requester's unified id; the first match is used.
        Collection allContacts = contactStorage.getAllContacts();
        Iterator i = allContacts.iterator();
        boolean found = false;
        Contact contact = null;

        while (i.hasNext()) {
          contact = (Contact) i.next();

          String encodedKnownIds = contact.getRecentItemsXml();

          if (!StringUtil.isNull(encodedKnownIds)) {
            RecentItemsList knownIds = (RecentItemsList) XStreamConnector
                .getInstance().fromXml(encodedKnownIds);

            if (knownIds.containsRecent(remoteUI)) {
              found = true;
              break;
            }
          }
        }

        // The list is sent only if some identiset of that contact's audiences has
        // attribute.include.ubiety set to true; otherwise the request gets no answer.
        boolean include = false;
        if (found) {
          Iterator idSetIter = ContactHelper.collectIdentisetsOfAudiences(
              ContactHelper.getAudiencesOf(contact)).iterator();

          while (idSetIter.hasNext()) {
            Identiset idSet = (Identiset) idSetIter.next();

            AttributeMap attMap = idSet.getAttributes();
            if (attMap.containsKey("attribute.include.ubiety")) {
              Boolean incUbiety = (Boolean) attMap
                  .get("attribute.include.ubiety");
              if (incUbiety.booleanValue() == true) {
                include = true;
                break;
              }
            }
          }
        }

        if (include) {
          Collection meansList = new ArrayList(getMeansByContact(contact));

          // getItemsByContact casts the decoded bytes back to IComMeans[], so the list is sent in
          // that form.
          IComMeans[] items = (IComMeans[]) meansList.toArray(new IComMeans[0]);

          byte[] data = Encoder.toBytes(items);

          ComMeansReply reply = new ComMeansReply();
          // The source is the id the requester addressed and the destination is the requester's
          // own source, so the requester finds the reply under the key it polls.
          reply.setSource(peerPayload.getDestination());
          reply.setData(data);
          String destination = peerPayload.getSource();
          reply.setDestination(destination);
          try {
            Object[] objs = ComMeansService.decodeAddress(peerPayload.getData());
            // Without a decodable address, the reply goes through the DHT to the contact item
            // whose unified id equals the requester's; if there is no such item, nothing is sent.
            if (objs == null) {
              String iden = null;
              Collection ids = contact.getItems();
              Iterator idi = ids.iterator();
              while (idi.hasNext()) {
                IContactDetailItem cI = (IContactDetailItem) idi.next();
                UnifiedID unifiedID = UnifiedID.fromIdentityURI(cI
                    .getIdentityURI());

                if (unifiedID.toString().equals(destination)) {
                  iden = cI.getIdentityURI();
                  break;
                }

              }
              if (iden != null) {
                try {
                  dht.sendTo(iden, reply);
                } catch (UnknownIdentityException e) {
                  logger.info(e.getMessage());
                  return;
                }
              }
              return;
            }
            // The indices follow decodeAddress: unified id, host address, port.
            UnifiedID uid = (UnifiedID) objs[0];
            String ipAddress = (String) objs[1];
            int port = ((Integer) objs[2]).intValue();

            dht.sendDirect(uid.toString(), ipAddress, port, reply);
          } catch (ClassNotFoundException e) {
            logger.error(e.getMessage());
            return;
          } catch (IOException e) {
            logger.error("Error", e);
            return;
          } catch (InterruptedException e) {
            logger.warn("Thread interrupted while sending commeans: "
                + e.getMessage());
            return;
          }
        }

      } catch (StorageException e) {
        logger.error("Error", e);
      }
    } else if ("selroria-schema://commeans_reply"
        .equals(peerPayload.getSchema())) {
      // A newer reply from the same source replaces an unread older one.
      pendingReplies.put(peerPayload.getSource(), peerPayload);
    }
  }

  public void addChangeListener(CubeChangeListener listener) {
    listeners.addListener(listener);
  }

  /**
   * Notify the listeners that a change has been made.
   */
  private void notifyListeners() {
    listeners.notifyListeners(new CubeEventNotifier(this));
  }

  /**
   * The timed-service tick has no work; all activity comes from messages and direct calls.
   */
  public void run() {
  }

  /**
   * The local node of the DHT that the service registry gave this service.
   */
  DhtNode getLocalNode() {
    return dht.getLocalNode();
  }

  /**
   * Serializes a version number, the unified id, the host address and the
   * port of the given address.
   */
  public byte[] serializeAddress(IDHTAddress address)
      throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ObjectOutputStream out = null;
    try {
      out = new ObjectOutputStream(byteOut);
      // The version is written first, and decodeAddress reads the four objects back in this same
      // order.
      Integer version = new Integer(1);
      // write version
      out.writeObject(version);
      // write unified id
      out.writeObject(address.getUnifiedId());
      // write address
      out.writeObject(address.getEndpoint()
          .getHostAddress());

      // write port
      out.writeObject(new Integer(address.getEndpoint().getPort()));

      out.flush();
    } catch (IOException ioe) {
      throw ioe;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ioe) {
          // ignore this
        }
      }
    }
    // The stream is closed before the bytes are taken, so the array holds everything written.
    return byteOut.toByteArray();
  }

  /**
   * Reads the unified id, host address and port written by
   * serializeAddress; returns null for missing or too short data.
   */
  public static Object[] decodeAddress(byte[] data)
      throws IOException, ClassNotFoundException {
    // Null or arrays under three bytes return null without being parsed, which onMessage treats as
    // having no address.
    if (data == null || data.length < 3) {
      return null;
    }
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    ObjectInputStream in = null;
    Object[] address = new Object[3];
    try {

      in = new ObjectInputStream(byteIn);
      // only the classes that serializeAddress writes are read
      in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "java.lang.Integer;java.lang.Number;com.selroria.common.nodeid.UnifiedID;!*"));
      // The filter admits Integer, its superclass Number and UnifiedID, and rejects any other
      // class with an InvalidClassException, an IOException passed to the caller. Strings need no
      // class lookup, so the host is read even though String is not listed.
      Integer version = (Integer) in.readObject();
      // read unified id
      address[0] = (UnifiedID) in.readObject();

      // read address
      address[1] = (String) in.readObject();

      // read port
      address[2] = (Integer) in.readObject();

    } catch (IOException ioe) {
      throw ioe;
    } catch (ClassNotFoundException cnfe) {
      throw cnfe;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) {
          // ignore this
        }
      }
    }
    return address;
  }

}
