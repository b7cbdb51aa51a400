/*
 * Addresses a published identity by URI, with id -1 and type TO; the optional name is kept apart
 * because getDisplayName returns the URI instead.
 */
package com.selroria.core.message.impl;

import com.selroria.core.message.DestinationType;
import com.selroria.core.message.Destination;

public class PublishedMessageDestination extends MessageDestination implements Destination {

    private String name;

    public PublishedMessageDestination(String identityURI) {
        // The name stays null here.
        this(null, identityURI);
    }

    public PublishedMessageDestination(String name, String identityURI) {
        super(name, -1, DestinationType.TO);
        super.identityURI = identityURI;
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return identityURI;
    }

    public String getName() {
        return name;
    }

}
