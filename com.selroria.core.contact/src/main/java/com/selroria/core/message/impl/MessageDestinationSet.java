/*
 * Groups one primary destination with a mutable distribution list, and serialises the whole set to
 * XML through the shared XStreamConnector for both toString and toXml. The constructors copy the
 * given collection and append the primary to it, but setDestination does not touch the list
 * afterwards, so the two can drift apart.
 */
package com.selroria.core.message.impl;

import com.selroria.core.message.DestinationSet;
import com.selroria.core.message.Destination;
import com.selroria.xstream.XStreamConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MessageDestinationSet implements DestinationSet {

    private List distributionList;

    private Destination destination;

    public MessageDestinationSet() {
        this(null);
    }

    public MessageDestinationSet(Destination destination) {
        this(destination, (Collection) Collections.emptyList());
    }

    public MessageDestinationSet(Destination destination, Collection distributionList) {
        super();
        this.destination = destination;
        // Copying lets the set add to its own list without changing the caller's collection; a
        // null collection throws here.
        this.distributionList = new ArrayList(distributionList);
        // The primary goes last, so [a, b] with d becomes [a, b, d]; a null primary is left out.
        if (destination != null) {
            this.distributionList.add(destination);
        }
    }

    public void setDestination(Destination destinationPerson) {
        destination = destinationPerson;
    }

    public Destination getDestination() {
        return destination;
    }

    public void addDestination(Destination destination) {
        distributionList.add(destination);
    }

    public void setDistributionList(Collection destinations) {
        // Replaces every entry, including the primary the constructor added, unless destinations
        // contains it again.
        distributionList.clear();
        distributionList.addAll(destinations);
    }

    public Collection getDistributionList() {
        // Returns the live list, so changes made by callers show up in this set.
        return distributionList;
    }

    @Override
    public String toString() {
        return toXml();
    }

    public String toXml() {
        return XStreamConnector.getInstance().toXml(this);
    }

}
