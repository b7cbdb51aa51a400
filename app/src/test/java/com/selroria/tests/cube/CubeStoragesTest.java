/*
 * Exercises the cube storages that Program.start registers under names in StorageLocator: devices,
 * locations, dispositions, ubieties, communication metrics, priorities and means. The static
 * helpers fetch each storage afresh on every call, so after Program.restart they return whatever
 * the locator then holds. New rows are made with getOrCreate and chained by id: a ubiety holds a
 * disposition id and a location id, a metrics row holds location, device and self item ids, and a
 * priority holds audience, disposition and metrics ids. A Changes listener records the groups each
 * storage sends, and the tests then check what a restart or a removal leaves behind.
 */
package com.selroria.tests.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.AudienceStorage;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.CubeBinding;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.Device;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.MemberGroup;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.cube.impl.ComMeansDataImpl;
import com.selroria.core.cube.impl.ComMeansImpl;
import com.selroria.core.cube.impl.ComMeansProxy;
import com.selroria.core.cube.impl.DeviceData;
import com.selroria.core.cube.impl.DispositionImpl;
import com.selroria.core.cube.impl.DispositionImpl2;
import com.selroria.core.cube.impl.LocationData;
import com.selroria.core.cube.impl.ScheduleEntryImpl;
import com.selroria.core.cube.storage.ComMeansStorage;
import com.selroria.core.cube.storage.ComMetricsStorage;
import com.selroria.core.cube.storage.ComPriorityStorage;
import com.selroria.core.cube.storage.DeviceStorage;
import com.selroria.core.cube.storage.DispositionStorage;
import com.selroria.core.cube.storage.LocationStorage;
import com.selroria.core.cube.storage.UbietyStorage;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.value.EmailAddressParticulars;
import com.selroria.tests.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cube storages that the contact bundle's start registers, seeds and loads. */
public class CubeStoragesTest {

    /**
     * Runs once before all tests of the class, so both tests work on the same started storages and
     * see each other's rows.
     */
    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    /**
     * The cast fails with ClassCastException if the name is bound to a storage of another type;
     * the five helpers below follow the same pattern.
     */
    static DeviceStorage devices() {
        return (DeviceStorage) StorageLocator.getStorage("DeviceStorage");
    }

    static LocationStorage locations() {
        return (LocationStorage) StorageLocator.getStorage("LocationStorage");
    }

    static DispositionStorage dispositions() {
        return (DispositionStorage) StorageLocator.getStorage("DispositionStorage");
    }

    static UbietyStorage ubieties() {
        return (UbietyStorage) StorageLocator.getStorage("UbietyStorage");
    }

    static ComMetricsStorage metrics() {
        return (ComMetricsStorage) StorageLocator.getStorage("ComMetricsStorage");
    }

    static ComPriorityStorage priorities() {
        return (ComPriorityStorage) StorageLocator.getStorage("ComPriorityStorage");
    }

    /** An item of the self contact, which the metrics rows point at. */
    static IContactDetailItem selfItem(String address) throws Exception {
        ContactManager contacts = (ContactManager) StorageLocator.getStorage("ContactStorage");
        IContactDetailItem item = contacts.getSelf().addItem(
                FacetRegistry.getInstance().getContactField("emailaddress"), "work", new EmailAddressParticulars(address));
        // Flushed before returning, so the item is written before a metrics row refers to its id
        // through setFacetId.
        contacts.flush();
        return item;
    }

    /**
     * Builds a ComMeansDataImpl key and lets the storage return a matching row or make one; the
     * channel is always 2, which the restart test reads back through getChannelId. For example,
     * makeMetrics(location, device, item, 3) gives a row whose rtp is 3 until the test changes it
     * to 7.
     */
    static ComMetrics makeMetrics(int location, int device, int facet, int rtp) {
        ComMeansDataImpl data = new ComMeansDataImpl();
        data.setLocationId(location);
        data.setDeviceId(device);
        data.setFacetId(facet);
        data.setChannelId(2);
        data.setRtp(rtp);
        return metrics().getOrCreate(data);
    }

    /**
     * Puts the audience id in setMinPriority, the disposition id in setOrder and the metrics id in
     * setMaxPriority, and the restart test reads each back through the matching getter; only the
     * last argument goes to setPriority.
     */
    static ComPriority makePriority(int audience, int disposition, int metrics, int priority) {
        ScheduleEntryImpl entry = new ScheduleEntryImpl();
        entry.setMinPriority(audience);
        entry.setOrder(disposition);
        entry.setMaxPriority(metrics);
        entry.setPriority(priority);
        return priorities().getOrCreate(entry);
    }

    /**
     * Collects getLabel of each element in iteration order; anything that is not a Location is
     * cast to Disposition, so a collection holding any other type throws ClassCastException.
     */
    static List<String> labels(Collection all) {
        List<String> labels = new ArrayList<String>();
        for (Iterator i = all.iterator(); i.hasNext();) {
            Object o = i.next();
            labels.add(o instanceof Location ? ((Location) o).getLabel() : ((Disposition) o).getLabel());
        }
        return labels;
    }

    /** The changes a storage sends to its listeners. */
    static class Changes implements CubeEventListener {
        /**
         * Every binding of every group received, in arrival order and never cleared, so one
         * instance added to several storages mixes all their changes.
         */
        final List<CubeBinding> seen = new ArrayList<CubeBinding>();

        public void onGroupChanged(MemberGroup group) {
            seen.addAll(group.getMembers());
        }

        /**
         * Gets the bound object's id by testing its type in the order shown, treating anything
         * left as a ComPriority, then matches on change type and id only; the storage a change
         * came from is not compared, so an id that two storages share counts as seen for either.
         */
        boolean saw(ChangeType type, int id) {
            for (CubeBinding change : seen) {
                Object o = change.getBoundObject();
                int changed = o instanceof Device ? ((Device) o).getId() : o instanceof Location ? ((Location) o).getId()
                        : o instanceof Disposition ? ((Disposition) o).getId() : o instanceof Ubiety ? ((Ubiety) o).getId()
                        : o instanceof ComMetrics ? ((ComMetrics) o).getId() : o instanceof IComMeans ? ((IComMeans) o).getId()
                        : ((ComPriority) o).getId();
                if (change.getModel() == type && changed == id) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void theDefaultsAreSeededAndWhatIsMadeOrChangedIsKeptAcrossARestart() throws Exception {
        // containsAll leaves room for other locations in the storage, whereas the dispositions
        // check below pins the first six labels and their order.
        assertTrue(labels(locations().getAll()).containsAll(
                Arrays.asList("Home", "Home Office", "Travelling", "Business", "Business at desk")));
        assertEquals(Arrays.asList("Available", "Unavailable", "Do Not Disturb", "Working", "Not working", "Meeting"),
                labels(dispositions().getAll()).subList(0, 6));
        // Exactly five device refs are expected before this test adds its own device, and
        // getPicturedById(4) must return the seeded entry with the label shown.
        assertEquals(5, devices().getAllRefs().size());
        assertEquals("Portable Computer", devices().getPicturedById(4).getLabel());

        // One listener on all six storages, so its seen list holds their events together.
        Changes changes = new Changes();
        devices().addListener(changes);
        locations().addListener(changes);
        dispositions().addListener(changes);
        ubieties().addListener(changes);
        metrics().addListener(changes);
        priorities().addListener(changes);

        // The test passes 0 as each id and afterwards uses only the id of the returned object;
        // device type 4 is checked again after the restart.
        Device device = devices().getOrCreate(new DeviceData(0, "k1-laptop", 4));
        Location location = locations().getOrCreate(new LocationData(0, "k1-garden"));
        // The icon is set before getOrCreate, so the disposition starts with away.gif, which is
        // later replaced by out.gif and checked after the restart.
        DispositionImpl away = new DispositionImpl(0, "k1-away");
        away.setIconName("away.gif");
        Disposition disposition = dispositions().getOrCreate(away);
        // The ubiety takes the new disposition's id through setX and the new location's id through
        // setY; after the restart getX and getY must return those same ids.
        DispositionImpl2 where = new DispositionImpl2();
        where.setX(disposition.getId());
        where.setY(location.getId());
        where.setText("k1 in the garden");
        Ubiety ubiety = ubieties().getOrCreate(where);
        // A fresh audience gives the priority row an id to point at.
        int audience = ((AudienceStorage) StorageLocator.getStorage("AudienceStorage"))
                .createAudience("k1-storages", null, 0).getId();
        ComMetrics metrics = makeMetrics(location.getId(), device.getId(), selfItem("k1-storages@example.org").getId(), 3);
        ComPriority priority = makePriority(audience, disposition.getId(), metrics.getId(), 4);
        // ADDED must be found for each of the six new rows; each check succeeds only if some
        // recorded binding has that type and that id.
        assertTrue(changes.saw(ChangeType.ADDED, device.getId()) && changes.saw(ChangeType.ADDED, location.getId())
                && changes.saw(ChangeType.ADDED, disposition.getId()) && changes.saw(ChangeType.ADDED, ubiety.getId())
                && changes.saw(ChangeType.ADDED, metrics.getId()) && changes.saw(ChangeType.ADDED, priority.getId()));

        // changes made through the cached entries are written at once
        devices().getById(device.getId()).setLabel("k1-notebook");
        locations().getById(location.getId()).setLabel("k1-patio");
        dispositions().getById(disposition.getId()).setIconName("out.gif");
        ubieties().getById(ubiety.getId()).setText("k1 on the patio");
        metrics().getById(metrics.getId()).setRtp(7);
        priorities().getById(priority.getId()).setPriority(9);
        // Only the CHANGED events of the location and the priority are checked, though all six
        // entries were edited.
        assertTrue(changes.saw(ChangeType.CHANGED, location.getId()) && changes.saw(ChangeType.CHANGED, priority.getId()));

        // The checks below show which of the edits above were written by the storages and not only
        // held in memory.
        Program.restart();
        assertEquals("k1-notebook", devices().getById(device.getId()).getLabel());
        assertEquals(4, devices().getById(device.getId()).getType());
        assertEquals("k1-patio", locations().getById(location.getId()).getLabel());
        assertEquals("out.gif", dispositions().getById(disposition.getId()).getIconName());
        Ubiety loaded = ubieties().getById(ubiety.getId());
        assertEquals("k1 on the patio", loaded.getText());
        assertEquals(disposition.getId(), loaded.getX());
        assertEquals(location.getId(), loaded.getY());
        // findByLocationAndDevice is given the disposition id first and the location id second,
        // the same pair stored as X and Y, and must find this ubiety.
        assertEquals(ubiety.getId(), ubieties().findByLocationAndDevice(disposition.getId(), location.getId()).getId());
        ComMetrics loadedMetrics = metrics().getById(metrics.getId());
        assertEquals(location.getId(), loadedMetrics.getLocationId());
        assertEquals(device.getId(), loadedMetrics.getDeviceId());
        // Channel 2 is the value makeMetrics always sets.
        assertEquals(2, loadedMetrics.getChannelId());
        assertEquals(7, loadedMetrics.getRtp());
        ComPriority loadedPriority = priorities().getById(priority.getId());
        assertEquals(audience, loadedPriority.getMinPriority());
        assertEquals(disposition.getId(), loadedPriority.getOrder());
        assertEquals(metrics.getId(), loadedPriority.getMaxPriority());
        assertEquals(9, loadedPriority.getPriority());
    }

    @Test
    public void removalsAreWrittenAndTheMetricsAndPrioritiesFollowTheDevices() throws Exception {
        // A device of type 1, a location and a ubiety joining disposition 1 to that location; the
        // metrics row ties the device and the location to a new self item, and the priority points
        // at that row.
        Device device = devices().getOrCreate(new DeviceData(0, "k1-pager", 1));
        Location location = locations().getOrCreate(new LocationData(0, "k1-attic"));
        DispositionImpl2 where = new DispositionImpl2();
        where.setX(1);
        where.setY(location.getId());
        Ubiety ubiety = ubieties().getOrCreate(where);
        ComMetrics metrics = makeMetrics(location.getId(), device.getId(), selfItem("k1-removals@example.org").getId(), 1);
        // Exactly one metrics row is found for the new device before anything is removed.
        assertEquals(1, metrics().findByDeviceId(device.getId()).size());
        int audience = ((AudienceStorage) StorageLocator.getStorage("AudienceStorage"))
                .createAudience("k1-removals", null, 0).getId();
        ComPriority priority = makePriority(audience, 1, metrics.getId(), 2);

        // the metrics and priority storages reload when the devices change: the device's metrics
        // and their priorities went with it
        devices().save(devices().getById(device.getId()));
        // Passing the cached device to save is what removes it here, and getById then returns null
        // for the device, for its metrics row and for the priority built on that row.
        assertNull(devices().getById(device.getId()));
        assertNull(metrics().getById(metrics.getId()));
        assertNull(priorities().getById(priority.getId()));

        locations().save(locations().getById(location.getId()));
        // Unlike the metrics and priority storages above, the ubiety storage is reloaded by hand
        // before the ubiety on the removed location is expected to be gone.
        ubieties().reload();
        assertNull(locations().getById(location.getId()));
        assertNull(ubieties().getById(ubiety.getId()));
        // Reloading the locations shows that the removal was written and not only dropped from
        // memory.
        locations().reload();
        assertNull(locations().getById(location.getId()));
    }

    @Test
    public void theMeansOfAContactAreStoredAndTheirChangesWritten() {
        // Creates a means for a contact found by identifier, then changes it through a
        // ComMeansProxy wrapping the same object; the listener is added after createMeans, so only
        // the later change is recorded.
        ComMeansStorage storage = (ComMeansStorage) StorageLocator.getStorage("ComMeansStorage");
        Contact peer = ((ContactManager) StorageLocator.getStorage("ContactStorage")).getContactByIdentifier("k1-stored");
        ComMeansImpl means = new ComMeansImpl();
        means.setIdentity("identity://skypeid/k1-stored");
        means.setChannel(3);
        means.setPriority(1);
        storage.createMeans(means, peer);
        Changes changes = new Changes();
        storage.addListener(changes);

        // a change that a means' wrapper reports is written by the flush that sends it
        new ComMeansProxy(storage, means, false).setPriority(4);
        assertTrue(changes.saw(ChangeType.CHANGED, means.getId()));
        // Only the first means found is read, and it must carry the identity, channel 3 and the
        // priority 4 set through the proxy.
        IComMeans loaded = (IComMeans) storage.findByContact(peer).iterator().next();
        assertEquals("identity://skypeid/k1-stored", loaded.getIdentity());
        assertEquals(3, loaded.getChannel());
        assertEquals(4, loaded.getPriority());

        // After removeByContact, findByContact returns an empty collection for the contact.
        storage.removeByContact(peer);
        assertTrue(storage.findByContact(peer).isEmpty());
    }
}
