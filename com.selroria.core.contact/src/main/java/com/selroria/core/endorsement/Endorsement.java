package com.selroria.core.endorsement;

import com.selroria.common.crypto.Keyset;
import com.selroria.core.model.IContactDetailItem;

/**
 * Interface implemented by the endorsements.
 */
public interface Endorsement {

    /**
     * Lower bound of the status range 20..40. Neither EndorsementImpl nor EndorsementProxy checks
     * setStatus against these bounds, so any int is stored as given.
     */
    int MIN_STATUS = 20;
    /**
     * Upper bound of that range. A new EndorsementImpl reports status 0, which lies outside 20..40
     * until setStatus is called.
     */
    int MAX_STATUS = 40;

    /**
     * Gets the id of the endorsement.
     *
     * @return The id of the endorsement.
     */
    int getId();

    /**
     * Sets the id of the endorsement.
     *
     * @param id The id to be set.
     */
    void setId(int id);

    /**
     * Gets the certificate info on behalf of the endorsement.
     *
     * @return The certificate info on behalf of the endorsement.
     */
    Keyset getCertificateInfo();

    /**
     * Sets the certificate info on behalf of the endorsement.
     *
     * @param certificateInfo The certificate info to be set.
     */
    void setCertificateInfo(Keyset certificateInfo);

    /**
     * Gets the status code of the endorsement.
     *
     * @return The status code.
     */
    int getStatusCode();

    /**
     * Sets the status code of the endorsement.
     *
     * @param statusCode The status code to be set.
     */
    void setStatusCode(int statusCode);

    /**
     * Gets the status of the endorsement.
     *
     * @return The status of the endorsement.
     */
    int getStatus();
    
    /**
     * Sets the status of the endorsement.
     *
     * @param status The status to be set.
     */
    void setStatus(int status);
    
    /**
     * Gets the identity of the contact related to this endorsement.
     *
     * @return The identity of the contact related to this endorsement.
     */
    String getContactIdentity();

    /**
     * Sets the identity of the contact related to this endorsement.
     *
     * @param contactIdentity The identity of the contact to be set.
     */
    void setContactIdentity(String contactIdentity);
    
    /**
     * Gets the contact detail item related with the contact.
     *
     * @return the contact detail item related with the contact.
     */
    IContactDetailItem getContactDetailItem();
    
    /**
     * Sets the contact detail item related with the contact.
     *
     * @param contactDetailItem the contact detail to be set.
     */
    void setContactDetailItem(IContactDetailItem contactDetailItem);
    
    /**
     * Gets the id of the contact detail item related with this endorsement.
     *
     * @return The id of the contact detail item.
     */
    int getContactDetailItemId();

    /**
     * Sets the id of the contact detail item related with this endorsement.
     *
     * @param id The id to be set.
     */
    void setContactDetailItemId(int id);

}
