package com.selroria.core.contact.contactfield;

/** An exception relating to the Contact Field registry. */
public class ContactFieldRegistryException extends Exception {
  /** The serial version id */
  private static final long serialVersionUID = -3813419572221010984L;

  /**
   * Constructs a new exception with a given message.
   *
   * @param message message describing the conditions prompting the exception.
   */
  public ContactFieldRegistryException(String message) {
    // This is the checked base type for registry failures, so callers can catch every registry
    // problem at once.
    super(message);
  }
}
