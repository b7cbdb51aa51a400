package com.selroria.core.contact.impl;

/**
 * Just hosts some helper functions for dealing with objects that might be null.
 */
public class NullSafeObjects {

  private NullSafeObjects() {
    // nop.
  }

  /**
   * Two nulls are equal; null never equals a non-null value.
   */
  public static boolean equals(final Object a, final Object b) {
    if (a == null) {
      if (b == null) {
        return true;
      } else {
        return false;
      }
    } else {
      return a.equals(b);
    }
  }

  public static int hashCode(final Object a) {
    if (a == null) {
      // Fixed hash, so every null hashes the same.
      return 566;
    } else {
      return a.hashCode();
    }
  }
}
