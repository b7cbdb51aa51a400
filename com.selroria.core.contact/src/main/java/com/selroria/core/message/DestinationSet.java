package com.selroria.core.message;

import java.util.Collection;

/**
 * The addressees of a message: the primary destination and the whole distribution list. Its XML
 * form is stored with the message.
 */
public interface DestinationSet {

    public Destination getDestination();

    public void setDestination(Destination destination);

    public void addDestination(Destination destination);

    public Collection getDistributionList();

    public void setDistributionList(Collection distributionList);

    public String toXml();

}
