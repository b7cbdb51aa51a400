/*
 * Exercises persona card storage end to end against the started program. A card is created for one
 * contact with a picture, given two identities and a new label, flushed, then found by label,
 * reloaded and compared field by field. A second round removes one identity and checks that only
 * that change survives a flush and reload. A last round deletes the card twice and checks the
 * contact has no cards both before and after reload. Each step depends on the storage state the
 * previous one left, so the order matters.
 */
package com.selroria.tests.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.personacard.IPersonaCard;
import com.selroria.core.contact.personacard.PersonaCardStorage;
import com.selroria.core.model.Contact;
import com.selroria.tests.Program;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Persona cards created with a picture, given identities, saved, read back and deleted. */
public class PersonaCardsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void aCardIsCreatedSavedReadBackAndDeleted() {
        PersonaCardStorage cards = ContactHelper.getPersonaCardStorage();
        Contact ida = ContactHelper.getContactStorage().getContactByIdentifier("g5-ida");
        byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
        // The test expects 0x336699 to come back through getCount after reload, and ida's id
        // through getFlags, so it ties those getters to these arguments.
        IPersonaCard card = cards.createCardWithImage(ida.getId(), "G5 Work", 0x336699, picture);
        // the identities are the ids of the contact's items
        card.setParentId(11);
        card.setParentId(12);
        card.setLabel("G5 Office");
        cards.flush();
        // createCard finds a contact's card by its label
        assertSame(card, cards.createCard(ida.getId(), "G5 Office"));
        // Once setLabel has replaced the label, the old one no longer finds the card and
        // createCard returns null.
        assertNull(cards.createCard(ida.getId(), "G5 Work"));

        // From here on the values are compared against what flush wrote, so the ids are checked
        // for equality rather than identity.
        cards.reload();
        IPersonaCard read = cards.createCard(ida.getId(), "G5 Office");
        assertEquals(card.getId(), read.getId());
        assertEquals(ida.getId(), read.getFlags());
        assertEquals(Arrays.asList(11, 12), read.getGroups());
        assertEquals(0x336699, read.getCount());
        // The picture bytes are only compared, byte for byte, with what exportImage returns.
        assertArrayEquals(picture, cards.exportImage(read));
        assertTrue(read.containsLabel("12"));

        // The test expects setDescription with an identity id to take that id out of the groups,
        // as the assertion after the next reload shows. The label is then set again to its current
        // value before flushing.
        read.setDescription("11");
        read.setLabel("G5 Office");
        cards.flush();
        cards.reload();
        assertEquals(Arrays.asList(12), cards.createCard(ida.getId(), "G5 Office").getGroups());

        // saveCard deletes the card; a card already deleted is left as it is
        IPersonaCard office = cards.createCard(ida.getId(), "G5 Office");
        cards.saveCard(office);
        cards.saveCard(office);
        assertTrue(cards.getCardsForContact(ida.getId()).isEmpty());
        cards.reload();
        // Emptiness is checked again after reload, so the deletion is known to have reached
        // storage and not only memory.
        assertTrue(cards.getCardsForContact(ida.getId()).isEmpty());
    }
}
