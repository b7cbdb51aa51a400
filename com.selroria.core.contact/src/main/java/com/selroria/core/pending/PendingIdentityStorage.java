package com.selroria.core.pending;

import com.selroria.common.storage.Storable;
import com.selroria.core.identity.model.IdentityProxy;
import com.selroria.core.model.ChangeType;

import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 *
 * interface for storing pending identities
 * 
 */
public interface PendingIdentityStorage extends Storable {
	
	//storage name
	public static String STORAGE_NAME = "PendingIdentityStorage";
	 /**
     * adds a PendingIdentity object
     * 
     * @param IP PendingIdentity object
     * 
     * @return PendingIdentity object
     */
    public PendingIdentity addPendingIdentity(PendingIdentity IP);

    /**
     * removes a PendingIdentity object
     * 
     * @param IP PendingIdentity object
     */
    public void removePendingIdentity(PendingIdentity IP);

    /**
     * Returns the pending identities
     * 
     * @return collection of PendingIdentity objects
     */
    public Collection getPendingIdentities();

    /**
     * Update a pending identity
     * 
     * @param IP PendingIdentity object
     */
    public void updatePendingIdentity(PendingIdentity IP);

    /**
     * Get a PendingIdentity using the identity id
     * 
     * @param id identity id
     * 
     * @return PendingIdentity object
     */
    public PendingIdentity getPendingIdentityById(int id);

    /**
     * Get a PendingIdentity using the identity type
     * 
     * @param type identity type
     * 
     * @return PendingIdentity object
     */
    public PendingIdentity findPendingIdentityByType(int type);

    /**
     * Attaches a certificate to the PendingIdentity object
     * 
     * @param identity PendingIdentity object
     * @param cert certificate array of bytes
     */
    public void attachCertificate(PendingIdentity identity, byte[] cert);

    /**
     * Get the root certificate
     * 
     * @return root certificate
     */
    public X509Certificate getRootCertificate();

    /**
     * Add listener for changes in the pending identities
     * 
     * @param l PendingIdentityListener 
     */
    public void addPendingIdentityListener( PendingIdentityListener l );

    /**
     * Remove listener for changes in the pending identities
     * 
     * @param l PendingIdentityListener
     */
    public void removePendingIdentityListener( PendingIdentityListener l );

    /**
     * Delivers Pending identity changes to listeners
     * 
     * @param proxy PendingIdentity object
     * @param eType Change type
     */
    public void onPendingIdentityChanged( IdentityProxy proxy, ChangeType eType);

}
