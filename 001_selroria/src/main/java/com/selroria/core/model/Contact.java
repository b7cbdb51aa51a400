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
}
