/*
 * Holds one detail of a contact (value, contact field, qualifier, owner, description, enrolment,
 * category) and reports changes to the owning ManagedContact, which it resolves lazily through a
 * ContactReference built from the record and factory. The plain setters and those ending in
 * Internal store values silently, for loading and copying. setData, setIndelible, setOwnedBy,
 * setDescription and setQualifier skip unchanged values and otherwise call one notify method, and
 * setEnrolment always notifies. Equality and hashing use only the value and the contact field
 * reference, so setContactFieldId must run before an item is hashed. delete clears the value, then
 * revokes enrolments tied to the same certificate subject.
 */
package com.selroria.core.contact.impl;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.ContactPlugin;
import com.selroria.core.contact.category.Category;
import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.contact.contactfield.impl.ContactFieldReference;
import com.selroria.core.endorsement.Endorsement;
import com.selroria.core.endorsement.EndorsementStorage;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.value.IContactItemValue;

import java.util.Collection;
import java.util.Iterator;

/**
 * A JavaBean class for dealing with model-bound details on the contact.
 */
public class ContactDetailItemImpl implements IContactDetailItem {

  private IContactItemValue myData;
  /**
   * Zero means no change has been recorded; setData stamps the wall-clock time in milliseconds
   * only when it stores a non-null value.
   */
  private long lastDataChange = 0L;
  /**
   * Stays -1 until setId; ContactIndex.addItem refuses negative ids, so such an item cannot be
   * indexed.
   */
  private int id = -1;
  private int ownedBy = -1;
  private boolean indelible;
  private String myDescription;

  private String myQualifier;
  /**
   * Resolves and caches the owning ManagedContact; every notify method goes through it.
   */
  private ContactReference contactHolder;
  private ContactFieldReference contactFieldRef;
  private Enrolment enrolment;
  /**
   * Lazily filled cache for getCategoryId; null means not yet computed.
   */
  private String categoryId;

  public ContactDetailItemImpl(final ContactRecord model,
      final ContactFactory factory) {
    super();
    contactHolder = new ContactReference(model, factory);
  }

  public void setDataInternal(final IContactItemValue newValue) {
    myData = newValue;
  }

  public void setLastDataChange(final long timestamp) {
    lastDataChange = timestamp;
  }

  public void setId(final int newValue) {
    id = newValue;
  }

  public void setOwnedByInternal(final int newValue) {
    ownedBy = newValue;
  }

  public void setIndelibleInternal(final boolean newValue) {
    indelible = newValue;
  }

  public void setDescriptionInternal(final String newValue) {
    myDescription = newValue;
  }

  public void setQualifierInternal(final String newValue) {
    myQualifier = newValue;
  }

  public int getId() {
    return id;
  }

  public int getOwnedBy() {
    return ownedBy;
  }

  public boolean isIndelible() {
    return indelible;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getQualifier() {
    return myQualifier;
  }

  public void setContactFieldId(final String newValue) {
    // Each call builds a new reference that replaces the previous one.
    contactFieldRef = new ContactFieldReference(newValue);
  }

  /** {@inheritDoc IContactDetailItem} */
  public ContactRecord getContact() {
    return getOwningContact();
  }

  public IContactField getContactField() {
    return contactFieldRef == null ? null : contactFieldRef.getContactField();
  }

  public IContactItemValue getData() {
    return myData;
  }

  public long getLastDataChange() {
    return lastDataChange;
  }

  /**
   * Three outcomes: an equal value, null over null included, does nothing; a null or isNull value
   * clears the data and reports onDetailChanged with the qualifier and description read before
   * clearing, leaving lastDataChange untouched; any other value is stored, timestamped and
   * reported through onValueChanged with the previous value.
   */
  public void setData(final IContactItemValue value) {
    final IContactItemValue previous = getData();
    if (NullSafeObjects.equals(previous, value)) {
      return;
    }
    if (value == null || value.isNull()) {
      // value removed: the owning contact is told about the removal.
      final String qualifier = getQualifier();
      final String description = getDescription();
      setDataInternal(null);
      getOwningContact().onDetailChanged(this, qualifier, previous, description);
      return;
    }
    setDataInternal(value);
    setLastDataChange(System.currentTimeMillis());
    notifyDataChanged(previous);
  }

  public void setIndelible(final boolean flag) {
    if (indelible == flag) {
      return;
    }
    setIndelibleInternal(flag);
    notifyUpdated();
  }

  public void setOwnedBy(final int newValue) {
    // Both ints are boxed to Integer here, so the check compares numeric values; an equal owner
    // sends no notification.
    if (NullSafeObjects.equals(ownedBy, newValue)) {
      return;
    }
    ownedBy = newValue;
    notifyUpdated();
  }

  public void setDescription(final String newValue) {
    final String current = myDescription;
    if (NullSafeObjects.equals(current, newValue)) {
      return;
    }
    setDescriptionInternal(newValue);
    notifyDescriptionChanged(current);
  }

  public void setQualifier(final String newValue) {
    final String current = myQualifier;
    if (NullSafeObjects.equals(current, newValue)) {
      return;
    }
    setQualifierInternal(newValue);
    notifyQualifierChanged(current);
  }

  /**
   * Shared by setIndelible and setOwnedBy; the update reaches the owning contact through its
   * onContactAdded callback.
   */
  private void notifyUpdated() {
    final ManagedContact con = getOwningContact();
    con.onContactAdded(this);
  }

  /**
   * A description change is reported through onFieldAdded, passing the old description.
   */
  private void notifyDescriptionChanged(final String previous) {
    final ManagedContact con = getOwningContact();
    con.onFieldAdded(this, previous);
  }

  /**
   * A qualifier change is reported through onFieldRemoved, passing the old qualifier.
   */
  private void notifyQualifierChanged(final String previous) {
    final ManagedContact con = getOwningContact();
    con.onFieldRemoved(this, previous);
  }

  private void notifyDataChanged(final IContactItemValue previous) {
    final ManagedContact con = getOwningContact();
    con.onValueChanged(this, previous);
  }

  /**
   * Used by setEnrolment and createEnrolment; it calls the owning contact's onContactDeleted
   * callback.
   */
  private void notifyEnrolmentChanged() {
    final ManagedContact con = getOwningContact();
    con.onContactDeleted(this);
  }

  public void notifyRemoved() {
    final ManagedContact con = getOwningContact();
    con.onDetailRemoved(this);
  }

  public ManagedContact getOwningContact() {
    return contactHolder.getContact();
  }

  public void delete() {
    // Clearing the value first means the owning contact is told of the removal even when there is
    // no enrolment to revoke.
    setData(null);
    Enrolment e1 = getEnrolment();
    if (e1 == null) {
      return;
    }
    // The enrolment is reloaded from storage by its id, and revocation runs only if storage still
    // returns it.
    e1 = ContactHelper.getEnrolmentStorage().getEnrolment(e1.getId(), true);
    if (e1 != null) {
      try {
        final EndorsementStorage endorsements = (EndorsementStorage)StorageLocator
            .getStorage("EndorsementStorage");
        // Subject DN name of the certificate in the enrolment's keyset; an endorsement whose
        // contact identity equals this string marks an item for revocation.
        final String principalName = CryptoProvider.getInstance()
            .parseCertificate(e1.getKeyset().getCertificate())
            .getSubjectDN().getName();
        // Walks every item of the same contact, this one included, and revokes each one whose
        // endorsement names this principal; this item's own enrolment is revoked afterwards in any
        // case.
        for (IContactDetailItem item : (Collection<IContactDetailItem>)getContact()
            .getItems()) {
          Endorsement endorsement = endorsements
              .getEndorsementByContact(item.getId());
          if (endorsement != null
              && endorsement.getContactIdentity().equals(principalName)) {
            ContactHelper.revokeEnrolment(item);
          }
        }
        ContactHelper.revokeEnrolment(this);
      } catch (Exception e) {
        throw new IllegalStateException("Could not revoke enrolments of " + this, e);
      }
    }
  }

  /**
   * Accepts any ContactDetailItemImpl, subclasses included, and compares only data and contact
   * field, so items with different ids or qualifiers can be equal.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ContactDetailItemImpl) {
      if (isEqualTo((ContactDetailItemImpl)obj)) {
        return true;
      }
    }
    return false;
  }

  public int hashCode() {
    // Example: with no data the value part is 566, so the hash is 566 + 31 × the field reference's
    // hash; contactFieldRef must be set, just as isEqualTo needs it.
    return NullSafeObjects.hashCode(myData) + 31 * contactFieldRef.hashCode();
  }

  public boolean isEqualTo(final ContactDetailItemImpl rhs) {
    if (this == rhs) {
      return true;
    }
    if (rhs == null) {
      return false;
    }
    if (NullSafeObjects.equals(myData, rhs.myData)
        && contactFieldRef.equals(rhs.contactFieldRef)) {
      return true;
    }
    return false;
  }

  /** {@inheritDoc IContactDetailItem} */
  public Enrolment getEnrolment() {
    return enrolment;
  }

  /** {@inheritDoc IContactDetailItem} */
  public void setEnrolmentInternal(final Enrolment enrolment) {
    this.enrolment = enrolment;
  }

  /** {@inheritDoc IContactDetailItem} */
  public void setEnrolment(final Enrolment enrolment) {
    setEnrolmentInternal(enrolment);
    notifyEnrolmentChanged();
  }

  /** {@inheritDoc IContactDetailItem} */
  public Enrolment createEnrolment(final boolean revoke,
      final String description) {
    // The result is read from the enrolment field after the owning contact has been notified.
    createEnrolmentInternal(revoke, description);
    notifyEnrolmentChanged();
    return enrolment;
  }

  /** {@inheritDoc IContactDetailItem} */
  public Enrolment createEnrolmentInternal(final boolean revoke,
      final String description) {
    try {
      UnifiedID uid;
      // Storage receives this item's id and the identity URI normalised through UnifiedID.
      uid = UnifiedID.parse(getIdentityURI());
      enrolment = ((EnrolmentStorage)StorageLocator
          .getStorage("EnrolmentStorage")).createEnrolment(id, uid.toString(),
          revoke, description);
    } catch (Exception e) {
      // On failure the error is only printed, and enrolment keeps whatever it held before, which
      // is then returned.
      e.printStackTrace();
    }
    return enrolment;
  }

  /** {@inheritDoc IContactDetailItem} */
  public String getIdentity() {
    // Null data gives a null identity, which makes both identity URI methods return null as well.
    return (getData()) == null ? null : getData().getIdentity();
  }

  /** {@inheritDoc IContactDetailItem} */
  public String getIdentityURI() {
    final String identity = getIdentityURIWithoutPrefix();
    if (identity == null) {
      return null;
    }
    return "identity://" + identity;
  }

  /** {@inheritDoc IContactDetailItem} */
  public String getIdentityURIWithoutPrefix() {
    final String identity = getIdentity();
    if (identity == null) {
      return null;
    }
    // Needs a contact field whenever the data has an identity, since getContactField is
    // dereferenced here.
    return getContactField().getIdentifier() + "/" + identity;
  }

  public boolean isCommunicationsId() {
    final Collection cats = getContactField().getCategories();
    // Category ids that the contact service does not know are skipped; the first known category
    // flagged as a communications id decides.
    for (final Iterator iter = cats.iterator(); iter.hasNext();) {
      final String catId = (String)iter.next();
      final Category cat = ContactPlugin.getInstance().getContactService()
          .getCategory(catId);
      if (cat == null) {
        continue;
      }
      if (cat.isCommunicationsId()) {
        // a communications id per the category.
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return this.getClass().getSimpleName() + "@" + id + ":" + getIdentityURI();
  }

  public String toQualifiedString() {
    // Example: qualifier "home" gives "home email/a@b"; no qualifier gives "email/a@b", and a null
    // identity is appended as the text null.
    return (myQualifier == null ? "" : myQualifier.toString() + " ")
        + getIdentityURIWithoutPrefix();
  }

  private String computeCategoryId() {
    final Collection fieldCategories = getContactField().getCategories();
    final CategoryRegistry reg = ContactPlugin.getInstance()
        .getContactService();
    // the first registered category that the field has wins.
    final Category[] allCats = reg.getCategories();
    // Order comes from the registry, not from the field, so a field in categories A and B gets
    // whichever one the registry lists first.
    for (int i = 0; i < allCats.length; i++) {
      final String categoryID = allCats[i].getCategoryId();
      if (fieldCategories.contains(categoryID)) {
        return categoryID;
      }
    }
    // When none of the field's categories is registered, an empty set falls back to the registry
    // default; otherwise the field's first category id, in its own iteration order, is used.
    if (fieldCategories.isEmpty()) {
      return reg.getDefaultCategoryId();
    }
    return (String)fieldCategories.iterator().next();
  }

  /** {@inheritDoc IContactDetailItem} */
  public String getCategoryId() {
    // Computed once and then cached; setCategoryId overrides the cache, and setting it to null
    // makes the next call compute again. Changing the contact field does not clear it.
    if (categoryId == null) {
      categoryId = computeCategoryId();
    }
    return categoryId;
  }

  /** {@inheritDoc IContactDetailItem} */
  public void setCategoryId(final String categoryId) {
    this.categoryId = categoryId;
  }

  public ContactReference getContactHolder() {
    return contactHolder;
  }

  public String getContactFieldId() {
    return this.getContactField().getIdentifier();
  }

  public void setContactField(final IContactField field) {
    setContactFieldId(field.getIdentifier());
  }
}
