package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.util.IProgressPresenter;
import com.selroria.core.contact.impl.ContactDetailItemImpl;
import com.selroria.core.contact.impl.ContactFactory;
import com.selroria.core.contact.impl.ContactItemRemover;
import com.selroria.core.contact.impl.ContactMatcher;

import java.sql.SQLException;
import java.util.Collection;

/**
 * Database storage routines related with individual contacts.
 *
 */
public interface ContactStorage extends StorageBackend {

	public static final int BATCH_SIZE = 50;						

	/**
	 * Contact type stored for the self contact.
	 */
	public static final short SELF_TYPE = (short) 254;				
  
	/**
	 * Contact type stored for other contacts.
	 */
	public static final short DEFAULT_TYPE = (short) 0;

	public static final int MAX_DATA_LENGTH = 255;

	public static final int MAX_CODE_LENGTH = 64;
	
	public static final int MAX_SHORT_LENGTH = 128;
		
	/**
	 * Maximum stored length of a contact's personal identifier.
	 */
	public static final int MAX_NAME_LENGTH = 255;					
	
	public static final int MAX_NOTES_LENGTH = 512;
	
	public void setContactListener(ContactItemRemover m);
	
	public void setContactFactory(ContactFactory cf);
	
	public void setContactItemListener(ContactMatcher cm);
	
	/**
	 * Stores the given dirty set.
	 * 
	 * @param progressPresenter if not <code>null</code>, the {@link IProgressPresenter} notified about progress.
	 */
	public void saveWithProgress(DirtySet cachedVersions, String label, IProgressPresenter progressPresenter) throws SQLException;
	
	public Collection searchItems(int contactId, boolean boolSelf, String pattern, String qualifier, boolean exactMatch);
	
	public int countByContact(int contactId);

	public Collection findByPersonalId(String accountIdentifier);
	
	public void addItemWriter(ContactDetailItemImpl c) throws SQLException;
	
}
