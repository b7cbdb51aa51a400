package com.selroria.core.messagebox;

import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.common.storage.sql.jdbc.Migration;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.core.messagebox.storage.MessageArrivalTimeMigration;
import com.selroria.core.messagebox.storage.MessageBoxStorage;
import com.selroria.core.messagebox.storage.MessageMigrationV14;
import com.selroria.core.messagebox.storage.MessageOrderByColumnsMigration;
import com.selroria.core.messagebox.storage.RemoveLegacyBoxesMigration;
import com.selroria.core.messagebox.storage.RemoveNullSchemaMigration;
import com.selroria.core.messagebox.storage.RenameInboxMigration;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin of the message box bundle.
 * 
 */
public class MessageBoxPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.selroria.core.messagebox";
	/**
	 * Set by the constructor and cleared in stop, so getInstance returns null before construction
	 * and after the bundle stops.
	 */
	private static MessageBoxPlugin instance;

	public MessageBoxPlugin() {
		instance = this;
	}

	/**
	 * The message store on the program's database (opened by the contact bundle's start): its
	 * migrations to version 17 run first, in version order (on a fresh database they find no table
	 * and only record their versions), then the store makes its schema and boxes where they are
	 * missing, is registered as "MessageBoxStorage" and loads its boxes; the manager, made at the
	 * first start (it then subscribes to the message bus), takes that store.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		MessageBoxStorage handle = new MessageBoxStorage();
		Migration[] migrations = { new MessageOrderByColumnsMigration(), new MessageArrivalTimeMigration(),
				new MessageMigrationV14(), new RemoveLegacyBoxesMigration(), new RemoveNullSchemaMigration(),
				new RenameInboxMigration() };
		for (int i = 0; i < migrations.length; i++) {
			migrations[i].apply(handle);
		}
		DefaultMessageBoxStorage storage = new DefaultMessageBoxStorage(handle);
		StorageLocator.register(storage);
		storage.reload();
		MessageBoxManager.getInstance().reload();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static MessageBoxPlugin getInstance() {
		return instance;
	}

}
