package com.selroria.tests.enrolment;

import com.selroria.common.certificate.StandInCA;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.EmailAddressParticulars;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/** The data a user makes for these tests: own identities, key pairs and their certificates. */
final class Identities {

    static final long DAY = 24L * 60 * 60 * 1000;

    private Identities() {
    }

    /** A new e-mail address of the user (an item of the self contact), saved. */
    static IContactDetailItem addSelfItem(String email) throws Exception {
        IContactDetailItem item = ContactHelper.getSelfContact().addItem(
                FacetRegistry.getInstance().getContactField("emailaddress"), "personal", new EmailAddressParticulars(email));
        ContactHelper.getContactStorage().flush();
        return item;
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A certificate of the CA for the key pair, valid from notBefore to notAfter (ms). */
    static byte[] certificate(KeyPair keyPair, String name, long notBefore, long notAfter) throws Exception {
        return StandInCA.getInstance().issue(new X500Principal("CN=" + name), keyPair.getPublic(),
                new Date(notBefore), new Date(notAfter)).getEncoded();
    }
}
