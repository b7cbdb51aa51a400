/*
 * Gives client code an editable view of a ContactProfile: the profile, a ContactListener and an
 * exists flag go to the ContactWrapper base, and each accessor here casts the wrapped contact back
 * to ContactProfile. Reads guard on a null wrapped contact, while edits guard on exists(), write
 * to the profile and then fire a change event through the wrapper. The cache setters and
 * setRecentItemsXml take a third path, checking only for a null contact and never firing. Because
 * setters do not compare old and new values, setting an unchanged value still fires an event.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.impl.conversion.ContactListener;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

/**
 * A contact handed out to client code; edits on it fire change events.
 */
public class ContactProxy extends ContactWrapper implements EditableContact {

  /**
   * Used only to report edits attempted on a contact that no longer exists.
   */
  private static final Logger logger = Logger.getLogger(ContactProxy.class);

  public ContactProxy(final ContactProfile contact,
      final ContactListener listener, final boolean exists) {
    // The profile becomes the wrapper's contact field, which is why the casts to ContactProfile
    // below hold for proxies built here.
    super(contact, listener, exists);
  }

  public String getNickname() {
    // Getters tolerate a missing wrapped contact and return a default: null, false or 0.
    if (contact == null) {
      return null;
    }
    // Guards on the field rather than exists(), so a proxy whose contact no longer exists still
    // reads the last stored value as long as the field is set.
    return ((ContactProfile)contact).getNickname();
  }

  public void setNickname(final String value) {
    // Setters on a contact that no longer exists only log an error; nothing is stored and no event
    // fires.
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setNickname(value);
    // The event fires after the value is stored, so listeners see the new value.
    fireEvent(ChangeType.CHANGED);
  }

  public String getAlias() {
    if (contact == null) {
      return null;
    }
    return ((ContactProfile)contact).getAlias();
  }

  public void setAlias(final String value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setAlias(value);
    fireEvent(ChangeType.CHANGED);
  }

  public boolean isPrimary() {
    if (contact == null) {
      // False is also what an unset primary flag reads as, so callers cannot tell a missing
      // contact from a non-primary one.
      return false;
    }
    return ((ContactProfile)contact).isPrimary();
  }

  public void setPrimary(final boolean value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setPrimary(value);
    fireEvent(ChangeType.CHANGED);
  }

  public int getRank() {
    if (contact == null) {
      // 0 is also the default rank, so a missing contact and an unranked one read the same.
      return 0;
    }
    return ((ContactProfile)contact).getRank();
  }

  public void setRank(final int value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setRank(value);
    // Fires a plain CHANGED with no data, so listeners cannot learn the previous rank from the
    // event.
    fireEvent(ChangeType.CHANGED);
  }

  public String getSortKey() {
    if (contact == null) {
      return null;
    }
    return ((ContactProfile)contact).getSortKey();
  }

  public void setSortKey(final String value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    // The old sort key is captured before the change so the event carries it; the other setters
    // fire a plain CHANGED.
    final String old = ((ContactProfile)contact).getSortKey();
    ((ContactProfile)contact).setSortKey(value);
    fireEventWithData(ChangeType.CHANGED, old);
  }

  public int getStatus() {
    if (contact == null) {
      return 0;
    }
    return ((ContactProfile)contact).getStatus();
  }

  public void setStatus(final int value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setStatus(value);
    // Any status change arrives as a plain CHANGED, the same as any other field edit, with no
    // record of the previous status.
    fireEvent(ChangeType.CHANGED);
  }

  public String getFirstName() {
    if (contact == null) {
      return null;
    }
    return ((ContactProfile)contact).getFirstName();
  }

  public void setFirstName(final String value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setFirstName(value);
    fireEvent(ChangeType.CHANGED);
  }

  public String getLastName() {
    if (contact == null) {
      return null;
    }
    return ((ContactProfile)contact).getLastName();
  }

  public void setLastName(final String value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setLastName(value);
    fireEvent(ChangeType.CHANGED);
  }

  public boolean isActive() {
    if (contact == null) {
      return false;
    }
    return ((ContactProfile)contact).isActive();
  }

  public void setActive(final boolean value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setActive(value);
    fireEvent(ChangeType.CHANGED);
  }

  public int getRevision() {
    if (contact == null) {
      return 0;
    }
    return ((ContactProfile)contact).getRevision();
  }

  public void setRevision(final int value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setRevision(value);
    // Revision is only stored; the proxy does not bump it on other edits.
    fireEvent(ChangeType.CHANGED);
  }

  public String getPhotoUrl() {
    if (contact == null) {
      return null;
    }
    return ((ContactProfile)contact).getPhotoUrl();
  }

  public void setPhotoUrl(final String value) {
    if (!exists()) {
      logger.error(MessageBundle.getString("OPERATION_ON_NON_EXISTENT_ELEMENT"));
      return;
    }
    ((ContactProfile)contact).setPhotoUrl(value);
    fireEvent(ChangeType.CHANGED);
  }

  public String getOwner() {
    if (contact == null) {
      return null;
    }
    // getOwner is not declared in ContactProfile itself; the call resolves to the inherited
    // Contact method. There is no matching setter on the proxy.
    return ((ContactProfile)contact).getOwner();
  }

  public String getRecentItemsXml() {
    if (contact == null) {
      return null;
    }
    return ((ContactProfile)contact).getRecentItemsXml();
  }

  /**
   * The cache setters below store without firing an event: they only clear or refresh derived
   * values.
   */
  public void setFullNameCache(final String value) {
    if (contact != null) {
      ((ContactProfile)contact).setFullNameCache(value);
    }
  }

  public void setNamesCached(final boolean value) {
    if (contact != null) {
      ((ContactProfile)contact).setNamesCached(value);
    }
  }

  public void setIdentityCache(final String value) {
    if (contact != null) {
      ((ContactProfile)contact).setIdentityCache(value);
    }
  }

  /**
   * The identities this contact was reached under, kept in memory only (no column holds them).
   */
  public void setRecentItemsXml(final String value) {
    // Unlike the other editing setters, this neither checks exists() nor fires an event, so
    // listeners are not told when the recent items change.
    if (contact != null) {
      ((ContactProfile)contact).setRecentItemsXml(value);
    }
  }
}
