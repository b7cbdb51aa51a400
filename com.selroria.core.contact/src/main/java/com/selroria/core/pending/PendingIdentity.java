package com.selroria.core.pending;

import java.security.KeyPair;

/**
 * interface for a pending identity
 * 
 */
public interface PendingIdentity {
	
	/**
     * gets the identity type
     * 
     * @return int corresponding to the identity type
     */
    int getType();

    /**
     * sets the identity type
     * 
     * @param type int corresponding to the identity type
     */
    public void setContactDetailItemId( int type );

    /**
     * gets the certificate for the pending identity
     * 
     * @return certificate as an array of bytes containing the certificate for the pending identity
     */
    public byte[] getCertificate();

    /**
     * sets the certificate for the pending identity
     * 
     * @param cert certificate array as an array of bytes containing the certificate for the pending identity
     */
    public void setCertificate( byte[] cert );

    /**
     * sets the key pair for the pending identity
     * 
     * @param keyPair key pair object as java standard
     */
    public void setKeyPair( KeyPair keyPair );

    /**
     * returns the key pair for the pending identity
     * 
     * @return key pair
     */
    public KeyPair getKeyPair();

    /**
     * returns the identity
     * 
     * @return identity
     */
    public String getIdentity();

    /**
     * returns the identity key
     * 
     * @return identity key
     */
    public String getIdentityKey();

    /**
     * returns the signature
     * 
     * @return signature as an array of bytes
     */
    public byte[] getSignature();

    /**
     * sets the signature
     * 
     * @param sin signature as an array of bytes
     */
    public void setSignature( byte[] sin );

    /**
     * returns the encrypted key
     * 
     * @return encrypted key array of bytes containing the encrypted key
     */
    public byte[] getEncryptedKey();

    /**
     * sets the encrypted key
     * 
     * @param ekin array of bytes containing the encrypted key
     */
    public void setEncryptedKey( byte[] ekin );

    /**
     * Resets the pending identity
     */
    public void reset();

    /**
     * sets the identity for the identity object 
     * 
     * @param id String containing the identity
     */
    public void setIdentity( String id );

    /**
     * getter for the id of the identity object
     * 
     * @return id of the identity object 
     */
    public int getId();

    /**
     * setter for the id of the identity object
     * 
     * @param id id of the identity object 
     */
    public void setId( int id );

    /**
     * setter for the identity key
     * 
     * @param idKey String containing the identitiy key
     */
    public void setIdentityKey( String idKey );

    /**
     * setter for the identity timestamp
     * 
     * @param c long containing the timestamp of the pending identity
     */
    public void setTimestamp( long c );

    /**
     * getter for the identity timestamp
     * 
     * @return long value containing the timestamp of the pending identity
     */
    public long getTimestamp();
}
