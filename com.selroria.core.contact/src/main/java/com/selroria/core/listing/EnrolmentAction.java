package com.selroria.core.listing;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.crypto.Keyset;
import com.selroria.common.crypto.KeysetBuilder;
import com.selroria.common.nodeid.UnifiedID;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.enrolment.publish.StoredEnrolment;
import com.selroria.core.model.Contact;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;

import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Accepts the enrolment of a contact's identity found published on the peer network: the contact
 * detail item gets a new enrolment of that identity, with the given description, whose keyset
 * holds the certificate of the listing (its public key and the certificate). An enrolment the item
 * held before is removed.
 */
public class EnrolmentAction {

	private static final Logger logger = Logger.getLogger(EnrolmentAction.class);

	private Contact contact;
	private IContactDetailItem contactDetail;
	private String identity;
	private byte[] certificate;
	private String description;
	private String nodeId;

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setContactDetail(IContactDetailItem contactDetail) {
		this.contactDetail = contactDetail;
	}

	/**
	 * @param identity the identity (URI) of the listing
	 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}

	/**
	 * @param certificate the DER-encoded certificate of the listing
	 */
	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param nodeId the id of the node that published the listing
	 */
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Stores the enrolment and the contact.
	 *
	 * @param monitor told of the progress; may be null
	 * @throws InvocationTargetException carrying what failed: a certificate that does not parse, or
	 *                                   a storage failure
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		if (monitor != null) {
			monitor.beginTask("Accepting " + identity, IProgressMonitor.UNKNOWN);
		}
		try {
			X509Certificate parsed = CryptoProvider.getInstance().parseCertificate(certificate);
			Keyset keyset = ContactHelper.getKeysetStorage().addKeyset(
					new KeysetBuilder(null, parsed.getPublicKey().getEncoded(), certificate));

			EnrolmentStorage enrolments = ContactHelper.getEnrolmentStorage();
			Enrolment previous = contactDetail.getEnrolment();
			Enrolment enrolment = enrolments.createEnrolment(contactDetail.getId(),
					UnifiedID.parse(identity).toString(), false, description);
			((StoredEnrolment) enrolment).setKeyset(keyset);
			enrolments.flush();

			contactDetail.setEnrolment(enrolment);
			contact.setDirty(true);
			ContactHelper.getContactStorage().flush();
			if (previous != null) {
				enrolments.removeEnrolment(previous);
				enrolments.flush();
			}
			logger.info("Accepted the enrolment of " + identity + " published by node " + nodeId);
		} catch (RuntimeException e) {
			throw new InvocationTargetException(e, "Cannot accept the enrolment of " + identity);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}
}
