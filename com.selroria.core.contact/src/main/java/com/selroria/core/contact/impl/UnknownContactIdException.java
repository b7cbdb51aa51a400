package com.selroria.core.contact.impl;

/**
 * Thrown when a contact id does not correspond to any known contact.
 */
public class UnknownContactIdException extends Exception {

  private static final long serialVersionUID = -3801333038528477385L;

  /**
   * The id only goes into the message; no field keeps it.
   */
  public UnknownContactIdException(final int id) {
    super("Unknown contact id: " + id);
  }
}
