package com.selroria.core.model;

/*
 * Represents a contact.
 * 
 */
public interface Contact extends ContactRecord {

    /**
     * Adds name, active flag, revision and photo URL to the ContactRecord members.
     */
    public abstract String getFirstName();

    public abstract void setFirstName(String firstName);

    public abstract void setLastName(String lastName);

    public abstract String getLastName();

    public abstract void setActive(boolean active);

    public abstract boolean isActive();

    public abstract void setRevision(int revision);

    public abstract int getRevision();

    public abstract String getPhotoUrl();

    public abstract void setPhotoUrl(String photoUrl);

    /**
     * The status id of the contact (see com.selroria.core.contact.ContactStatus); kept in memory
     * only.
     */
    public abstract int getStatus();

    public abstract void setStatus(int status);

    /**
     * True while the contact is being removed from its store.
     */
    public abstract boolean isMarkedForRemoval();

    /**
     * The profile values of the contact, stored in the contact row.
     */
    public abstract String getNickname();

    public abstract String getAlias();

    public abstract boolean isPrimary();

    public abstract String getOwner();

    /**
     * XML of the RecentItemsList of the identities this contact was recently reached under, or
     * null.
     */
    public abstract String getRecentItemsXml();

    /**
     * Setters of the values derived from the detail items and cached on the contact.
     */
    public abstract void setFullNameCache(String fullName);

    public abstract void setNamesCached(boolean cached);

    public abstract void setIdentityCache(String identity);
}
