/*
 * Exercises the verification storage through one record's life: it creates a record for a
 * certificate string, finds it again by that string, marks it complete, restarts the program,
 * checks that the status was kept, and then deletes the record. One listener collects the action
 * of every pending change in each batch the storage reports, so the test can check that exactly
 * ADDED, CHANGED and REMOVED arrive in that order. After the restart the storage is looked up
 * again and the listener is added to it again.
 */
package com.selroria.tests.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.model.ChangeType;
import com.selroria.core.verification.PendingChange;
import com.selroria.core.verification.VerificationListener;
import com.selroria.core.verification.VerificationRecord;
import com.selroria.core.verification.VerificationStorage;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The verification records that the start registers as "VerificationStorage". */
public class VerificationTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void recordsAreCreatedFoundByCertificateChangedAndDeleted() throws Exception {
        VerificationStorage verifications = (VerificationStorage) StorageLocator.getStorage("VerificationStorage");
        List<ChangeType> seen = new ArrayList<ChangeType>();
        VerificationListener listener = batch -> {
            for (Iterator i = batch.getEntries().iterator(); i.hasNext();) {
                seen.add(((PendingChange) i.next()).getAction());
            }
        };
        verifications.addChangeListener(listener);
        // The nanoTime suffix makes the certificate differ on every run, so no record left from an
        // earlier run on the same data can match it.
        String certificate = "-----BEGIN CERTIFICATE-----a5-" + System.nanoTime();

        VerificationRecord created = verifications.createRecord(certificate, "a5-token");
        VerificationRecord found = verifications.findByCertificate(certificate);
        assertEquals(created.getId(), found.getId());
        assertEquals("a5-token", found.getToken());
        // No save call follows, yet the status is read back after the restart, so setStatus alone
        // must store the change; it is also the source of the CHANGED entry.
        found.setStatus(VerificationRecord.COMPLETE);

        Program.restart();
        verifications = (VerificationStorage) StorageLocator.getStorage("VerificationStorage");
        verifications.addChangeListener(listener);
        found = verifications.findByCertificate(certificate);
        assertEquals(VerificationRecord.COMPLETE, found.getStatus());
        verifications.deleteRecord(found);
        verifications.removeChangeListener(listener);
        assertNull(verifications.findByCertificate(certificate));
        // A certificate that was never stored gives null, not an exception.
        assertNull(verifications.findByCertificate("a5-never-stored"));
        // ADDED comes from createRecord, CHANGED from setStatus and REMOVED from deleteRecord; the
        // lookups add nothing.
        assertEquals(Arrays.asList(ChangeType.ADDED, ChangeType.CHANGED, ChangeType.REMOVED), seen);
    }
}
