package com.selroria.core.contact;

import com.selroria.common.storage.Storable;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience2.AudienceMigration;
import com.selroria.core.audience2.AudienceStorage;
import com.selroria.core.audience2.AudienceStore;
import com.selroria.core.contact.category.CategoryRegistry;
import com.selroria.core.contact.category.impl.CategoryRegistryImpl;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.contact.group.GroupStorage;
import com.selroria.core.contact.group.SqlGroupStorage;
import com.selroria.core.contact.harvest.impl.sql.AddCustomDataMigration;
import com.selroria.core.contact.harvest.impl.sql.AddHarvestTypeMigration;
import com.selroria.core.contact.harvest.impl.sql.AddIgnorePeriodMigration;
import com.selroria.core.contact.harvest.impl.sql.HarvestStorage;
import com.selroria.core.contact.harvest.impl.sql.ResetVersionMigration;
import com.selroria.core.contact.harvest.impl.sql.SqlHarvestStorage;
import com.selroria.core.contact.impl.ContactHelper;
import com.selroria.core.contact.impl.storage.ContactDbStorage;
import com.selroria.core.contact.impl.storage.ContactDetailOrgMigration;
import com.selroria.core.contact.impl.storage.ContactStorage2;
import com.selroria.core.contact.personacard.impl.persistence.PersonaCardStorage;
import com.selroria.core.contact.personacard.impl.persistence.SqlPersonaCardStorage;
import com.selroria.core.cube.storage2.ComMeansDbStorage;
import com.selroria.core.cube.storage2.ComMeansService;
import com.selroria.core.cube.storage2.ComMetricsStorage;
import com.selroria.core.cube.storage2.ComMetricsStorage2;
import com.selroria.core.cube.storage2.ComPriorityDbStorage;
import com.selroria.core.cube.storage2.ComPriorityStorageImpl;
import com.selroria.core.cube.storage2.CubeStorage;
import com.selroria.core.cube.storage2.DeviceTableStorage;
import com.selroria.core.cube.storage2.DispositionStorage;
import com.selroria.core.cube.storage2.DispositionStorage2;
import com.selroria.core.cube.storage2.LocationStorage;
import com.selroria.core.cube.storage2.LocationStorage2;
import com.selroria.core.cube.storage2.UbietyStorage;
import com.selroria.core.cube.storage2.UbietyStorage2;
import com.selroria.core.endorsement.storage.EndorsementStorage;
import com.selroria.core.endorsement.storage.EndorsementTable;
import com.selroria.core.enrolment.sql.SqlEnrolmentBackend;
import com.selroria.core.enrolment.sql.SqlEnrolmentStorage;
import com.selroria.core.identiset.exchange.DatabaseIdentisetStorage;
import com.selroria.core.identiset.exchange.IdentisetExchangeManager;
import com.selroria.core.identiset.impl.IdentisetTemplateRegistry;
import com.selroria.core.identiset.impl.storage.IdentisetStorage;
import com.selroria.core.identiset.impl.storage.IdentisetStorage2;
import com.selroria.core.identity.store.PendingIdentityDatabase;
import com.selroria.core.identity.store.PendingIdentityMigration;
import com.selroria.core.identity.store.PendingIdentityRegistry;
import com.selroria.core.keyset.impl.jdbc.JdbcKeysetRegistry;
import com.selroria.core.keyset.impl.jdbc.JdbcKeysetStorage;
import com.selroria.core.storage.entry.jdbc.JdbcStorage;
import com.selroria.core.storage.entry.jdbc.NodeIdStorageImpl;
import com.selroria.core.verification.impl.storage.DatabaseStorage;
import com.selroria.core.verification.impl.storage.VerificationStorageImpl;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.internal.extensions.ExternalOwnerRegistry;
import com.selroria.internal.extensions.ListenerStarter;
import com.selroria.settings.ISelroriaSettings;
import com.selroria.settings.SelroriaSettings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the contact bundle: the program's start of the contacts and of what hangs off them.
 * It opens the database in the data folder, creates, registers, migrates and loads every storage
 * of this bundle, and reads the registries of its extension points.
 */
public class ContactPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.selroria.core.contact";

	private static final Logger logger = Logger.getLogger(ContactPlugin.class);

	private static ContactPlugin instance;

	/**
	 * The categories of contact fields, read from this bundle's "categories" extension point.
	 */
	private CategoryRegistry contactService;

	/**
	 * The owners of contact items outside this program, read from the "externalOwners" extension point.
	 */
	private ContactIdentifiers externalOwners;

	/**
	 * The storages in the order the start registered them.
	 */
	private final List storages = new ArrayList();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
		contactService = new CategoryRegistryImpl();

		String dataPath = System.getProperty(SelroriaSettings.DATA_FOLDER_PROPERTY);
		File dataFolder = dataPath != null ? new File(dataPath) : new File(System.getProperty("user.home"), ".selroria");
		((SelroriaSettings) ServiceLocator.lookup(ISelroriaSettings.class.getName())).setDataFolder(dataFolder);
		StorageHandle.open(dataFolder);

		// the facets come first: contacts find the facets of their items as they load
		File pluginFolder = new File(dataFolder, "plugins");
		pluginFolder.mkdirs();
		new FacetRegistry(context, pluginFolder.getPath()).initialise();
		externalOwners = new ExternalOwnerRegistry();

		startStorages();

		// made after the storages, which it looks up; its templates are applied on request
		new IdentisetTemplateRegistry();
		new ListenerStarter().run();
		logger.info("Started the contacts on " + dataFolder);
	}

	/**
	 * Each storage is registered before its reload, since storages loading later look up the ones
	 * loaded before them: the contact schema first (it holds the enrolment and identiset tables
	 * too), the keysets before the enrolments and endorsements that read them, the enrolments before
	 * the contacts whose items look them up as they load, the identisets before the audiences, and
	 * the cube tables after the ones their foreign keys name.
	 */
	private void startStorages() throws InterruptedException, SQLException {
		ContactDbStorage contactHandle = new ContactDbStorage();
		Storable contacts = register(new ContactStorage2(), contactHandle);
		// migrations that only alter tables run before the reload, which reads the new columns
		new ContactDetailOrgMigration().apply(contactHandle);
		contactHandle.createTables();

		register(new JdbcKeysetRegistry(), new JdbcKeysetStorage()).reload();
		// its constructor listens to the registered contact storage
		register(new SqlEnrolmentStorage(), new SqlEnrolmentBackend()).reload();
		contacts.reload();
		register(new EndorsementStorage(), new EndorsementTable()).reload();
		register(new IdentisetStorage2(), new IdentisetStorage()).reload();
		register(new GroupStorage(), new SqlGroupStorage()).reload();

		// AudienceMigration (version 6) converts the loaded audiences and removes those left
		// without identisets. On a fresh database it runs before the reload: it finds no audience
		// table and only records version 6, so the audiences that the reload seeds stay. On a
		// database of an earlier version it runs after the reload and after the members that the
		// reload queued have loaded.
		AudienceStore audienceHandle = new AudienceStore();
		Storable audiences = register(new AudienceStorage(), audienceHandle);
		boolean freshAudiences = !audienceHandle.tableExists("selroriaBase", "audience");
		if (freshAudiences) {
			new AudienceMigration().apply(audienceHandle);
		}
		audiences.reload();
		if (!freshAudiences) {
			awaitQueuedTasks(audienceHandle);
			new AudienceMigration().apply(audienceHandle);
		}

		register(new IdentisetExchangeManager(), new DatabaseIdentisetStorage()).reload();

		HarvestStorage harvestHandle = new HarvestStorage();
		Storable harvests = register(new SqlHarvestStorage(), harvestHandle);
		new AddHarvestTypeMigration().apply(harvestHandle);
		new AddIgnorePeriodMigration().apply(harvestHandle);
		new AddCustomDataMigration().apply(harvestHandle);
		new ResetVersionMigration().apply(harvestHandle);
		harvests.reload();

		register(new SqlPersonaCardStorage(), new PersonaCardStorage()).reload();

		PendingIdentityDatabase pendingHandle = new PendingIdentityDatabase();
		Storable pendingIdentities = register(new PendingIdentityRegistry(), pendingHandle);
		new PendingIdentityMigration().apply(pendingHandle);
		pendingIdentities.reload();

		register(new VerificationStorageImpl(), new DatabaseStorage()).reload();
		register(new NodeIdStorageImpl(), new JdbcStorage()).reload();

		// the cube: the metrics and priority storages listen to the registered device storage from
		// their constructors
		register(new CubeStorage(), new DeviceTableStorage()).reload();
		register(new LocationStorage2(), new LocationStorage()).reload();
		register(new DispositionStorage2(), new DispositionStorage()).reload();
		register(new UbietyStorage2(), new UbietyStorage()).reload();
		register(new ComMetricsStorage(), new ComMetricsStorage2()).reload();
		register(new ComPriorityStorageImpl(), new ComPriorityDbStorage()).reload();
		register(new ComMeansService(), new ComMeansDbStorage()).reload();
	}

	/**
	 * Gives the storage its handle and registers it under its name.
	 */
	private Storable register(Storable storage, StorageHandle handle) {
		storage.setStorage(handle);
		StorageLocator.register(storage);
		storages.add(storage);
		return storage;
	}

	/**
	 * Returns once the tasks queued on the storage thread before this call have run.
	 */
	private static void awaitQueuedTasks(StorageHandle handle) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		handle.executeAsync(new DatabaseTask(false) {
			protected void run() {
				done.countDown();
			}
		});
		done.await();
	}

	/**
	 * Writes what the storages hold unwritten, forgets them and closes the database, so that the
	 * next start finds everything again.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		for (int i = storages.size() - 1; i >= 0; i--) {
			Storable storage = (Storable) storages.get(i);
			try {
				storage.flush();
			} catch (RuntimeException e) {
				logger.error("Cannot write " + storage.getStorageName(), e);
			}
		}
		storages.clear();
		StorageLocator.clear();
		ContactHelper.clearCache();
		StorageHandle.close();
		instance = null;
		contactService = null;
		externalOwners = null;
		super.stop(context);
	}

	public static ContactPlugin getInstance() {
		return instance;
	}

	/**
	 * @return the registry of the contact field categories
	 */
	public CategoryRegistry getContactService() {
		return contactService;
	}

	/**
	 * @return the owners of contact items outside this program, from the "externalOwners" extension point
	 */
	public ContactIdentifiers getExternalOwners() {
		return externalOwners;
	}
}
