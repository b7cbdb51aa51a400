package com.selroria.core.cube;

/**
 * <p>Title: SelroRia Server</p>
 * <p>Description: ComMetrics models the "metrics" or qualitiative description
 * of a particular communication facet among members of a group (GLyNC).</p>
 *
 */
public interface ComMetrics extends CubeObject
{
    /**
     * Each record ties a location, device, facet and channel id to an rtp value, all plain ints.
     */
    int getLocationId();

    void setLocationId(int locationId);

    int getDeviceId();

    void setDeviceId(int deviceId);

    int getId();

    void setId(int id);

    int getFacetId();

    void setFacetId(int facetId);

    int getChannelId();

    void setChannelId(int channelId);

    int getRtp();

    void setRtp(int rtp);
}
