package com.selroria.core.cube;

import java.io.Serializable;

/**
 * <p>Title: IComMeans</p>
 * <p>Description:
 *
 * IComMeans describes a set of available means to communicate with
 * a particular contact using a particular channel and a particular device.
 *
 */
public interface IComMeans extends CubeObject, Serializable
{
    /**
     * The identifier of the particular communication channel
     * to be used to communicate with the contact using the
     * set of means described by this IComMeans instance.
     *
     * @return the channel identifier
     */
    int getChannel();

    /**
     * Sets the communication channel used to communicate
     * with the contact using the set of means described by
     * this IComMeans instance.
     *
     * @param channel The channel identifier
     */
    void setChannel(int channel);

    /**
     * Defines how to address the contact using the particular
     * set of communication means defined by this IComMeans
     * instance. In case of communicating using an ip channel,
     * this could be an ip address. For sms, it could be a
     * phone number.
     *
     * @return A textual or numerical address of the contact
     */
    String getIdentity();

    /**
     * Defines how to address the contact using this set of means.
     *
     * @param identity The address used to contact using this set of means.
     */
    void setIdentity(String identity);

    /**
     * The identifier of the IComMeans implementation
     * @return the id of this IComMeans implementation
     */
    int getId();

    /**
     * Identifies this IComMeans implementation internally
     *
     * @param id Internal identifier of this IComMeans implementation
     */
    void setId(int id);

    /**
     * The priority defines the preferred order in which particlar channels should be used
     * to communicate with the contact associated with this IComMeans instance.
     *
     * @return The precedence of this set of means
     */
    int getPriority();

    /**
     * Defines the precedence of this IComMeans instance among the other IComMeans
     * instances in the system for this contact.
     *
     * @param priority The precedence for this IComMeans instance
     */
    void setPriority(int priority);

    /**
     * The device used by this set of means
     * @return The device id
     */
    int getDeviceId();

    /**
     * Assigns the device used by this set of means
     * @param deviceId The device id
     */
    void setDeviceId(int deviceId);

    /**
     * Defines the type of communication means which should be used if possible.
     * @return The id of the type of communication
     */
    int getFacetId();

    /**
     * Defines the type of communication means to use if possible
     * @param facetId The id of the type of communication
     */
    void setFacetId(int facetId);
}
