package com.selroria.core.enrolment.publish;

import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.identiset.SignatureSource;
import com.selroria.core.model.Enrolment;
import com.selroria.core.model.IContactDetailItem;

/**
 * The signature source of the identity sets published with an enrolment: an item is signed with
 * the private key of its own enrolment's keyset. Items without an enrolment or keyset stay
 * unsigned.
 */
class IdentitySetDefaults implements SignatureSource {

	public byte[] computeSignature(IContactDetailItem item) {
		Enrolment enrolment = item.getEnrolment();
		if (enrolment == null) {
			return null;
		}
		// The copy the item holds may lack its keyset; the stored one is loaded complete.
		enrolment = ContactHelper.getEnrolmentStorage().getEnrolment(enrolment.getId(), true);
		if (enrolment == null || enrolment.getKeyset() == null) {
			return null;
		}
		return enrolment.getKeyset().getPrivateKey();
	}
}
