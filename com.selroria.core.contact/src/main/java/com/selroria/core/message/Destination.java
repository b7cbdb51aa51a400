package com.selroria.core.message;

/**
 * One addressee of a message: a contact, a group or audience, a published identity or a listing.
 */
public interface Destination {

    public DestinationType getDestinationType();

    public String getDisplayName();

    public void setDisplayName(String name);

    public int getId();

    public String getIdentityURI();

    public void setIdentityURI(String identityURI);

}
