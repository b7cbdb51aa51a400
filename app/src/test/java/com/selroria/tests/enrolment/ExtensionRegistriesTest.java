package com.selroria.tests.enrolment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selroria.core.contact.ContactIdentifiers;
import com.selroria.core.contact.ContactPlugin;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.internal.extensions.ExternalOwner;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.tests.Program;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The registries of the contact bundle's extension points that its start reads (external
 * owners, listener bundles; the test bundle contributes to both) and the default settings.
 */
public class ExtensionRegistriesTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void externalOwnersListenersAndDefaultSettingsComeFromTheStart() throws Exception {
        ContactIdentifiers owners = ContactPlugin.getInstance().getExternalOwners();
        assertTrue(owners.containsIdentifier("e8.owner"));
        assertFalse(owners.containsIdentifier("E8 owner"));
        for (Object owner : owners.getAllIdentifiers()) {
            if (((ExternalOwner) owner).getId().equals("e8.owner")) {
                assertEquals("E8 owner", ((ExternalOwner) owner).getDisplayName());
            }
        }

        // a listener bundle that is not running is started with the contacts
        Bundle listener = Program.bundle("com.selroria.tests");
        listener.stop();
        Program.restart();
        assertEquals(Bundle.ACTIVE, listener.getState());

        ISelroriaSettings settings = (ISelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName());
        assertEquals("h:mma d/MM/yyyy", settings.getString("datetime.format"));
        assertTrue(settings.getBoolean("identisetUpdate.warnDelete"));
    }
}
