/*
 * Serves communication means to the rest of the program and keeps a list of pending change events,
 * which is written and broadcast as soon as each change is queued. Reads take two routes.
 * findByContact loads stored rows through ComMeansDbStorage into a collector. findByDeviceId
 * builds means on the fly by joining priorities, metrics, the self contact's detail items and
 * ubieties from other storages found through StorageLocator. Writes flow from fireChange or the
 * queue methods into pendingChanges, then through store and flush to ComMeansDbStorage.updateAll,
 * which reads the pending means back via getItems.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.cube.ComMetrics;
import com.selroria.core.cube.ComPriority;
import com.selroria.core.cube.CubeBinding;
import com.selroria.core.cube.CubeEventListener;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.IComMeans;
import com.selroria.core.cube.Ubiety;
import com.selroria.core.cube.impl.ComMeansImpl;
import com.selroria.core.cube.impl.ContactListing;
import com.selroria.core.cube.impl.EntryChangeEvent;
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

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The storage class for communication means.
 */
public class ComMeansService extends AbstractEventListenerRegistry implements ComMeansStorage, DirtySet {
    private static final Logger logger = Logger.getLogger(ComMeansService.class);

    /**
     * Must be a ComMeansDbStorage. Both the constructor and setStorage cast to it, so any other
     * StorageBackend fails with ClassCastException, while null passes and can be replaced later by
     * setStorage.
     */
    private ComMeansDbStorage storage;

    /**
     * Change events, as CubeBinding instances, that are waiting to be stored. getItems reads this
     * list during flush, and notifyChanges replaces it after each broadcast.
     */
    private List pendingChanges = new ArrayList();

    /**
     * These storages are filled lazily by initStorages from StorageLocator and kept for later
     * calls.
     */
    private DeviceStorage deviceStorage;
    private LocationStorage locationStorage;
    private DispositionStorage dispositionStorage;
    private UbietyStorage ubietyStorage;
    private ComMetricsStorage comMetricsStorage;
    private ComPriorityStorage comPriorityStorage;
    private ContactManager contactStorage;

    public ComMeansService(StorageBackend storage) {
        this.storage = (ComMeansDbStorage) storage;
    }

    public ComMeansService() {
        this(null);
    }

    /**
     * Find all Channel combinations by cubeId.
     *
     * @param cubeId The id of a Ubiety Cube
     * @return A Collection of IComMeans objects.
     */
    public Collection findByDeviceId(int cubeId) {
        ArrayList meanses = new ArrayList();

        // Storages already found are not looked up again, so only a lookup that failed or has not
        // happened yet is retried here.
        initStorages();

        // One means is built for each priority of the location, in the order the priority storage
        // returns them. A priority whose chain of lookups breaks is skipped rather than failing
        // the whole call.
        Collection priorities = comPriorityStorage.findByLocationId(cubeId);
        for (Iterator iterator = priorities.iterator(); iterator.hasNext();) {
            ComPriority comPriority = (ComPriority) iterator.next();

            IComMeans comMeans = new ComMeansImpl();
            comMeans.setPriority(comPriority.getPriority());

            // The priority's max-priority value is used as the ComMetrics id; for example, a
            // priority with max priority 7 and no metrics 7 gives a debug line and no means.
            ComMetrics comMetrics = comMetricsStorage.getById(comPriority.getMaxPriority());
            if (comMetrics == null) {
                if (logger.isDebugEnabled()) logger.debug("ComMetrics " + comPriority.getMaxPriority() + " not found");
                continue;
            }

            // The identity comes from the self contact's detail item whose id equals the metrics
            // facet id.
            IContactDetailItem cdi = contactStorage.getSelf().getItemById(comMetrics.getFacetId());
            if (cdi == null) {
                if (logger.isDebugEnabled()) logger.debug("Contact Detail item " + comMetrics.getFacetId() + " not found for comMetrics " + comMetrics.getId());
                continue;
            }
            comMeans.setIdentity(cdi.getIdentityURI());
            comMeans.setChannel(comMetrics.getLocationId());

            // The ubiety is matched by the metrics rtp and the priority's order, and its id
            // becomes the device id of the means.
            Ubiety ubiety = ubietyStorage.findByLocationAndDevice(comMetrics.getRtp(), comPriority.getOrder());
            if (ubiety == null) {
                if (logger.isDebugEnabled()) logger.debug("Ubiety " + comMetrics.getRtp() + ","  + comPriority.getOrder() + " not found");
                continue;
            }
            comMeans.setDeviceId(ubiety.getId());

            meanses.add(comMeans);
        }

        return meanses;
    }


    /**
     * Find all communication channels for a contact.
     *
     * @param contact A Contact
     * @return A Collection of IComMeans objects.
     */
    public Collection findByContact(Contact contact) {
        ArrayList meanses = new ArrayList();

        try {

            // The collector adds to meanses as rows are read. loadById runs its
            // select task unqueued.
            ComMeansCollector comMeansCollector = new ComMeansCollector(this, meanses);

            storage.loadById(contact.getId(), comMeansCollector);
        } catch (SQLException e) {
            // SQL failures reach callers as the unchecked StorageException, so this method
            // declares no SQLException.
            throw new StorageException(e);
        }

        return meanses;
    }

    public IComMeans createMeans(ComMeansImpl selectedComMeans, Contact contact) {
        try {
            // The insert goes straight to the database without passing through pendingChanges, and
            // the object passed in is the one returned.
            storage.insertComMeans(selectedComMeans, contact.getId());
        } catch (SQLException e) {
            throw new StorageException(e);
        }
        return selectedComMeans;
    }

    public void removeByContact(Contact contact) {
        try {
            // Deletes by contact id, so all the means of that contact go in one transactional
            // task.
            storage.remove(contact.getId());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new StorageException(e.getMessage());
        }
    }

    public void reload() {
        try {
            loadStorage();
        } catch (SQLException e) {
        }
    }

    private void loadStorage() throws SQLException {
        // reload only makes sure the table exists and the version is recorded; no rows are read
        // into memory here.
        storage.createTables();
    }

    public void store() {
        flush();
    }

    /**
     * Writes the means whose changes are pending (getItems).
     */
    public void flush() {
        try {
            // Passes this service itself as the DirtySet, so the rows written are exactly what
            // getItems returns at this moment.
            storage.updateAll(this);
        } catch (SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * The means of the pending changes, which the ComMeansProxy wrappers report.
     */
    public Collection getItems() {
        ArrayList meanses = new ArrayList();
        for (Iterator iterator = pendingChanges.iterator(); iterator.hasNext();) {
            CubeObject changed = ((CubeBinding) iterator.next()).getBoundObject();
            // Events whose bound object is not an IComMeans, such as an ITEMS_CHANGED event with
            // another kind of filter, are not written.
            if (changed instanceof IComMeans)
                meanses.add(changed);
        }
        return meanses;
    }

    public void addListener(CubeEventListener listener) {
        super.addListener(listener);
    }

    public void removeListener(CubeEventListener listener) {
        super.removeListener(listener);
    }

    public void queueAddComMeans(IComMeans entry, ChangeType changeType) {
        EntryChangeEvent change = new EntryChangeEvent(entry, changeType);
        pendingChanges.add(change);
        // Each queued change is stored and broadcast at once under the label Manual; nothing is
        // batched across calls.
        notifyChanges(null);
    }

    public void queueUpdateComMeans(CubeObject filter, Collection update) {
        CubeBinding relationChange = new EntryChangeEvent(filter, ChangeType.ITEMS_CHANGED);
        // The members carry the updated collection for listeners, while getItems looks only at the
        // filter object.
        relationChange.setMembers(update);
        pendingChanges.add(relationChange);
        notifyChanges(null);
    }

    private void notifyChanges(String label) {
        // With nothing pending there is nothing to store or announce, so the listeners are not
        // called.
        if (pendingChanges == null || pendingChanges.isEmpty()) return;

        boolean stored = true;
        try {
            store();
        } catch (StorageException e) {
            // a failed store does not stop the notification; the changes are kept for the next store
            stored = false;
        }

        if (label == null)
            label = "Manual";
        // Listeners get the whole pending list, including changes left over from earlier failed
        // stores; for example, after one failed store and one new change the listing holds two
        // events.
        ContactListing listing = new ContactListing(pendingChanges, label);

        notifyListeners(new LocationListenerNotifier(this, listing));

        // After a successful store a new empty list starts. After a failure the events are copied
        // into a new list, so the list held by the listing is not altered by later queue calls.
        pendingChanges = stored ? new ArrayList() : new ArrayList(pendingChanges);
    }

    public String getStorageName() {
        return "ComMeansStorage";
    }

    public void setStorage(StorageHandle storage) {
        this.storage = (ComMeansDbStorage) storage;
    }

    public void fireChange(CubeObject cubeObject, ChangeType changeType) {
        // the ComMeansProxy wrappers report their changes here
        queueAddComMeans((IComMeans) cubeObject, changeType);
    }

    public StorageTask createTransaction(String name) {
        return null;
    }

    /**
     * Each lookup is tried only while its field is still null. A StorageException is printed and
     * ends the remaining lookups, leaving those fields null until a later call tries again.
     */
    private void initStorages() {
        try {
            if (deviceStorage == null)
                deviceStorage = (DeviceStorage) StorageLocator.getStorage("DeviceStorage");

            if (locationStorage == null)
                locationStorage = (LocationStorage) StorageLocator.getStorage("LocationStorage");

            if (dispositionStorage == null)
                dispositionStorage = (DispositionStorage) StorageLocator.getStorage("DispositionStorage");

            if (ubietyStorage == null)
                ubietyStorage = (UbietyStorage) StorageLocator.getStorage("UbietyStorage");

            if (comMetricsStorage == null)
                comMetricsStorage = (ComMetricsStorage) StorageLocator.getStorage("ComMetricsStorage");

            if (comPriorityStorage == null)
                comPriorityStorage = (ComPriorityStorage) StorageLocator.getStorage("ComPriorityStorage");

            if (contactStorage == null)
                contactStorage = (ContactManager) StorageLocator.getStorage("ContactStorage");
        } catch (StorageException e) {
            e.printStackTrace();
        }

    }
}
