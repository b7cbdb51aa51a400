/*
 * Holds the contact groups in memory, keyed by lower-cased label, and mirrors them to a
 * StorageBackend. reload fills the map from the backend, while lookups and renames work on the map
 * alone. notifyChange and notifyContactsChange queue GroupChange records and mark the group dirty.
 * notifyChanges then writes the dirty groups through flush and sends the queued records to
 * listeners as one event. While any ChangeBatch is open these rounds are held, and closing the
 * last batch runs the round.
 */
package com.selroria.core.contact.group;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.StorageTask;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.util.AbstractEventListenerRegistry;
import com.selroria.core.contact.MessageBundle;
import com.selroria.core.contact.a.ChangeSetListener;
import com.selroria.core.contact.a.ContactGroup;
import com.selroria.core.contact.a.a.DefaultGroup;
import com.selroria.core.contact.a.a.GroupHandle;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class GroupStorage extends AbstractEventListenerRegistry implements DirtySet, com.selroria.core.contact.a.GroupStorage {
    //** Map of normalized label -> Group. */
    private LinkedHashMap groups;

    /**
     * Third GroupHandle argument for groups created here. GroupReloadReader passes true in that
     * place only when it reloads over an earlier map.
     */
    private static final boolean enabled = true;
    private StorageBackend database;

    /**
     * GroupChange records waiting for the next notifyChanges round, guarded by their own monitor.
     * It must stay a LinkedList, because a failed write puts changes back at the front through a
     * LinkedList cast.
     */
    private final Collection pendingChanges = new LinkedList();
    /**
     * Open batches, which ChangeBatch adds and removes itself. notifyChanges does nothing while
     * this is non-empty. Touch it only while holding its monitor.
     */
    final Collection activeBatches = new ArrayList();
    private Comparator labelComparator;

    public GroupStorage( StorageBackend database) {
        this.labelComparator = new LabelComparator( this) ;
        this.database = database;
    }

    /**
     * Leaves the backend null until setStorage supplies one. With either constructor the map stays
     * null until reload, so lookups need a reload first.
     */
    public GroupStorage() {
        this( (StorageBackend)null );
    }

    public Collection getGroups() {
        // Sorts a fresh copy, so callers may change the returned list without touching the map.
        ArrayList sorted = new ArrayList( groups.values() );
        Collections.sort( sorted, labelComparator );
        return sorted;
    }

    public ContactGroup findGroupByName( String groupName ) {
        return groupName == null ? null : (ContactGroup)groups.get( normalizeKey( groupName ) );
    }

    public ContactGroup findGroupById( int groupId ) {
        ContactGroup group = null;
        Iterator iterator = groups.values().iterator();

        while( iterator.hasNext() ) {
            ContactGroup candidate = (ContactGroup)iterator.next();
            int candidateId = candidate.getId();
            if( candidateId == groupId ) {
                group = candidate;
                break;
            }
        }

        return group;
    }

    /**
     * Creates a group. It throws Storage.DuplicateLabelName if any group already has this label,
     * ignoring case. Otherwise it inserts the row and only then registers a handle under the
     * normalized key, so a failed insert leaves the map unchanged. It queues no change record.
     */
    public ContactGroup findGroupByLabel( String label ) {
        ContactGroup group = findGroupByName( label );
        if( group != null) {
            throw new StorageException( MessageBundle.getString( "Storage.DuplicateLabelName" ) );
        } else {
            DefaultGroup data = new DefaultGroup();
            data.setLabel( label );
            try {
            	database.insert( data );
            } catch ( SQLException e1 ) {
            	throw new StorageException( e1 );
            }//handle database error
            GroupHandle groupHandle = new GroupHandle( this, data, enabled );
            groups.put( normalizeKey( label ), groupHandle );
            return groupHandle;
        }
    }

    /**
     * Deletes the group: the backend row goes first, flush then writes other dirty groups, and
     * last the map entry is dropped and the handle detached. group must be a GroupHandle of this
     * storage. A backend error leaves the map as it was.
     */
    public void addGroup( ContactGroup group ) {
        try {
			database.remove( group.getId() );
		} catch ( SQLException e1 ) {
			e1.printStackTrace();
			throw new StorageException( e1.getMessage() );
		}//to do handle database exception
        flush();
        GroupHandle groupHandle = (GroupHandle)group;
        groups.remove( normalizeKey( group.getLabel() ) );
        groupHandle.setGroup( null );
    }

    /**
     * Call this before the handle takes the new label, since the old key is read from
     * group.getLabel(). A case-only rename, such as "work" to "Work", finds the same handle and
     * passes.
     */
    public void notifyLabelChange( GroupHandle group, String newLabel ) {
        ContactGroup existing = (ContactGroup)this.groups.get( normalizeKey( newLabel ) );
        if ( existing != null && !existing.equals( group ) ) {
            throw new StorageException( MessageBundle.getString( "Storage.NAME_CONFLICT" ) );
        } else {
            String oldLabel = group.getLabel();
            ContactGroup current = (ContactGroup)this.groups.get( normalizeKey( oldLabel ) );
            assert current == group;

            // Remove followed by put moves the entry to the end of the insertion order that
            // findGroupById scans. getGroups sorts, so it is unaffected.
            this.groups.remove( normalizeKey( oldLabel ) );
            this.groups.put( normalizeKey( newLabel ), group );
        }
    }

    /**
     * Uses the root locale, so "Work" and "WORK" both map to "work".
     */
    static String normalizeKey( String label ) {
        // A null label throws NullPointerException. The root locale keeps keys free of
        // language-specific case rules such as the Turkish dotless i.
        return label.toLowerCase( Locale.ROOT );
    }

    /**
     * The scope opened first holds back notifications until the finally block closes it, and
     * closing runs a notifyChanges round named "External change". groups is replaced only after a
     * full load, so on failure the field keeps the old map.
     */
    public void reload() {
        LinkedHashMap oldGroups = this.groups;
        LinkedHashMap newGroups = new LinkedHashMap();
        ExternalChangeScope scope = this.newExternalChangeScope();

        try {
            try {
                this.initStorage();
            } catch ( SQLException e ) {
            	//ignore
            }          
            this.database.loadAll(new GroupReloadReader(this, oldGroups, newGroups));

            // Old handles whose key did not come back are detached, then the old map is emptied.
            // Example: old keys work and gym with rows Work and Home: gym's handle is detached and
            // work's handle is reused.
            if ( oldGroups != null ) {
                Iterator iterator = oldGroups.entrySet().iterator();

                while ( iterator.hasNext() ) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if ( !newGroups.containsKey( entry.getKey() ) ) {
                        GroupHandle handle = (GroupHandle)entry.getValue();
                        handle.setGroup( (DefaultGroup)null );
                    }
                }

                oldGroups.clear();
            }

            this.groups = newGroups;
        } catch ( SQLException e ) {
            throw new StorageException( MessageBundle.getString( "Storage.IOExceptionReading" ) );
        } catch ( ParseException e ) {
            throw new StorageException( MessageBundle.getString( "Storage.ParseException" ) );
        } finally {
            scope.close();
        }

    }

    private void initStorage() throws SQLException {
    	this.database.createTables();
    }

    /**
     * Flushes unless an ExternalChangeScope is open; an open plain ChangeBatch does not stop it.
     */
    public void store() {
        if ( !this.hasActiveBatch() ) {
            this.flush();
        }

    }

    /**
     * Passes this storage as the DirtySet, so the backend pulls the dirty groups through getItems.
     */
    public void flush() {
        try {
            this.database.updateAll( this );
        } catch ( SQLException e ) {
            throw new StorageException( MessageBundle.getString( "Storage.IOExceptionWriting" ) );
        }
    }

    /**
     * Collecting also clears each flag, so a second call returns only groups made dirty since the
     * first. After a failed write, notifyChanges sets the flags again.
     */
    public Collection getItems() {
        Collection dirtyGroups = new ArrayList();
        Iterator iterator = this.groups.values().iterator();

        while ( iterator.hasNext() ) {
            ContactGroup g = (ContactGroup)iterator.next();
            if ( g.isDirty() ) {
                dirtyGroups.add( g );
                g.setDirty( false );
            }
        }

        return dirtyGroups;
    }

    public void addChangeSetListener( ChangeSetListener listener ) {
        this.addListener( listener );
    }

    public void removeChangeSetListener( ChangeSetListener listener ) {
        this.removeListener( listener );
    }

    /**
     * The group is marked dirty before notifyChanges, so the write that call triggers includes it.
     * While a batch is open, both the write and the event wait for it to close.
     */
    public void notifyChange( GroupHandle group, ChangeType changeType ) {
        this.queueChange( new GroupChange( group, changeType ) );
        group.setDirty( true );
        this.notifyChanges( null );
    }

    private void queueChange( GroupChange groupChange ) {
        synchronized ( this.pendingChanges ) {
            this.pendingChanges.add( groupChange );
        }
    }

    public void notifyContactsChange( GroupHandle group, Collection contacts ) {
        GroupChange groupChange = new GroupChange( group, ChangeType.ITEMS_CHANGED );
        groupChange.addContacts( contacts );
        this.queueChange( groupChange );
        group.setDirty( true );
        this.notifyChanges( null );
    }

    /**
     * The batch counts as open at once and holds back every round until it is closed, so callers
     * must always close it.
     */
    public StorageTask createTransaction( String description ) {
        return new ChangeBatch( this, description );
    }

    private ExternalChangeScope newExternalChangeScope() {
        return new ExternalChangeScope( this );
    }

    /**
     * True only if some open batch is an ExternalChangeScope. Example: a list holding one
     * ChangeBatch gives false; adding an ExternalChangeScope gives true.
     */
    private boolean hasActiveBatch() {
        synchronized ( this.activeBatches ) {
            Iterator iterator = this.activeBatches.iterator();
            
            do { 
            	if ( !iterator.hasNext() ) {
                    return false;
                }
			} while (!( iterator.next() instanceof ExternalChangeScope ));

            return true;
        }

    }

    /**
     * Runs one round. It does nothing while a batch is open or the queue is empty. Otherwise it
     * takes the queue, writes through store, sends one event, then marks removed groups deleted.
     */
    final void notifyChanges( String description ) {
        synchronized ( this.activeBatches ) {
            if ( !this.activeBatches.isEmpty() ) {
                return;
            }
        }

        Collection changes;
        synchronized ( this.pendingChanges ) {
            if ( this.pendingChanges.isEmpty() ) {
                return;
            }

            // The queue is copied and cleared under the lock, so changes queued by listeners below
            // go to a later round.
            changes = new ArrayList( this.pendingChanges );
            this.pendingChanges.clear();
        }

        try {
            this.store();
        } catch ( StorageException e) {
             Iterator dirtyIterator = changes.iterator();
             while ( dirtyIterator.hasNext() ) {
                 ( (GroupChange)dirtyIterator.next() ).getGroupDefinition().setDirty( true );
             }
             synchronized ( this.pendingChanges ) {
                 ( (LinkedList)this.pendingChanges ).addAll( 0, changes );
             }
             throw e;
        }

        if ( description == null ) {
            description = "Manual";
        }

        GroupChangeEvent event = new GroupChangeEvent( changes, description );
        this.notifyListeners( new GroupChangeNotifier( this, event ) );
        Iterator iterator = changes.iterator();

        // setDeleted runs only after notifyListeners has returned.
        while ( iterator.hasNext() ) {
            com.selroria.core.contact.a.GroupChange change = (com.selroria.core.contact.a.GroupChange)iterator.next();
            if ( change instanceof GroupChange && change.getAction() == ChangeType.REMOVED ) {
                GroupChange groupChange = (GroupChange)change;
                GroupHandle handle = groupChange.getGroupDefinition();
                handle.setDeleted();
            }
        }

    }

    public String getStorageName() {
        return "GroupStorage";
    }

    public void setStorage( StorageHandle handle ) {
        this.database = (StorageBackend)handle;
    }

    //# Returns Collection of ContactGroup objects
    public Collection getGroupsOf( Contact contact ) {
        // Matches by contact id, not by object, and leaves a group at its first match, so each
        // group appears at most once. The inner loops exit only through continue groupLoop.
        Collection result = new ArrayList();
        Iterator groupIterator = this.groups.values().iterator();

        groupLoop:
        while( groupIterator.hasNext() ) {
            ContactGroup group = (ContactGroup)groupIterator.next();
            Collection contacts = group.getAllContacts();
            Iterator contactIterator = contacts.iterator();

            while( true ) {
                while( true ) {
                    if ( !contactIterator.hasNext() ) {
                        continue groupLoop;
                    }

                    Contact member = (Contact)contactIterator.next();
                    if ( member.getId() == contact.getId() ) {
                        result.add( group );
                        continue groupLoop;
                    }
                }
            }
        }

        return result;
    }

    
}
