package com.selroria.core.contact.impl;

import com.selroria.core.model.ContactEntity;

/**
 * A bean-like substance.
 */
public class ContactProfile extends Contact implements ContactEntity {

  private String nickname;
  private boolean primary;
  private String alias;
  /**
   * Rank defaults to 0 and primary to false until set.
   */
  private int rank;

  /**
   * Plain fields with no change notification; ContactProxy fires the events for edits made through
   * it.
   */
  public ContactProfile(final ContactItemRemover itemRemover,
      final ContactMatcher matcher, final ContactFactory factory) {
    super(itemRemover, matcher, factory);
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(final String nickname) {
    this.nickname = nickname;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(final String alias) {
    this.alias = alias;
  }

  public boolean isPrimary() {
    return primary;
  }

  public void setPrimary(final boolean primary) {
    this.primary = primary;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(final int rank) {
    this.rank = rank;
  }
}
