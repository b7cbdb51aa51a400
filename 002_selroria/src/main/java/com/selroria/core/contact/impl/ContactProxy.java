package com.selroria.core.contact.impl;

import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.impl.conversion.ContactListener;
import com.selroria.core.model.ChangeType;

import org.apache.log4j.Logger;

/**
 * A contact handed out to client code; edits on it fire change events.
 */
public class ContactProxy extends ContactWrapper implements EditableContact {

  private static final Logger logger = Logger.getLogger(ContactProxy.class);

  public ContactProxy(final ContactProfile contact,
      final ContactListener listener, final boolean exists) {
    super(contact, listener, exists);
  }

  public String getNickname() {
    // Getters tolerate a missing wrapped contact and return a default: null, false or 0.
    if (contact == null) {
      return null;
    }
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
    fireEvent(ChangeType.MODIFIED);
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
    fireEvent(ChangeType.MODIFIED);
  }

  public boolean isPrimary() {
    if (contact == null) {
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
    fireEvent(ChangeType.MODIFIED);
  }

  public int getRank() {
    if (contact == null) {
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
    fireEvent(ChangeType.MODIFIED);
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
    // fire a plain MODIFIED.
    final String old = ((ContactProfile)contact).getSortKey();
    ((ContactProfile)contact).setSortKey(value);
    fireEventWithData(ChangeType.SORT_KEY_CHANGED, old);
  }
}
