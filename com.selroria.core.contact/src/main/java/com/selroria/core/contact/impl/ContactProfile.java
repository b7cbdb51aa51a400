/*
 * Holds the descriptive state of a contact (names, nickname, alias, rank, sort key, status,
 * activity flag, revision, photo URL, recent items and some cached derived values) on top of the
 * Contact base class, which is built from the item remover, matcher and factory. Each getter
 * returns its field and each setter overwrites it with no check of the value. ContactProxy casts
 * its wrapped contact to this type and reads and writes through these accessors.
 */
package com.selroria.core.contact.impl;

import com.selroria.core.contact.ContactStatus;

/**
 * A bean-like substance.
 */
public class ContactProfile extends Contact implements com.selroria.core.model.Contact {

  private String nickname;
  private boolean primary;
  private String alias;
  /**
   * Rank defaults to 0 and primary to false until set.
   */
  private int rank;
  private String sortKey;
  /**
   * The status id; contacts start ACTIVE and are set DELETED when queued for deletion.
   */
  private int status = ContactStatus.ACTIVE.getId();
  private String firstName;
  private String lastName;
  /**
   * Kept apart from status: setting one never changes the other.
   */
  private boolean active;
  /**
   * Stored as given; nothing here increments it.
   */
  private int revision;
  private String photoUrl;
  private String recentItemsXml;
  /**
   * Written through ContactProxy's cache setters, which store without firing an event.
   */
  private String fullNameCache;
  private boolean namesCached;
  private String identityCache;

  /**
   * Plain fields with no change notification; ContactProxy fires the events for edits made through
   * it.
   */
  public ContactProfile(final ContactItemRemover itemRemover,
      final ContactMatcher matcher, final ContactFactory factory) {
    // The base Contact keeps the remover, matcher and factory; this class adds only its own
    // fields.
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

  public String getSortKey() {
    return sortKey;
  }

  public void setSortKey(final String sortKey) {
    this.sortKey = sortKey;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Any int is accepted; it is not checked against the ContactStatus ids.
   */
  public void setStatus(final int status) {
    this.status = status;
  }

  /**
   * A profile is never removed itself: the removal state is kept by the ContactProxy that wraps
   * it.
   */
  public boolean isMarkedForRemoval() {
    return false;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(final String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(final String lastName) {
    this.lastName = lastName;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(final boolean active) {
    this.active = active;
  }

  public int getRevision() {
    return revision;
  }

  public void setRevision(final int revision) {
    this.revision = revision;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public void setPhotoUrl(final String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public String getRecentItemsXml() {
    return recentItemsXml;
  }

  public void setRecentItemsXml(final String recentItemsXml) {
    this.recentItemsXml = recentItemsXml;
  }

  /**
   * Stores the given full name as is; nothing here derives it from the first and last name.
   */
  public void setFullNameCache(final String fullName) {
    this.fullNameCache = fullName;
  }

  public void setNamesCached(final boolean cached) {
    this.namesCached = cached;
  }

  public void setIdentityCache(final String identity) {
    this.identityCache = identity;
  }
}
