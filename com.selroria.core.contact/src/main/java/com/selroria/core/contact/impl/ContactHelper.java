package com.selroria.core.contact.impl;

import com.selroria.common.BpStatus;
import com.selroria.common.FromInformation;
import com.selroria.common.IdentityEntry;
import com.selroria.common.crypto.CipherException;
import com.selroria.common.dht.UnknownIdentityException;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.contactfield.ContactFieldRegistryException;
import com.selroria.core.message.DestinationType;
import com.selroria.core.message.impl.ContactMessageDestination;
import com.selroria.core.message.impl.MessageDestinationSet;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.FullNameParticulars;
import com.selroria.core.value.IContactItemValue;
import com.selroria.internal.common.FacilityNotFoundException;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.xstream.XStreamConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * helper class for different recurring default tasks in com.selroria.core.contact.ContactManager
 * 
 */
public class ContactHelper
{
   static final Logger logger = Logger.getLogger(ContactHelper.class);

   /**
    * Compile-time feature flag. To <em>activate</em> the feature, set this
    * value to <code>true</code>.
    */
   public static final boolean FEATURE_ENABLED = true;

   /**
    * Compile-time feature flag. See javadoc of {@link #FEATURE_ENABLED} for rules
    * on activation/deactivation.
    */
   public static final boolean FEATURE_DISABLED = false;

   /**
    * Cached self contact.
    */
   protected static com.selroria.core.contact.SelfContact selfContact = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.identiset.IdentisetStorage identisetStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.audience.AudienceStorage audienceStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.enrolment.EnrolmentStorage enrolmentStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.endorsement.EndorsementStorage endorsementStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.keyset.KeysetStorage keysetStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.contact.ContactManager contactStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.contact.personacard.PersonaCardStorage personaCardStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.pending.PendingIdentityStorage pendingIdentityStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.contact.a.GroupStorage groupStorage = null;

   /**
    * Gateway to business layer.
    */
   protected static com.selroria.core.contact.harvest.HarvestStorage harvestStorage = null;

   /**
    * Gateway to application settings.
    */
   protected static ISelroriaSettings selroriaSettings = null;

   /**
    * Forgets the cached storages, self contact and settings, and those of ContactDeleterService, so
    * that the next calls look up the ones that the contact bundle's next start registers.
    */
   public static void clearCache()
   {
      selfContact = null;
      identisetStorage = null;
      audienceStorage = null;
      enrolmentStorage = null;
      endorsementStorage = null;
      keysetStorage = null;
      contactStorage = null;
      personaCardStorage = null;
      pendingIdentityStorage = null;
      groupStorage = null;
      harvestStorage = null;
      selroriaSettings = null;
      ContactDeleterService.contactStorage = null;
      ContactDeleterService.syncClient = null;
   }

   /**
    * Field ids of detail items holding a display name.
    */
   private static final String[] NAME_FIELD_IDS = new String[] {"fullname"};

   /**
    * Compile-time feature flag.
    */
   public static final boolean EXTENDED_FEATURE_ENABLED = true;

   /**
    * Filter used to search enrolled items.
    */
   private static final com.selroria.core.contact.ContactItemFilter DEFAULT_FILTER = new EnrolledItemFilter();

   /**
    * Get application settings object.
    * 
    * @return application settings object
    * @throws FacilityNotFoundException when settings have not been found
    */
   public static ISelroriaSettings getSelroriaSettings()
   {
      /*
       * Get the selroria settings.
       */
      if (selroriaSettings == null)
      {
         // A failed lookup is not caught here. The field stays null and the next call tries again.
         selroriaSettings = (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
      }
      return selroriaSettings;
   }

   /**
    * Get self contact. Only performs a "live" lookup the first time it's invoked.
    * 
    * @return contact representing self
    */
   public static com.selroria.core.contact.SelfContact getSelfContact()
   {
      if (selfContact == null)
      {
         try
         {
            // On failure the error is logged and null is returned. The field stays null, so the
            // next call retries the lookup.
            selfContact = getContactStorage().getSelf();
         }
         catch (StorageException e)
         {
            logger.error("fIXME", e);
         }
      }
      return selfContact;
   }

   /**
    * Get name of logged in contact by looking up the respective detail item of the self contact.
    * 
    * @return display name of current contact
    */
   public static String getSelfDisplayName()
   {
      return getDisplayName(getSelfContact());
   }

   /**
    * Derive contact display name. Looks into detail items to find full name item.
    * 
    * @param contact contact to find name for
    * @return display name
    */
   public static String getDisplayName(com.selroria.core.contact.SelfContact contact)
   {
      String displayName = null;
      // The identifier "__myself__" is treated as unset, so the detail items are searched instead.
      if (!StringUtil.isNull(contact.getPersonalIdentifier())
            && !("__myself__".equals(contact.getPersonalIdentifier())))
      {
         /*
          * If the self contact identifier has been set its possible
          * and probably desired to display it.
          */
         displayName = contact.getPersonalIdentifier();
      }
      else
      {
         /*
          * Search the detail items for a
          * name field with a display value.
          */
         Collection collection = contact.getItems();
         for (String fieldId : NAME_FIELD_IDS)
         {
            for (IContactDetailItem detail : (Collection<IContactDetailItem>) collection)
            {
               if (!fieldId.equals(detail.getContactField().getIdentifier()))
               {
                  continue;
               }
               IContactItemValue value = detail.getData();
               if (value == null)
               {
                  continue;
               }
               // A matching item without a display value does not end the search; later items of
               // the same field are tried.
               displayName = value.getDisplayValue();
               if (displayName != null)
               {
                  // The break ends only the inner loop. The outer loop still goes on to the next
                  // field id in NAME_FIELD_IDS.
                  break;
               }
            }
         }
      }
      return displayName;
   }

   /**
    * Get contact by its primary key.
    * 
    * @param contactId id to find
    * @return contact with given id or null
    */
   public static com.selroria.core.model.Contact getContactById(int contactId)
   {
      com.selroria.core.model.Contact contact = null;
      try
      {
         contact = getContactStorage().getContactEntity(contactId);
      }
      catch (StorageException e)
      {
         logger.error("CHECKME", e);
      }
      return contact;
   }

   /**
    * Get contact or SelfContact whatever it is for the given id
    * 
    * @param contactId id to find
    * @return contact with given id
    */
   public static com.selroria.core.model.ContactRecord getContactOrSelfById(int contactId)
   {
      com.selroria.core.model.ContactRecord contact = null;
      // The cached self contact is checked first, so the self id never reaches the contact storage
      // lookup.
      if (contactId == getSelfContact().getId())
      {
         contact = getSelfContact();
      }
      if (contact == null)
      {
         contact = getContactById(contactId);
      }
      return contact;
   }

   /**
    * Get us (or a disguise of us) a suitable ContactManager.
    * 
    * @return contact storage implementation
    */
   public static com.selroria.core.contact.ContactManager getContactStorage()
   {
      // All storage getters below follow this pattern: the first successful lookup is cached, and
      // a failure is logged, returns null and is retried on the next call.
      if (contactStorage == null)
      {
         try
         {
            contactStorage = (com.selroria.core.contact.ContactManager) com.selroria.common.storage.locator.StorageLocator.getStorage("ContactStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return contactStorage;
   }

   /**
    * Get us a simple reader for contacts.
    * 
    * @return contact reader implementation
    */
   public static com.selroria.core.contact.ContactRepository getContactReader()
   {
      // The reader and the query service are the same cached ContactManager object.
      return getContactStorage();
   }

   /**
    * Get us a query service for contacts.
    * 
    * @return contact query implementation
    */
   public static com.selroria.core.contact.ContactQueryService getContactQuery()
   {
      return getContactStorage();
   }

   /**
    * Get us (or a disguise of us) a suitable IdentisetStorage.
    * 
    * @return identiset storage implementation.
    */
   public static com.selroria.core.identiset.IdentisetStorage getIdentisetStorage()
   {
      if (identisetStorage == null)
      {
         try
         {
            identisetStorage = (com.selroria.core.identiset.IdentisetStorage) com.selroria.common.storage.locator.StorageLocator.getStorage("IdentisetStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return identisetStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable AudienceStorage.
    * 
    * @return audience storage implementation.
    */
   public static com.selroria.core.audience.AudienceStorage getAudienceStorage()
   {
      if (audienceStorage == null)
      {
         try
         {
            audienceStorage = (com.selroria.core.audience.AudienceStorage) com.selroria.common.storage.locator.StorageLocator.getStorage("AudienceStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return audienceStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable EnrolmentStorage.
    * 
    * @return enrolment storage implementation.
    */
   public static com.selroria.core.enrolment.EnrolmentStorage getEnrolmentStorage()
   {
      if (enrolmentStorage == null)
      {
         try
         {
            enrolmentStorage = (com.selroria.core.enrolment.EnrolmentStorage) com.selroria.common.storage.locator.StorageLocator.getStorage("EnrolmentStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return enrolmentStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable EndorsementStorage.
    * 
    * @return endorsement storage implementation.
    */
   public static com.selroria.core.endorsement.EndorsementStorage getEndorsementStorage()
   {
      if (endorsementStorage == null)
      {
         try
         {
            endorsementStorage = (com.selroria.core.endorsement.EndorsementStorage) com.selroria.common.storage.locator.StorageLocator.getStorage("EndorsementStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return endorsementStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable KeysetStorage.
    * 
    * @return keyset storage implementation.
    */
   public static com.selroria.core.keyset.KeysetStorage getKeysetStorage()
   {
      if (keysetStorage == null)
      {
         try
         {
            keysetStorage = (com.selroria.core.keyset.KeysetStorage) com.selroria.common.storage.locator.StorageLocator.getStorage("KeysetStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return keysetStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable PendingIdentityStorage.
    * 
    * @return pending identity storage implementation.
    */
   public static com.selroria.core.pending.PendingIdentityStorage getPendingIdentityStorage()
   {
      if (pendingIdentityStorage == null)
      {
         try
         {
            pendingIdentityStorage = (com.selroria.core.pending.PendingIdentityStorage) com.selroria.common.storage.locator.StorageLocator
                  .getStorage("PendingIdentityStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return pendingIdentityStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable PersonaCardStorage.
    * 
    * @return persona card storage implementation.
    */
   public static com.selroria.core.contact.personacard.PersonaCardStorage getPersonaCardStorage()
   {
      if (personaCardStorage == null)
      {
         try
         {
            personaCardStorage = (com.selroria.core.contact.personacard.PersonaCardStorage) com.selroria.common.storage.locator.StorageLocator
                  .getStorage("PersonaCardStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return personaCardStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable GroupStorage.
    * 
    * @return group storage implementation.
    */
   public static com.selroria.core.contact.a.GroupStorage getGroupStorage()
   {
      if (groupStorage == null)
      {
         try
         {
            groupStorage = (com.selroria.core.contact.a.GroupStorage) com.selroria.common.storage.locator.StorageLocator.getStorage("GroupStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return groupStorage;
   }

   /**
    * Get us (or a disguise of us) a suitable HarvestStorage.
    * 
    * @return harvest storage implementation.
    */
   public static com.selroria.core.contact.harvest.HarvestStorage getHarvestStorage()
   {
      if (harvestStorage == null)
      {
         try
         {
            harvestStorage = (com.selroria.core.contact.harvest.HarvestStorage) com.selroria.common.storage.locator.StorageLocator
                  .getStorage("HarvestStorage");
         }
         catch (StorageException e)
         {
            logger.error("FIXME", e);
         }
      }
      return harvestStorage;
   }

   /**
    * Collect all identisets belonging to audiences in list.
    * 
    * @param audiences list of audiences to collect identisets from
    * @return collection of identiset objects
    */
   public static Collection collectIdentisetsOfAudiences(Collection audiences)
   {
      /*
       * Use a set to prevent duplication
       * of entries.
       */
      Set identisets = new HashSet();
      // The HashSet removes identisets that appear in several audiences, using their equals and
      // hashCode. The result order is not defined.
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) audiences)
      {
         identisets.addAll(audience.getIdentisets());
      }
      return identisets;
   }

   /**
    * Collect all contacts belonging to audiences in list.
    * 
    * @param audiences list of audiences to collect contacts from
    * @return collection of contact objects
    */
   public static Collection collectContactsOfAudiences(Collection audiences)
   {
      /*
       * Use a set to prevent duplication
       * of entries.
       */
      Set contacts = new HashSet();
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) audiences)
      {
         contacts.addAll(audience.getAllContacts());
      }
      return contacts;
   }

   /**
    * Collect of all audiences the given contact belongs to.
    * 
    * @param contact contact to collect audiences for
    * @return collection of audiences
    */
   public static Collection getAudiencesOf(com.selroria.core.model.Contact contact)
   {
      List audiences = new ArrayList();

      // A null contact yields an empty list. Otherwise every stored audience is scanned on each
      // call.
      if (contact != null)
      {
         for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) getAudienceStorage().getAudiences())
         {
            if (audience.containsContact(contact))
            {
               audiences.add(audience);
            }
         }
      }
      return audiences;
   }

   /**
    * Collect all groups of the given contact belongs to.
    * 
    * @param contact contact to collect groups for
    * @return collection of groups
    */
   public static Collection getGroupsOf(com.selroria.core.model.Contact contact)
   {
      List groups = new ArrayList();

      if (contact != null)
      {
         for (com.selroria.core.contact.a.ContactGroup group : (Collection<com.selroria.core.contact.a.ContactGroup>) getGroupStorage().getGroups())
         {
            if (group.containsContact(contact))
            {
               groups.add(group);
            }
         }
      }
      return groups;
   }

   /**
    * Find all identisets containing the given detail item.
    * The detail item is considered to belong to the identiset when the value
    * and the field label are equal.
    * 
    * @param detailItem detail item to search for
    * @return collection of Identiset objects
    */
   public static Collection findMatchingIdentisets(IContactDetailItem detailItem)
   {
      Collection identisets;
      // Missing or null data yields Collections.emptyList(), which cannot be added to.
      if ((detailItem == null) || (detailItem.getData() == null) || (detailItem.getData().isNull()))
      {
         identisets = Collections.emptyList();
      }
      else
      {
         identisets = new ArrayList();
         String itemValue = detailItem.getData().getIdentity();
         String itemLabel = detailItem.getContactField().getLabel();
         for (com.selroria.core.identiset.Identiset set : (Collection<com.selroria.core.identiset.Identiset>) getIdentisetStorage().getAllIdentisets())
         {
            for (IContactDetailItem item : (Collection<IContactDetailItem>) set.getItems())
            {
               if ((item == null) || (item.getData() == null) || (item.getData().isNull()))
               {
                  continue;
               }
               String setValue = item.getData().getIdentity();
               String setLabel = item.getContactField().getLabel();
               // A set matches when both the identity and the field label are equal. The break
               // adds each identiset at most once.
               if (itemValue.equals(setValue) && itemLabel.equals(setLabel))
               {
                  identisets.add(set);
                  break;
               }
            }
         }
      }
      return identisets;
   }

   /**
    * Find all identisets containing a detail item with the
    * given identity URI. Every identiset is added at most once.
    * 
    * @param identityUri identity of the contact item
    * @return collection of Identisets
    */
   public static Collection findIdentisetsByUri(String identityUri)
   {
      if (identityUri == null || identityUri.length() == 0)
      {
         return Collections.emptyList();
      }
      Collection identisets = new ArrayList();
      for (com.selroria.core.identiset.Identiset set : (Collection<com.selroria.core.identiset.Identiset>) getIdentisetStorage().getAllIdentisets())
      {
         for (IContactDetailItem item : (Collection<IContactDetailItem>) set.getItems())
         {
            if ((item == null) || (item.getData() == null) || (item.getData().isNull()))
            {
               continue;
            }
            if (!identityUri.equals(item.getIdentityURIWithoutPrefix()))
            {
               continue;
            }
            identisets.add(set);
            // The break adds each identiset at most once, even when several of its items carry the
            // URI.
            break;
         }
      }
      return identisets;
   }

   /**
    * Find all audiences containing any of the given identisets.
    * 
    * @param identisets the Identisets to search for
    * @return list of audiences
    */
   public static List findAudiencesByLabel(Collection identisets)
   {
      List audiences = new ArrayList();
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) getAudienceStorage().getAudiences())
      {
         for (com.selroria.core.identiset.Identiset list : (List<com.selroria.core.identiset.Identiset>) audience.getIdentisets())
         {
            String listLabel = list.getLabel();
            boolean found = false;
            for (com.selroria.core.identiset.Identiset other : (Collection<com.selroria.core.identiset.Identiset>) identisets)
            {
               String otherLabel = other.getLabel();
               // Identisets are compared by label, not by identity. The found flag leaves both
               // loops, so each audience is added at most once. Example: input labels [home] and
               // audience 100 with identisets (home, other) give [100].
               if (otherLabel.equals(listLabel))
               {
                  audiences.add(audience);
                  found = true;
                  break;
               }
            }
            if (found)
            {
               break;
            }
         }
      }
      return audiences;
   }

   /**
    * Format a group of strings. Each identiset label is followed by the
    * labels of the audiences containing it.
    * <br><br>
    * For example: input collection contains the two following label entries:
    * <table border="1">
    *  <tr><th>Identiset</th><th>Audience</th></tr>
    *  <tr><td>home</td><td>100, 200</td></tr>
    *  <tr><td>mobile</td><td>100, 300</td></tr>
    * </table>
    * <br><br>
    * The method returns the following collection: {@code ["home (100, 200)", "mobile (100, 300)"]}
    * 
    * @param audiences audiences to process
    * @return collection of formatted labels
    */
   public static Collection formatLabelGroups(Collection audiences)
   {
      List collector = new ArrayList();
      // The HashMap leaves the output order undefined. An audience label is appended once for
      // every identiset of that audience carrying the label.
      Map groups = new HashMap();

      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) audiences)
      {
         String audienceLabel = audience.getLabel();
         for (com.selroria.core.identiset.Identiset identiset : (List<com.selroria.core.identiset.Identiset>) audience.getIdentisets())
         {
            String identisetLabel = identiset.getLabel();
            if (groups.containsKey(identisetLabel))
            {
               Collection list = (Collection) groups.get(identisetLabel);
               list.add(audienceLabel);
            }
            else
            {
               List list = new ArrayList();
               list.add(audienceLabel);
               groups.put(identisetLabel, list);
            }
         }
      }

      for (Iterator i = groups.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry entry = (Map.Entry) i.next();
         String identisetLabel = (String) entry.getKey();
         List audienLabels = (List) entry.getValue();
         int count = audienLabels.size();
         // The lists are created holding one label, so this is always true for entries built
         // above.
         if (count > 0)
         {
            identisetLabel = identisetLabel + " (";
            // count tracks the labels still to come, so no comma follows the last one. Example:
            // home -> [100, 200] gives "home (100, 200)".
            for (String audiendLabel : (List<String>) audienLabels)
            {
               --count;
               identisetLabel = identisetLabel + audiendLabel;
               if (count > 0)
               {
                  identisetLabel = identisetLabel + ", ";
               }
            }
            identisetLabel = identisetLabel + ")";
         }
         collector.add(identisetLabel);
      }

      return collector;
   }

   /**
    * Nearly the same as {@link ContactHelper#formatLabelGroups(Collection) formatLabelGroups}. The difference
    * is that in this method you pass two collections, one containing audiences and one containing
    * identisets; only identisets of the second collection are listed.
    * <br><br>
    * Example: input collection identisets contains three identisets {@code [home, mobile, other]}. 
    * Input collection audiences contains three audiences {@code [100 (home, other), 200 (home), 300 (other)]}. 
    * Result will be a collection containing the formatted audience entries {@code ["100 (home, other)", "200 (home)", "300 (other)"]}.
    * 
    * @param audiences audiences to format
    * @param identisets identisets to use
    * @return collection of formatted string entries
    */
   public static Collection formatAudienceLabels(Collection audiences, Collection identisets)
   {
      Collection collector = new ArrayList();

      /*
       * iterate over audiences
       */
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) audiences)
      {
         String content = "";
         // first is true once the audience label and opening parenthesis have been written.
         boolean first = false;
         /*
          * iterate over identisets of the audience
          */
         for (com.selroria.core.identiset.Identiset identiset : (List<com.selroria.core.identiset.Identiset>) audience.getIdentisets())
         {
            String gl = identiset.getLabel();
            for (com.selroria.core.identiset.Identiset il : (Collection<com.selroria.core.identiset.Identiset>) identisets)
            {
               String nl = il.getLabel();
               // Every identiset in the second collection with a matching label appends that
               // label, so duplicate labels there repeat in the output.
               if (gl.equals(nl))
               {
                  if (first)
                  {
                     content += ", " + gl;
                  }
                  else
                  {
                     content = audience.getLabel() + " (" + gl;
                     first = true;
                  }
               }
            }
         }
         // Audiences with no matching identiset are left out of the result entirely. Example:
         // audience 200 (mobile) with identisets [home] adds nothing.
         if (content.length() > 0)
         {
            collector.add(content + ")");
         }
      }
      return collector;
   }

   /**
    * Format a group of strings. Each contact's personal identifier is
    * followed by the labels of the audiences containing the contact.
    * <br><br>
    * For example: input collection contains the two following list entries:
    * <table border="1">
    *  <tr><th>Contacts</th><th>Audience</th></tr>
    *  <tr><td>jdoe</td><td>100, 200</td></tr>
    *  <tr><td>msmith</td><td>100, 300</td></tr>
    * </table>
    * <br><br>
    * The method returns the following collection: {@code ["jdoe (100, 200)", "msmith (100, 300)"]}
    * 
    * @param audiences audiences to process
    * @return collection of formatted labels
    */
   public static Collection formatContactGroups(Collection audiences)
   {
      Collection collector = new ArrayList();
      // Contacts are keyed by personal identifier, so contacts sharing an identifier are merged
      // into one entry. The output order is undefined.
      Map groups = new HashMap();

      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) audiences)
      {
         String audienceLabel = audience.getLabel();
         for (com.selroria.core.model.Contact contact : (Collection<com.selroria.core.model.Contact>) audience.getAllContacts())
         {
            String contactName = contact.getPersonalIdentifier();
            if (groups.containsKey(contactName))
            {
               Collection list = (Collection) groups.get(contactName);
               list.add(audienceLabel);
            }
            else
            {
               List list = new ArrayList();
               list.add(audienceLabel);
               groups.put(contactName, list);
            }
         }
      }

      for (Iterator i = groups.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry entry = (Map.Entry) i.next();
         String contactName = (String) entry.getKey();
         List audienLabels = (List) entry.getValue();
         int count = audienLabels.size();
         if (count > 0)
         {
            contactName = contactName + " (";
            for (String audiendLabel : (List<String>) audienLabels)
            {
               --count;
               contactName = contactName + audiendLabel;
               if (count > 0)
               {
                  contactName = contactName + ", ";
               }
            }
            contactName = contactName + ")";
         }
         collector.add(contactName);
      }

      return collector;
   }

   /**
    * Collect all detail items in identiset list into a flat list.
    * 
    * @param identisets identisets to collect from
    * @return collection of detail items
    */
   public static Collection flattenDetailItems(Collection identisets)
   {
      Collection collector = new ArrayList();

      for (Iterator iterator = identisets.iterator(); iterator.hasNext();)
      {
         com.selroria.core.identiset.Identiset identiset = (com.selroria.core.identiset.Identiset) iterator.next();
         for (IContactDetailItem detailItem : (Collection<IContactDetailItem>) identiset.getItems())
         {
            collector.add(detailItem);
         }
      }
      return collector;
   }

   /**
    * Return display values of detail items which field category
    * contains the constant "name".
    * 
    * @param identisets list of Identiset objects
    * @return list of display values
    */
   public static List extractNameValues(List identisets)
   {
      List values = new ArrayList();
      for (Object identiset : identisets)
      {
         Collection items = ((com.selroria.core.identiset.Identiset) identiset).getItems();
         for (Object object : items)
         {
            IContactDetailItem item = (IContactDetailItem) object;
            // Items whose data yields a null display value still add a null entry.
            if ((item.getContactField().getCategories().contains("name")) && (item.getData() != null))
            {
               values.add(item.getData().getDisplayValue());
            }
         }
      }
      return values;
   }

   /**
    * Like {@link ContactHelper#extractNameValues(List) extractNameValues}.
    * Only the difference is that here You use a model object and not
    * a list of identisets.
    * 
    * @param contact contact to process
    * @return name values
    */
   public static List getNameValues(com.selroria.core.model.ContactRecord contact)
   {
      List values = new ArrayList();
      Collection items = null;
      if (contact instanceof com.selroria.core.contact.SelfContact)
      {
         items = ((com.selroria.core.contact.SelfContact) contact).getItems();
      }
      else
      {
         // Any ContactRecord that is not a SelfContact must be a Contact, or this cast fails.
         items = ((com.selroria.core.model.Contact) contact).getItems();
      }
      for (Object object : items)
      {
         IContactDetailItem item = (IContactDetailItem) object;
         if ((item.getContactField().getCategories().contains("name")) && (item.getData() != null))
         {
            values.add(item.getData().getDisplayValue());
         }
      }
      return values;
   }

   /**
    * Derive contact display name. Looks into detail items to find the full name item
    * and falls back to the personal identifier.
    * 
    * @param contact contact to find name for
    * @return display name
    */
   public static String getFullDisplayName(com.selroria.core.model.ContactRecord contact)
   {
      Object fullNameParticulars = null;
      String displayName = null;
      try
      {
         Collection col = contact.findItems(
               com.selroria.core.contact.contactfield.impl.FacetRegistry.getInstance().getContactField("FullName"), null);
         if (!col.isEmpty())
         {
            // Only the first FullName item is used, in the collection's iteration order.
            fullNameParticulars = ((IContactDetailItem) col.iterator().next()).getData();
            if (fullNameParticulars != null)
            {
               // The item data must be a FullNameParticulars, or this cast fails.
               displayName = ((FullNameParticulars) fullNameParticulars)
                     .getDisplayValue(FullNameParticulars.getDefaultNamingStyle());
            }
         }
      }
      catch (ContactFieldRegistryException e)
      {
         // A registry failure is printed, and the method falls back to the personal identifier.
         e.printStackTrace();
      }
      return (displayName == null ? contact.getPersonalIdentifier() : displayName);
   }

   /**
    * Get all contacts for the given alias.
    * 
    * @param identityUri identity for which we'll search corresponding contacts
    * @return list of contact objects
    */
   public static com.selroria.core.model.Contact[] findContacts(String identityUri)
   {
      return ContactHelper.findContactsFiltered(identityUri, true);
   }

   /**
    * Get all contacts for the given alias.
    * 
    * @param identityUri identity for which we'll search corresponding contacts
    * @param filterByEnrolment always filter for enrolled items
    * @return list of contact objects
    */
   public static com.selroria.core.model.Contact[] findContactsFiltered(String identityUri, boolean filterByEnrolment)
   {
      com.selroria.core.model.Contact[] result = new com.selroria.core.model.Contact[0];

      IContactDetailItem[] items = ContactHelper
            .findDetailItemsFiltered(identityUri, filterByEnrolment);
      if (items != null && items.length > 0)
      {
         Set contacts = new HashSet();
         for (IContactDetailItem item : items)
         {
            com.selroria.core.model.ContactRecord c = item.getContact();
            // Items owned by the self contact are dropped. The set merges contacts reached through
            // several items, and the array order is undefined.
            if (c != null && c instanceof com.selroria.core.model.Contact)
            {
               contacts.add(c);
            }
         }
         result = (com.selroria.core.model.Contact[]) contacts.toArray(new com.selroria.core.model.Contact[contacts.size()]);
      }
      return result;
   }

   /**
    * Get all detail items for the given alias.
    * 
    * @param identityUri identity for which we'll search corresponding contacts
    * @return array of detail items
    */
   public static IContactDetailItem[] findDetailItems(String identityUri)
   {
      return ContactHelper.findDetailItemsFiltered(identityUri, true);
   }

   /**
    * Get all detail items for the given alias.
    * 
    * @param identityUri identity for which we'll search corresponding contacts
    * @param filterByEnrolment always filter for enrolled items
    * @return array of detail items
    */
   public static IContactDetailItem[] findDetailItemsFiltered(String identityUri,
         boolean filterByEnrolment)
   {
      if (filterByEnrolment)
      {
         // The same static filter instance is shared by every call.
         return ContactHelper.searchDetailItems(identityUri, DEFAULT_FILTER);
      }
      else
      {
         return ContactHelper.searchDetailItems(identityUri, null);
      }
   }

   /**
    * Get all detail items for the given identity.
    * 
    * @param identityUri identity for which we'll search corresponding contacts
    * @param filter contact item filter
    * @return array of detail items
    */
   public static IContactDetailItem[] searchDetailItems(String identityUri,
         com.selroria.core.contact.ContactItemFilter filter)
   {
      IContactDetailItem[] items = new IContactDetailItem[0];
      String[] fields = ContactHelper.parseIdentityUri(identityUri);
      if (fields == null)
      {
         // An invalid URI yields an empty array, never null.
         return items;
      }
      try
      {
         com.selroria.core.contact.ContactManager csto = (com.selroria.core.contact.ContactManager) com.selroria.common.storage.locator.StorageLocator
               .getStorage("ContactStorage");

         /*
          * If we have a result, we operate in two steps:
          *    1. get an array of ids
          *    2. process the ids to get the actual detail items
          */
         Collection stage = csto.searchContacts(fields[1], fields[0], true);
         // The search above passes the value portion first and the name portion second, which is
         // the reverse of the order parseIdentityUri returns them in.
         if (!stage.isEmpty())
         {
            List collector = new ArrayList(stage.size());
            for (com.selroria.core.contact.ContactIdPair pair : (Collection<com.selroria.core.contact.ContactIdPair>) stage)
            {
               /*
                * Load corresponding detail items and
                * see whether they satisfy the filter.
                */
               IContactDetailItem item = csto.getDetailItem(pair.getSecondaryId());
               // A null filter accepts every item.
               if (filter == null || filter.accepts(item))
               {
                  collector.add(item);
               }
            }
            items = new IContactDetailItem[collector.size()];
            items = (IContactDetailItem[]) collector.toArray(items);
         }
      }
      catch (StorageException se)
      {
         // On a storage failure the empty array is returned.
         logger.error("FIXME", se);
      }
      return items;
   }

   /**
    * Split an identity URI into its name and value portion.
    * 
    * @param identityUri identity URI to split
    * @return array of name and value, or <code>null</code> if the URI is not valid
    */
   private static String[] parseIdentityUri(String identityUri)
   {
      if (StringUtil.isNull(identityUri, true))
      {
         return null;
      }
      String name = null;
      String value = null;

      /*
       * Split identity uri into name portion and value portion.
       * The resulting tokens will be included in the returned
       * object in given order (name, value).
       */
      if (identityUri.indexOf("identity://") == 0)
      {
         int offset = identityUri.indexOf('/', "identity://".length());
         if (offset > "identity://".length() && offset < identityUri.length() - 1)
         {
            /*
             * Everything contained in between is the name of the
             * item. Anything behind the slash (which we specifically check)
             * is the value portion of the item we're going to operate on.
             */
            name = identityUri.substring("identity://".length(), offset);
            // The value is everything after the first slash following the prefix, so it may itself
            // contain further slashes.
            value = identityUri.substring(offset + 1);
            return new String[] {name, value};
         }
      }
      /*
       * We did not find anything.
       */
      return null;
   }

   /**
    * Get contact by a given identity URI. This method
    * returns <code>null</code> if the identity cannot be found.
    * 
    * @param identityUri identity for which to get associated contact object
    * @return contact object found or <code>null</code> if none could be found
    */
   public static com.selroria.core.model.Contact getContactByIdentity(String identityUri)
   {
      Collection contacts = null;
      try
      {
         contacts = ((com.selroria.core.contact.ContactManager) com.selroria.common.storage.locator.StorageLocator.getStorage("ContactStorage"))
               .findContactsByName(identityUri);
         // Only the first contact in the collection's iteration order is returned.
         if (contacts.isEmpty())
         {
            return null;
         }
         /*
          * FIXME: We assume there to be one contact, but this might 
          * be wrong.
          */
         return (com.selroria.core.model.Contact) contacts.iterator().next();
      }
      catch (StorageException se)
      {
         logger.error("FIXME", se);
      }
      return null;
   }

   /**
    * Get the detail item of the given contact that best
    * characterizes its primary network identifier. 
    * Note that this method applies confidence rules
    * checks to allow maximum certainty for the validity
    * of the address.
    * 
    * @param contact contact to find info about
    * @return detail item with highest confidence
    */
   public static IContactDetailItem getPrimaryDetailItem(com.selroria.core.model.Contact contact)
   {
      return getDetailItem(contact, true);
   }

   /**
    * Get the detail item of the given contact that best
    * characterizes its primary network identifier.
    * 
    * @param contact contact to find info about
    * @param checkConfidence perform confidence checking mechanisms on returned item
    * @return detail item with highest confidence
    */
   public static IContactDetailItem getDetailItem(com.selroria.core.model.Contact contact,
         boolean checkConfidence)
   {
      /*
       * This is what will be returned by the method.
       */
      IContactDetailItem result = null;

      /*
       * Get all detail items with high confidence, we might 
       * want to evaluate the resulting array some time. At 
       * the moment we just return the first one.
       */
      Collection items = getMatchingDetailItems(contact, checkConfidence);
      if (items != null && !items.isEmpty())
      {
         // Only the first item in the collection's iteration order is used.
         result = (IContactDetailItem) items.iterator().next();
      }
      /*
       * If we have not found anything worthy, we look for an enrolled 
       * item we can return instead.
       */
      if (result == null)
      {
         // This fallback also schedules a listing refresh as a side effect.
         result = ContactHelper.getFirstEnrolmentItem(contact);
      }
      return result;
   }

   /**
    * Build the destination string to refer to the specified contact by.
    * 
    * @param contact contact to find destination address for
    * @return destination string
    */
   public static String toDestinationString(com.selroria.core.model.Contact contact)
   {
      String destination = null;
      ContactMessageDestination dest = new ContactMessageDestination(contact, DestinationType.TO);
      com.selroria.core.message.DestinationSet list = new MessageDestinationSet();
      list.addDestination(dest);
      // The single TO destination is rendered through the destination set's toString.
      destination = list.toString();
      return destination;
   }

   /**
    * Get all detail items for the given contact. This method
    * collects all detail items matching the criteria behind
    * the {@link ContactHelper#getDetailItem(com.selroria.core.model.Contact, boolean)} method
    * in addition to all enrolled items.
    * 
    * @param contact contact to find info about
    * @return detail items
    */
   public static List getAllDetailItems(com.selroria.core.model.Contact contact)
   {
      List items = new ArrayList();

      Collection ratedItems = getMatchingDetailItems(contact, true);
      if (ratedItems != null && !ratedItems.isEmpty())
      {
         items.addAll(ratedItems);
      }
      Collection enrolledItems = getEnrolledItems(contact);
      if (enrolledItems != null && !enrolledItems.isEmpty())
      {
         // Rated items come first. The list is not deduplicated, so an item that is both recently
         // used and enrolled appears twice.
         items.addAll(enrolledItems);
      }
      return items;
   }

   /**
    * Get the detail items of the given contact that best
    * characterize its primary network identifier.
    * 
    * @param contact contact to find info about
    * @param checkConfidence perform confidence checking mechanisms on returned item
    * @return detail item(s) with highest confidence
    */
   public static Collection getMatchingDetailItems(com.selroria.core.model.Contact contact, boolean checkConfidence)
   {
      Collection result = new ArrayList();

      /*
       * Errors are logged; in that case the
       * items collected so far are returned.
       */
      try
      {
         com.selroria.common.dht.DhtService dhtService = (com.selroria.common.dht.DhtService) ServiceLocator
               .lookup(com.selroria.common.dht.DhtService.class.getName());

         /*
          * Retrieve at least one contact item that has been communicated in
          * the past. If there is any and it's reachable right now we use that.
          */
         com.selroria.core.contact.RecentItemsList recent = null;
         String xml = contact.getRecentItemsXml();
         if (!StringUtil.isNull(xml))
         {
            recent = (com.selroria.core.contact.RecentItemsList) XStreamConnector.getInstance().fromXml(xml);
         }
         if (recent == null || recent.getRecentItems().isEmpty())
         {
            // Without any recent items the result is empty, whether or not confidence is checked.
            // Enrolled items are not considered here.
            return result;
         }
         /*
          * Iterate over every contact item contained 
          * by the contact. If we find one that has been 
          * used previously, operate on that one. If we
          * need confidence, we should find one.
          */
         for (Iterator iterator = contact.getItems().iterator(); iterator.hasNext();)
         {
            IContactDetailItem item = (IContactDetailItem) iterator.next();
            // Recent items are matched by the string form of the UnifiedID built from the item's
            // identity URI.
            if (recent.containsRecent(UnifiedID.fromIdentityURI(item.getIdentityURI())
                  .toString()))
            {
               if (checkConfidence)
               {
                  // If the DHT lookup yields null, confidence checking never adds an item and the
                  // result stays empty.
                  if (dhtService != null)
                  {
                     com.selroria.core.listing.ListingLookup ll = new com.selroria.core.listing.ListingLookup(contact, item
                           .getIdentityURI());
                     if (ll.getConfidence() == BpStatus.CONFIDENT)
                     {
                        result.add(item);
                        // With confidence checking at most one item is returned: the first
                        // CONFIDENT one in the contact's detail item order.
                        return result;
                     }
                  }
               }
               else
               {
                  // Without confidence checking, every recently used item is collected.
                  result.add(item);
               }
            }
         }
      }
      catch (FacilityNotFoundException fnfe)
      {
         // A missing DHT service is logged as fatal and yields an empty result. Any other failure
         // returns the items gathered so far.
         ContactHelper.logDhtMissing(fnfe);
      }
      catch (Exception e)
      {
         logger.error("CHECKME", e);
      }
      return result;
   }

   /**
    * Record that the user communicated with the given identity (a message
    * sent to it or received from it): its unified id joins the recent items
    * of the contacts holding it, in memory, as no column keeps them.
    * 
    * @param identityUri identity communicated with
    */
   public static void addRecentItem(String identityUri)
   {
      for (com.selroria.core.model.Contact contact : findContactsFiltered(identityUri, false))
      {
         String id = UnifiedID.fromIdentityURI(identityUri).toString();
         String xml = contact.getRecentItemsXml();
         com.selroria.core.contact.RecentItemsList recent = StringUtil.isNull(xml) ? new com.selroria.core.contact.RecentItemsList()
               : (com.selroria.core.contact.RecentItemsList) XStreamConnector.getInstance().fromXml(xml);
         if (!recent.containsRecent(id) && contact instanceof ContactProxy)
         {
            recent.getRecentItems().add(id);
            ((ContactProxy) contact).setRecentItemsXml(XStreamConnector.getInstance().toXml(recent));
         }
      }
   }

   /**
    * Get the first enrolled detail item.
    * 
    * @param contact contact to get item for
    * @return detail item or null
    */
   public static IContactDetailItem getFirstEnrolmentItem(com.selroria.core.model.Contact contact)
   {
      IContactDetailItem item = null;

      /*
       * Collect all items enrolled by the user.
       */
      Collection enrolled = getEnrolledItems(contact);
      if (enrolled != null && !enrolled.isEmpty())
      {
         item = (IContactDetailItem) enrolled.iterator().next();
      }

      return item;
   }

   /**
    * Get all enrolled detail items. Also schedules a listing
    * refresh for the contact.
    * 
    * @param contact contact to get items for
    * @return detail items collection
    */
   public static Collection getEnrolledItems(com.selroria.core.model.Contact contact)
   {
      Collection enrolled = new ArrayList();

      // Every call schedules a listing refresh for the contact, including calls made through
      // getFirstEnrolmentItem, getDetailItem and getAllDetailItems.
      com.selroria.core.timedservice.impl.ServiceRegistry.whenReady(new ListingRefreshListener(contact));

      for (Iterator i = contact.getItems().iterator(); i.hasNext();)
      {
         IContactDetailItem item = (IContactDetailItem) i.next();
         if (item.getEnrolment() != null)
         {
            enrolled.add(item);
         }
      }
      return enrolled;
   }

   /**
    * Log error information about missing DHT service.
    * 
    * @param fnfe exception that was thrown on service lookup
    */
   private static void logDhtMissing(FacilityNotFoundException fnfe)
   {
      logger.fatal("DHT application reference not found", fnfe);
   }

   /**
    * Revoke enrolment of a detail item.
    * 
    * Also tries to revoke the enrolment on all endorsed items
    * 
    * @param item detail item to revoke enrolment for
    */
   public static void revokeEnrolment(IContactDetailItem item)
   {
      try
      {
         com.selroria.core.model.Enrolment enrolment = item.getEnrolment();
         if (enrolment == null)
         {
            return;
         }
         /*
          * We need to be up-to-date because the enrolment
          * passed in might have detached items.
          */
         enrolment = getEnrolmentStorage().getEnrolment(enrolment.getId(), true);
         // Null after the reload means the enrolment is no longer stored. In that case nothing is
         // revoked and the item keeps its enrolment reference.
         if (enrolment != null)
         {
            // revoke all endorsed enrolments
            if (enrolment.getKeyset() != null && enrolment.getKeyset().getCertificate() != null)
            {
               try
               {
                  // The endorsing identity is the certificate's subject DN. Items of the same
                  // contact whose endorsement names this identity are revoked recursively. An item
                  // without an enrolment returns at once.
                  String identity = com.selroria.common.crypto.CryptoProvider.getInstance().parseCertificate(
                        enrolment.getKeyset().getCertificate()).getSubjectDN().getName();
                  Collection detailItems = item.getContact().getItems();
                  for (Iterator i = detailItems.iterator(); i.hasNext();)
                  {
                     IContactDetailItem detail = (IContactDetailItem) i.next();
                     // check if endorsed
                     com.selroria.core.endorsement.Endorsement endorsement = getEndorsementStorage()
                           .getEndorsementByContact(detail.getId());
                     if (endorsement != null && endorsement.getContactIdentity().equals(identity))
                     {
                        // revoke enrolment of the endorsed item
                        revokeEnrolment(detail);
                     }
                  }
               }
               catch (CipherException e)
               {
                  // A certificate that cannot be converted only skips the pass over endorsed
                  // items. This item's own revocation continues below.
                  logger.warn("Invalid cerificate for item " + item.getIdentity(), e);
               }
            }
            // publish unenrolment
            ((com.selroria.core.enrolment.publish.EnrolmentPublisher) com.selroria.core.timedservice.impl.ServiceRegistry
                  .getInstance().getService(com.selroria.core.enrolment.publish.EnrolmentPublisher.SERVICE_ID))
                  .unenrol(enrolment);
            // delete enrolment
            getEnrolmentStorage().removeEnrolment(enrolment);
            enrolment.setDirty(true);

            // remove endorsements
            com.selroria.core.endorsement.Endorsement endorsement = getEndorsementStorage()
                  .getEndorsementByContact(item.getId());
            // Only endorsements carrying certificate info are removed; any other endorsement of
            // the item stays in storage.
            if (endorsement != null && endorsement.getCertificateInfo() != null)
            {
               getEndorsementStorage().removeEndorsement(endorsement);
            }

            // handle pending identity
            com.selroria.core.pending.PendingIdentity pending = getPendingIdentityStorage().findPendingIdentityByType(
                  item.getId());
            if (pending != null)
            {
               // The field is set at this point, because getPendingIdentityStorage() was just
               // called. Had that lookup returned null, the call above would already have thrown
               // NullPointerException.
               pendingIdentityStorage.updatePendingIdentity(pending);
            }
            // The item's own reference is cleared last, after publishing, deletion, endorsement
            // removal and the pending identity update, all of which work from the reloaded
            // enrolment or the item id.
            item.setEnrolment(null);
         }
      }
      catch (StorageException e)
      {
         // A storage failure stops the sequence part way. Steps already done are not undone, and
         // the exception is not passed to the caller.
         e.printStackTrace();
      }
   }

   /**
    * Revoke the enrolment of the detail item. If the item is used as sender
    * item of an audience, the enrolment is only revoked if the matcher
    * matches the item.
    * 
    * @param item detail item to check for matching
    * @param matcher the matcher
    * @return true if the enrolment has been revoked
    */
   public static boolean checkAndRevoke(IContactDetailItem item, com.selroria.core.contact.ContactItemMatcher matcher)
   {
      /*
       * Check whether the detail item is
       * audience-relevant.
       */
      boolean usedByAudience = false;
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) getAudienceStorage().getAudiences())
      {
         int itemID = audience.getContactDetailItemId();
         // Items are matched to audiences by id alone.
         if (item.getId() == itemID)
         {
            usedByAudience = true;
            break;
         }
      }
      /*
       * Items not used by any audience are always
       * revoked; audience items only if the matcher
       * matches them.
       */
      boolean revoke;
      if (usedByAudience)
      {
         // The matcher is consulted only for items serving as an audience's sender item.
         revoke = matcher.matches(item);
      }
      else
      {
         revoke = true;
      }
      if (revoke)
      {
         ContactHelper.revokeEnrolment(item);
      }
      return revoke;
   }

   /**
    * Lock application and run. This method locks all critical data structures
    * using the {@link ContactHelper#runLockedWith(String, Runnable, boolean) 
    * runLockedWith} and sets "include audiences"-property to <code>true</code>.
    * 
    * @param message message to output when locks are lined up
    * @param target runnable to start
    */
   public static void runLocked(String message, Runnable target)
   {
      ContactHelper.runLockedWith(message, target, true);
   }

   /**
    * Lock application and run. Locks contacts and, if requested, audiences and invokes
    * the target method.
    * 
    * @param message message to output when locks are lined up
    * @param target runnable to start
    * @param syncAudiences <code>true</code> to lock audiences as well
    */
   public static void runLockedWith(String message, Runnable target, boolean syncAudiences)
   {
      StorageTask r = null;
      StorageTask c = null;
      if (syncAudiences)
      {
         // Audiences are locked before contacts and released after them. Taking the two locks in
         // one fixed order in every caller keeps two threads from each holding one lock while
         // waiting for the other.
         r = ContactHelper.getAudienceStorage().createTransaction(message);
      }
      try
      {
         c = ContactHelper.getContactStorage().createTransaction(message);
         target.run();
      }
      finally
      {
         // Locks are released in the reverse of the order they were taken. This runs in finally,
         // so it happens even when the target throws.
         if (c != null)
         {
            c.close();
         }
         if (r != null)
         {
            r.close();
         }
      }
   }

   /**
    * Clear cached contact fields of the given contact and mark it dirty.
    * 
    * @param contact contact to clear
    */
   public static void clearContactFields(com.selroria.core.model.Contact contact)
   {
      if (contact != null)
      {
         // A null contact is ignored.
         contact.setFullNameCache(null);
         contact.setNamesCached(false);
         contact.setIdentityCache(null);
         contact.setDirty(true);
      }
   }

   /**
    * Converter method to turn a given string into a hashtag-string.
    * In this implementation, hashtags have the format %word%word%...%,
    * words being separated by spaces, tabs or percent signs.
    * Subsequent separators are collapsed into one.
    * 
    * @param part part of the string to hashtag
    * @param preserveCase <code>true</code> if case should be kept
    * @return hashtagged string
    */
   public static String toHashtag(String part, boolean preserveCase)
   {
      if (StringUtil.isNull(part))
      {
         // Null or empty input is returned unchanged, with no surrounding '%'.
         return part;
      }
      /*
       * We'll store our result in a
       * string builder.
       */
      StringBuilder hashtag = new StringBuilder();
      /*
       * Initialize the tag by passing a
       * token separator to the buffer.
       */
      hashtag.append('%');
      // Starting in separator mode drops leading separators and keeps the opening '%' from being
      // doubled.
      boolean sepmode = true;
      /*
       * Iterate over every character of the
       * string to map.
       */
      for (int i = 0, l = part.length(); i < l; i++)
      {
         char ch = part.charAt(i);
         /*
          * If we have a valid character
          * that is no separator, we pass
          * it to the buffer. If we find a
          * separator, we might pass it as
          * well if we are in non-separator
          * mode.
          */
         if ((ch != (char) 0x20) && (ch != (char) 0x09) && (ch != (char) 0x25))
         {
            char append = (preserveCase) ? ch : Character.toLowerCase(ch);
            sepmode = false;
            hashtag.append(append);
         }
         else
         {
            if (!sepmode)
            {
               hashtag.append('%');
               sepmode = true;
            }
         }
      }
      /*
       * We close the tag with a separator
       * unless one has already been added in
       * the end.
       */
      if (!sepmode)
      {
         // Example: "Hello  World%" becomes "%hello%world%" when case is not preserved. Input made
         // only of separators yields just "%".
         hashtag.append('%');
      }
      return hashtag.toString();
   }

   /**
    * Build from information for the given contact.
    * 
    * @param contact contact to create from info for
    * @return from information
    */
   public static FromInformation getFromInformation(com.selroria.core.model.Contact contact)
   {
      /*
       * Delegate further processing.
       */
      return ContactHelper.buildFromInformation(contact, null);
   }

   /**
    * Build from information for the given contact.
    * 
    * @param contact contact to create from field value for
    * @param audiences collection of audiences to get entries from
    * @return from information instance
    */
   public static FromInformation buildFromInformation(com.selroria.core.model.Contact contact, Collection audiences)
   {
      FromInformation from = new FromInformation();

      /*
       * First of all, we take a look at the audiences
       * of the contact when building our from information.
       */
      for (Iterator i = new ArrayList(getAudiencesOf(contact)).iterator(); i.hasNext();)
      {
         com.selroria.core.audience.Audience audience = (com.selroria.core.audience.Audience) i.next();
         // An audience is skipped only when it has no entity name and no sender item, that is,
         // when the id is 0. An audience with a name but id 0 still adds an entry.
         if (!StringUtil.isNotNull(audience.getEntityName()) && audience.getContactDetailItemId() == 0)
         {
            continue;
         }
         IdentityEntry entry = new IdentityEntry(audience.getEntityName(), audience.getIdentityUri(false));
         from.addEntry(entry);
      }
      /*
       * If we have been successful (have valid from information),
       * return the result.
       */
      if (from.isValid())
      {
         // When the contact's own audiences give valid information, the passed-in audiences are
         // never consulted.
         return from;
      }
      /*
       * If we know of audiences the method has been invoked with,
       * we feed them into the from field.
       */
      if (audiences != null)
      {
         // Entries added by the first pass stay in place; the passed-in audiences are appended
         // after them.
         for (Iterator i = audiences.iterator(); i.hasNext();)
         {
            com.selroria.core.audience.Audience audience = (com.selroria.core.audience.Audience) i.next();
            if (!StringUtil.isNotNull(audience.getEntityName()) && audience.getContactDetailItemId() == 0)
            {
               continue;
            }
            IdentityEntry entry = new IdentityEntry(audience.getEntityName(), audience.getIdentityUri(false));
            from.addEntry(entry);
         }
         /*
          * If we have been successful,
          * return the result.
          */
         if (from.isValid())
         {
            return from;
         }
      }
      /*
       * Gather default sender name and
       * the corresponding identity.
       */
      String name = getSelroriaSettings().getString("sender.default.name");
      // This is reached only when neither pass produced valid information. The default entry is
      // appended after any entries already added, and "Not set!" stands in for a missing name or
      // sender item.
      if (StringUtil.isNull(name))
      {
         name = "Not set!";
      }
      int defaultSenderId = getSelroriaSettings().getInt("sender.default.id");
      IContactDetailItem found = ContactHelper.getSelfContact().getItemById(defaultSenderId);
      String defaultSenderUri = "Not set!";
      if (found != null)
      {
         defaultSenderUri = found.getIdentityURI();
      }
      IdentityEntry l1entry = new IdentityEntry(name, defaultSenderUri);
      from.addEntry(l1entry);

      return from;
   }

   /**
    * Find active enrolment for identity.
    * 
    * @param identity identity for which we'll lookup matching enrolment object
    * @return enrolment matching identity
    */
   public static com.selroria.core.model.Enrolment findEnrolmentByIdentity(String identity)
   {
      com.selroria.core.model.Enrolment result = null;
      if (identity != null)
      {
         try
         {
            for (com.selroria.core.model.Enrolment enrolment : (Collection<com.selroria.core.model.Enrolment>) getEnrolmentStorage().getEnrolments())
            {
               if (identity.equals(enrolment.getIdentity()))
               {
                  // The first active enrolment with this identity wins; inactive matches are
                  // skipped.
                  if (!enrolment.isInactive())
                  {
                     /*
                      * Reload the enrolment we return 
                      * to have a clean object around.
                      */
                     result = getEnrolmentStorage().getEnrolment(enrolment.getId(), true);
                     break;
                  }
               }
            }
         }
         catch (StorageException se)
         {
            // A storage failure becomes UnknownIdentityException carrying the identity and the
            // failure message only.
            throw new UnknownIdentityException(identity, se.getMessage());
         }
      }
      return result;
   }

   /**
    * Find first identiset of audience.
    * 
    * @param audience audience to check
    * @return identiset object or <code>null</code>
    */
   public static com.selroria.core.identiset.Identiset getFirstIdentiset(com.selroria.core.audience.Audience audience)
   {
      com.selroria.core.identiset.Identiset result = null;
      if (audience != null)
      {
         List identisets = audience.getIdentisets();
         if (identisets != null && !identisets.isEmpty())
         {
            result = (com.selroria.core.identiset.Identiset) identisets.get(0);
         }
      }
      return result;
   }

   /**
    * Collect the first identiset of every audience the contact belongs to.
    * 
    * @param contact contact to collect identisets for
    * @return collection of identisets
    */
   public static Collection collectIdentisetsOfContact(com.selroria.core.model.Contact contact)
   {
      Collection identisets = new ArrayList();

      if (contact == null) return identisets;

      /*
       * Iterate over audiences and collect identisets.
       */
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) getAudiencesOf(contact))
      {
         // Only the first identiset of each audience is taken. The result is a list, so an
         // identiset that comes first in several audiences appears several times.
         com.selroria.core.identiset.Identiset identiset = getFirstIdentiset(audience);
         if (identiset != null)
         {
            identisets.add(identiset);
         }
      }
      return identisets;
   }

   /**
    * Return all contacts having at least one enrolled detail item.
    * 
    * @return list of contacts
    */
   public static Collection getEnrolledContacts()
   {
      ArrayList collector = new ArrayList();

      /*
       * Get all contacts available and
       * process the items one-by-one.
       */
      outer: for (com.selroria.core.model.Contact contact : (Collection<com.selroria.core.model.Contact>) getContactQuery().getAllContacts())
      {
         for (IContactDetailItem item : (Collection<IContactDetailItem>) contact.getItems())
         {
            /*
             * Skip items that are
             * not enrolled.
             */
            if (item.getEnrolment() == null)
            {
               continue;
            }
            /*
             * We have an enrolment.
             * Add our entry.
             */
            collector.add(contact);
            // The labelled continue moves on to the next contact after the first enrolled item, so
            // each contact is added at most once.
            continue outer;
         }
      }
      return collector;
   }

   /**
    * Perform a shallow contact existence check. Checks whether the given contact
    * can be reloaded from the contact storage. This check does not perform any
    * content comparison between the two contact objects.
    * 
    * @param contact contact to check for existence.
    * @return <code>true</code> if the contact exists
    */
   public static boolean hasContact(com.selroria.core.model.Contact contact)
   {
      if (contact == null)
      {
         return false;
      }
      // Existence is decided by the id alone. A different object with the same id counts as
      // present.
      com.selroria.core.model.Contact reference = getContactQuery().getContactEntity(contact.getId());
      if (reference == null)
      {
         return false;
      }
      // TODO : Add more comparison code in order to check for different objects with identical ids.
      return true;
   }

   /**
    * Check if the given contact item is contained in audiences or 
    * the settings layer.
    * 
    * @param item item to check
    * @return <code>true</code> if sender item
    */
   public static boolean isSenderIdentity(IContactDetailItem item)
   {
      boolean result = false;

      /*
       * Check if the item is set as default. If
       * that is the case we directly return. If we
       * operate over the default, it is by definition
       * always a sender identity.
       */
      int id = item.getId();
      // The default sender item counts as a sender identity whether or not any audience uses it.
      int defaultSenderId = ContactHelper.getSelroriaSettings().getInt("sender.default.id");
      if (id == defaultSenderId)
      {
         return true;
      }
      /*
       * Check each audience whether it is 
       * associated with the detail item. If 
       * we can find one, the item is indeed 
       * sender item.
       */
      for (com.selroria.core.audience.Audience audience : (Collection<com.selroria.core.audience.Audience>) ContactHelper.getAudienceStorage().getAudiences())
      {
         if (id == audience.getContactDetailItemId())
         {
            result = true;
            break;
         }
      }
      return result;
   }

   /**
    * Get sender ID of audience.
    *
    * @param audience audience to lookup sender for
    * @return detail item id of sender
    */
   public static int getSenderId(com.selroria.core.audience.Audience audience)
   {
      int sender = 0;
      if (audience != null)
      {
         sender = audience.getContactDetailItemId();
      }
      // 0 marks an audience without its own sender item, so a null audience or id 0 falls back to
      // the default setting.
      if (sender == 0)
      {
         sender = ContactHelper.getSelroriaSettings().getInt("sender.default.id");
      }
      return sender;
   }

   /**
    * Get sender name of audience.
    *
    * @param audience audience to lookup sender for
    * @return name of sender
    */
   public static String getSenderName(com.selroria.core.audience.Audience audience)
   {
      String sender = null;
      if (audience != null)
      {
         sender = audience.getEntityName();
      }
      // A null or empty entity name falls back to the default sender name, which may itself be
      // null.
      if (StringUtil.isNull(sender))
      {
         sender = ContactHelper.getSelroriaSettings().getString("sender.default.name");
      }
      return sender;
   }

   /**
    * Get sender URI of audience.
    * 
    * @param audience given audience
    * @return sender uri
    */
   public static String getSenderUri(com.selroria.core.audience.Audience audience)
   {
      String uri = "Not set!";
      int id = getSenderId(audience);
      // "Not set!" is returned when no sender id is set at all or when the self contact has no
      // detail item with that id.
      if ((id != 0) && (ContactHelper.getSelfContact().getItemById(id) != null))
      {
         uri = ContactHelper.getSelfContact().getItemById(id).getIdentityURIWithoutPrefix();
      }
      return uri;
   }
}
