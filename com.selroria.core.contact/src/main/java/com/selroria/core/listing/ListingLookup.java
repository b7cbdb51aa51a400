package com.selroria.core.listing;

import com.selroria.common.BpStatus;
import com.selroria.common.certificate.CACertificateNotAvailableException;
import com.selroria.common.certificate.CertificateManager;
import com.selroria.common.crypto.CipherException;
import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.dht.DHTClient;
import com.selroria.common.dht.DhtService;
import com.selroria.common.dht.bp.Listing;
import com.selroria.common.dht.bp.filter.IdentityFilter;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.common.util.StringUtil;
import com.selroria.core.contact.RecentItemsList;
import com.selroria.core.model.Contact;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.xstream.XStreamConnector;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The result of a listing lookup: the listings published on the DHT for an identity that belong to
 * it (their certificates), and how far the identity can be relied on (its confidence).
 */
public class ListingLookup {

	private static final Logger logger = Logger.getLogger(ListingLookup.class);

	private final String identity;

	private final Collection certificates;

	private final BpStatus confidence;

	/**
	 * Looks up now the listings of one identity (URI) of the contact. The confidence is
	 * UNAVAILABLE without a connected DHT, NOT_FOUND without any listing, UNKNOWN when no listing
	 * is signed for the identity, UNVERIFIED when none of those carries a valid endorsement by the
	 * CA, VERIFIED when one does, and CONFIDENT for a verified identity that the contact has used
	 * before (its recent items). ERROR when the lookup fails.
	 */
	public ListingLookup(Contact contact, String identityURI) {
		Collection found = new ArrayList();
		BpStatus status;
		try {
			DHTClient dht = (DHTClient) ServiceLocator.lookup(DhtService.class.getName());
			if (!dht.isConnected()) {
				status = BpStatus.UNAVAILABLE;
			} else {
				UnifiedID id = UnifiedID.fromIdentityURI(identityURI);
				List published = dht.getListings(id, null);
				if (published.isEmpty()) {
					status = BpStatus.NOT_FOUND;
				} else {
					IdentityFilter owned = new IdentityFilter(identityURI);
					status = BpStatus.UNKNOWN;
					for (Iterator i = published.iterator(); i.hasNext();) {
						Listing listing = (Listing) i.next();
						if (!owned.accept(listing)) {
							continue;
						}
						found.add(listing);
						if (isEndorsed(listing)) {
							status = BpStatus.VERIFIED;
						} else if (status != BpStatus.VERIFIED) {
							status = BpStatus.UNVERIFIED;
						}
					}
					if (status == BpStatus.VERIFIED && usedBefore(contact, id)) {
						status = BpStatus.CONFIDENT;
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			status = BpStatus.ERROR;
		} catch (RuntimeException e) {
			logger.warn("Listing lookup of " + identityURI + " failed: " + e.getMessage());
			status = BpStatus.ERROR;
		}
		this.identity = identityURI;
		this.certificates = found;
		this.confidence = status;
	}

	/**
	 * The identity (URI) looked up.
	 */
	public String getIdentity() {
		return identity;
	}

	/**
	 * The listings (Listing) found for the identity.
	 */
	public Collection getCertificates() {
		return certificates;
	}

	public BpStatus getConfidence() {
		return confidence;
	}

	/**
	 * Whether the listing's endorsement certificate was issued by the CA, is valid now and is for
	 * the listing's own key.
	 */
	private static boolean isEndorsed(Listing listing) {
		if (listing.getEndorsementCertificate() == null) {
			return false;
		}
		try {
			CryptoProvider crypto = CryptoProvider.getInstance();
			X509Certificate endorsement = crypto.parseCertificate(listing.getEndorsementCertificate());
			X509Certificate own = crypto.parseCertificate(listing.getCertificate());
			endorsement.checkValidity();
			endorsement.verify(CertificateManager.getInstance().getCACertificate().getPublicKey());
			return Arrays.equals(endorsement.getPublicKey().getEncoded(), own.getPublicKey().getEncoded());
		} catch (CipherException e) {
			return false;
		} catch (CACertificateNotAvailableException e) {
			return false;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	private static boolean usedBefore(Contact contact, UnifiedID id) {
		if (contact == null || StringUtil.isNull(contact.getRecentItemsXml())) {
			return false;
		}
		RecentItemsList recent = (RecentItemsList) XStreamConnector.getInstance().fromXml(contact.getRecentItemsXml());
		return recent != null && recent.containsRecent(id.toString());
	}
}
