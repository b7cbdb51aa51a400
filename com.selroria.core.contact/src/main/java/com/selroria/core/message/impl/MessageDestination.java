/*
 * Base destination holding a numeric id, display name, destination type and an optional identity
 * URI, read through getters. Subclasses set these through the protected fields and setters or the
 * three-argument constructor, which the other two delegate to. No constructor sets the identity
 * URI, so it stays null until setIdentityURI or a subclass assigns it.
 */
package com.selroria.core.message.impl;

import com.selroria.core.message.DestinationType;
import com.selroria.core.message.Destination;

public class MessageDestination implements Destination {

    protected int id;
    protected String displayName;
    protected DestinationType destinationType;
    protected String identityURI;

    /**
     * Leaves name and type null and id 0, so getDestinationType can return null here, unlike the
     * two-argument form, which picks TO.
     */
    public MessageDestination() {
        this(null, 0, null);
    }

    public MessageDestination(String displayName, int id) {
        this(displayName, id, DestinationType.TO);
    }

    public MessageDestination(String displayName, int id, DestinationType destinationType) {
        super();
        this.displayName = displayName;
        this.id = id;
        this.destinationType = destinationType;
    }

    public DestinationType getDestinationType() {
        return destinationType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    protected void setDestinationType(DestinationType destinationType) {
        this.destinationType = destinationType;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    protected void setId(int id) {
        this.id = id;
    }

    public java.lang.String getIdentityURI() {
        return identityURI;
    }

    public void setIdentityURI(java.lang.String uri) {
        identityURI = uri;
    }

}
