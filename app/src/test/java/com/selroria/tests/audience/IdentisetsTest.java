/*
 * Tests the identiset storage that StorageLocator returns under "IdentisetStorage", together with
 * what the program builds from identisets. selfItem adds items to the user's own contact, and
 * identisets are built from those items. The tests check that identisets and their attributes
 * survive a restart, that removing one also takes it out of its audiences, and that templates make
 * identisets for matching items. The last test signs a persona-card message with an RSA key,
 * round-trips it through encode and decode, verifies each item's signature and matches the result
 * against contacts.
 */
package com.selroria.tests.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.common.crypto.CryptoProvider;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.personacard.IPersonaCard;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.identiset.IdentisetStorage;
import com.selroria.core.identiset.impl.IdentisetAttributes;
import com.selroria.core.identiset.impl.IdentisetTemplateRegistry;
import com.selroria.core.identiset.impl.IdentityItem;
import com.selroria.core.identiset.impl.IdentitySet;
import com.selroria.core.identiset.impl.IdentitySetMatcher;
import com.selroria.core.identiset.impl.PersonaCardBuilder;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.DefaultContactItemValue;
import com.selroria.tests.Program;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The identisets that the start registers as "IdentisetStorage", and what is made of them. */
public class IdentisetsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    static IdentisetStorage identisets() {
        return (IdentisetStorage) StorageLocator.getStorage("IdentisetStorage");
    }

    /** A stored item of the user's own contact. */
    static IContactDetailItem selfItem(String facet, String qualifier, String value) throws Exception {
        // The contact storage is flushed so the new item is stored with its id before an identiset
        // or pending identity refers to it.
        IContactDetailItem item = ContactHelper.getSelfContact().addItem(
                FacetRegistry.getInstance().getContactField(facet), qualifier, new DefaultContactItemValue(value));
        ContactHelper.getContactStorage().flush();
        return item;
    }

    @Test
    public void identisetsAreCreatedChangedAndReloaded() throws Exception {
        IContactDetailItem email = selfItem("emailaddress", "business", "a2-work@example.org");
        IContactDetailItem phone = selfItem("telephonenumber", "business", "+47 22 00 00 02");
        Identiset identiset = identisets().createIdentiset("A2 Work");
        identiset.addItem(email);
        identiset.addItem(phone);
        // The phone is added and then removed, so after the restart the identiset holds exactly
        // one item, the email.
        identiset.removeItem(phone);
        IdentisetAttributes attributes = new IdentisetAttributes();
        attributes.put(Identiset.ATTR_PUBLIC, Boolean.TRUE);
        identiset.setAttributes(attributes);
        identiset.setLabel("A2 Office");
        // A rename is found under its new label as the same object, and the old label finds
        // nothing.
        assertSame(identiset, identisets().findIdentiset("A2 Office"));
        assertNull(identisets().findIdentiset("A2 Work"));

        Program.restart();
        Identiset reloaded = identisets().findIdentiset("A2 Office");
        assertEquals(identiset.getId(), reloaded.getId());
        // After the restart, lookup by id and lookup by label return the same object.
        assertSame(reloaded, identisets().findIdentisetById(identiset.getId()));
        assertEquals(1, reloaded.getItems().size());
        assertEquals(email.getId(), ((IContactDetailItem) reloaded.getItems().iterator().next()).getId());
        assertEquals(Boolean.TRUE, reloaded.getAttributes().get(Identiset.ATTR_PUBLIC));
    }

    @Test
    public void removedIdentisetLeavesTheStoreAndItsAudiences() throws Exception {
        Identiset identiset = identisets().createIdentiset("A2 Gone");
        Audience audience = ContactHelper.getAudienceStorage().createAudience("A2 Holder", "", 0);
        audience.addIdentiset(identiset);
        audience.addContact(ContactHelper.getContactStorage().getContactByIdentifier("a2-holder"));

        identisets().removeIdentiset(identiset);
        assertNull(identisets().findIdentiset("A2 Gone"));
        // Removal takes the identiset out of the audience in memory, and after the restart the
        // audience still loads its member but no identiset.
        assertTrue(audience.getIdentisets().isEmpty());

        Program.restart();
        assertNull(identisets().findIdentisetById(identiset.getId()));
        audience = ContactHelper.getAudienceStorage().getAudienceByName("A2 Holder");
        // Polls every 20 ms, for at most 5 s, until the audience's members have loaded after it.
        long end = System.currentTimeMillis() + 5000;
        while (audience.getAllContacts().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("members loaded", 1, audience.getAllContacts().size());
        assertTrue(audience.getIdentisets().isEmpty());
    }

    @Test
    public void templatesMakeIdentisetsOfTheMatchingItemsInTheirAudiences() throws Exception {
        IContactDetailItem business = selfItem("emailaddress", "business", "a2-template@example.org");
        IContactDetailItem personal = selfItem("emailaddress", "personal", "a2-private@example.org");

        // The "Business" template takes the business-qualified email but not the personal one and
        // puts the identiset in the "Business" audience; applying it a second time reuses the same
        // identiset.
        IdentisetTemplateRegistry.getInstance().applyTemplates();
        Identiset identiset = identisets().findIdentiset("Business");
        assertTrue(identiset.getItems().contains(business));
        assertFalse(identiset.getItems().contains(personal));
        assertTrue(ContactHelper.getAudienceStorage().getAudienceByName("Business").containsIdentiset(identiset));
        IdentisetTemplateRegistry.getInstance().applyTemplates();
        assertSame(identiset, identisets().findIdentiset("Business"));
    }

    @Test
    public void personaCardMessageIsSignedAndReadBack() throws Exception {
        IContactDetailItem email = selfItem("emailaddress", "personal", "a2-card@example.org");
        Identiset identiset = identisets().createIdentiset("A2 Card");
        identiset.addItem(email);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The function gives the private key bytes the message is signed with for an item; this
        // test uses one key pair for every item.
        IdentitySet message = new IdentitySet(item -> CryptoProvider.getInstance().getPrivateKeyBytes(keys));

        new PersonaCardBuilder().createPersonaCard(message, identiset);

        // Encoding and decoding gives a separate message, so the persona card and items are read
        // as a receiver would see them.
        IdentitySet received = IdentitySet.decode(message.encode());
        IPersonaCard card = (IPersonaCard) received.getPersonaCards().iterator().next();
        assertEquals("A2 Card", card.getLabel());
        Collection items = received.getItemKeys();
        assertEquals(1, items.size());
        IdentityItem item = (IdentityItem) items.iterator().next();
        // The card's group entry is an item index that must lead back to the one decoded item.
        assertSame(item, received.getItemByIndex(((Integer) card.getGroups().iterator().next()).intValue()));
        assertEquals("a2-card@example.org", item.getItemValue().getIdentity());
        // Checks that the item's signature is a valid SHA256withRSA signature over its signed
        // payload under the public key.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(received.getSignedPayload(item));
        assertTrue(signature.verify(item.getSignature()));

        Contact match = contactWithEmail("a2-match", "a2-card@example.org");
        Contact other = contactWithEmail("a2-other", "a2-other@example.org");
        List both = Arrays.asList(other, match);
        // Given [other, match], the default call returns the matching contact first and still
        // keeps the other; with false it returns only the match.
        assertEquals(Arrays.asList(match, other), IdentitySetMatcher.findMatches(both, received));
        assertEquals(Arrays.asList(match), IdentitySetMatcher.findMatches(both, received, false));
    }

    /**
     * Adds a personal email to a contact fetched by identifier, so matching can find it by that
     * address.
     */
    static Contact contactWithEmail(String identifier, String email) throws Exception {
        Contact contact = ContactHelper.getContactStorage().getContactByIdentifier(identifier);
        contact.addItem(FacetRegistry.getInstance().getContactField("emailaddress"), "personal",
                new DefaultContactItemValue(email));
        return contact;
    }
}
