/*
 * JDBC storage backend for audiences in which each public operation wraps a DatabaseTask subclass
 * and runs it through the inherited execute or executeAsync. Loading goes from loadAll to
 * AudienceLoader, which calls readAudience for each row; readAudience builds the AudienceImpl from
 * scalar columns and queues an AudienceMembersLoader that attaches identisets and contacts and
 * depends on contactStorage set by loadAll. Writes go through InsertAudienceTask,
 * UpdateAudienceTask, AudienceMembersSaver and AudienceRemover.
 */
package com.selroria.core.audience2;

import com.selroria.common.storage.ParseException;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.backend.StorageBackend;
import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.db.jdbc.StorageHandle;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.audience.Audience;
import com.selroria.core.audience.impl.AudienceImpl;
import com.selroria.core.contact.ContactManager;
import com.selroria.core.contact.SelfContact;
import com.selroria.core.identiset.IdentisetStorage;

import java.sql.ResultSet;

public class AudienceStore extends StorageHandle implements StorageBackend
{
    /**
     * Same value as the version passed to setVersion in createTables; AudienceMigration moves
     * this storage to 6.
     */
    private static final int VERSION = 5;
    /**
     * These match the literal column names readAudience passes to the ResultSet getters and the
     * columns in the create statement.
     */
    private static final String ID_COLUMN = "id";
    private static final String LABEL_COLUMN = "audienceLabel";
    private static final String ENTITY_NAME_COLUMN = "entityName";
    private static final String CONTACT_DETAIL_ITEM_ID_COLUMN = "contactDetailItemId";
    private static final String RECEIVES_IDENTISETS_COLUMN = "receivesIdentisets";
    private static final String RECEIVES_MESSAGES_COLUMN = "receivesMessages";
    private static final String RECEIVES_CHATS_COLUMN = "receivesChats";
    private static final String DEFAULT_INVITATION_COLUMN = "defaultInvitation";
    /**
     * The SQL text here also appears literally in AudienceSchemaCreator and in the loader, saver
     * and remover tasks; editing a constant does not change those copies.
     */
    private static final String CREATE_AUDIENCE_TABLE_SQL = "create table selroriaBase.audience(id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT audience_pk PRIMARY KEY, audienceLabel varchar(128), entityName varchar(128), contactDetailItemId INTEGER, receivesIdentisets INTEGER, receivesMessages INTEGER, receivesChats INTEGER, defaultInvitation LONG VARCHAR )";
    private static final String CREATE_AUDIENCE_CONTACT_TABLE_SQL = "create table selroriaBase.audience_contact (audience_id INTEGER NOT NULL, contact_id INTEGER NOT NULL)";
    private static final String CREATE_AUDIENCE_IDENTISET_TABLE_SQL = "create table selroriaBase.audience_identiset (audience_id INTEGER NOT NULL, identiset_id INTEGER NOT NULL  )";
    /**
     * DEFAULT fills the identity id, and the seven placeholders follow the table's column order:
     * label, entity name, contact detail item id, the three flag columns and the default
     * invitation.
     */
    private static final String INSERT_AUDIENCE_SQL = "insert into selroriaBase.audience values (DEFAULT, ?, ?, ?, ?, ?, ?, ?)";
    private static final String INSERT_AUDIENCE_CONTACT_SQL = "insert into selroriaBase.audience_contact values (?,?)";
    private static final String INSERT_AUDIENCE_IDENTISET_SQL = "insert into selroriaBase.audience_identiset values (?,?)";
    private static final String UPDATE_AUDIENCE_SQL = "update selroriaBase.audience set audienceLabel=?, entityName=?, contactDetailItemId=?, receivesIdentisets=?, receivesMessages=?, receivesChats=?, defaultInvitation=? where id=?";
    private static final String SELECT_IDENTITY_SQL = "select IDENTITY_VAL_LOCAL() from selroriaBase.audience";
    private static final String SELECT_ALL_AUDIENCES_SQL = "SELECT * FROM selroriaBase.Audience ORDER BY AudienceLabel";
    private static final String SELECT_AUDIENCE_IDENTISET_LABELS_SQL = "SELECT identisetLabel FROM selroriaBase.audience_identiset, selroriaBase.identiset WHERE selroriaBase.audience_identiset.identiset_id = selroriaBase.identiset.id and selroriaBase.audience_identiset.audience_id  =?";
    private static final String SELECT_AUDIENCE_CONTACT_IDS_SQL = "SELECT contact_id FROM selroriaBase.audience_contact WHERE selroriaBase.audience_contact.audience_id=?";
    private static final String DELETE_AUDIENCE_SQL = "delete from selroriaBase.audience where id=?";
    private static final String DELETE_AUDIENCE_CONTACTS_SQL = "delete from selroriaBase.audience_contact where audience_id=?";
    private static final String DELETE_AUDIENCE_IDENTISETS_SQL = "delete from selroriaBase.audience_identiset where audience_id=?";
    /**
     * Null until loadAll assigns it. AudienceMembersLoader reads it for every contact id.
     */
    ContactManager contactStorage;

    public AudienceStore(String name)
    {
        super(name);
    }

    public AudienceStore()
    {
    }

    public void saveAudience(AudienceImpl audience)
    {
        // Runs with transactional set to true, as do updateAll, saveMembers and remove; only
        // loadAll's loader and the member loader it spawns use false.
        execute(new InsertAudienceTask(this, true, audience));
    }

    public void updateAll(DirtySet dirty)
    {
        execute(new UpdateAudienceTask(this, true, dirty));
    }

    void saveMembers(DatabaseTask session, Audience audience)
    {
        int id = audience.getId();
        // The id is read from the audience now and fixed in the saver, which replaces all link
        // rows for that id.
        executeAsync(new AudienceMembersSaver(this, true, id, audience));
    }

    public void loadAll(MetricsSink callback)
    {
        SelfContact selfContact;
        IdentisetStorage identisetStorage;

        try
        {
            // contactStorage is assigned before getSelf is called, so the field is set even when
            // getSelf throws; a StorageException from any lookup is rethrown as ParseException,
            // and the loader then runs through execute.
            contactStorage = (ContactManager) StorageLocator.getStorage("ContactStorage");
            selfContact = contactStorage.getSelf();
            identisetStorage = (IdentisetStorage) StorageLocator.getStorage("IdentisetStorage");
        }
        catch (StorageException e)
        {
            throw new ParseException(e);
        }

        execute(new AudienceLoader(this, false, selfContact, identisetStorage, callback));
    }

    final AudienceImpl readAudience(ResultSet results, SelfContact selfContact, IdentisetStorage identisetStorage)
    {
        try
        {
            AudienceImpl audience = new AudienceImpl();
            audience.setLabel(results.getString("audienceLabel"));
            audience.setId(results.getInt("id"));
            audience.setEntityName(results.getString("entityName"));
            audience.setContactDetailItemId(results.getInt("contactDetailItemId"));
            // Flag columns become true only when exactly 1: receivesIdentisets 1 gives searchable
            // true, while 0 or SQL NULL, which getInt reports as 0, gives false. The same holds
            // for visible and hidden.
            audience.setSearchable(results.getInt("receivesIdentisets") == 1);
            audience.setVisible(results.getInt("receivesMessages") == 1);
            audience.setHidden(results.getInt("receivesChats") == 1);
            audience.setDescription(results.getString("defaultInvitation"));

            // Members are not read here; an AudienceMembersLoader for this same object is passed
            // to executeAsync, and it uses contactStorage, so loadAll must have assigned that
            // field first.
            executeAsync(new AudienceMembersLoader(this, false, audience, identisetStorage));
            return audience;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public void createTables()
    {
        // The tables are created and seeded with four audiences only when the audience table is
        // missing; the version is recorded as 5 in either case.
        if (!tableExists("selroriaBase", "audience"))
        {
            execute(new AudienceSchemaCreator(this, true));
        }

        setVersion("AudienceStorage", VERSION);
    }

    public void remove(int id)
    {
        execute(new AudienceRemover(this, true, id));
    }

    public void loadById(int id, MetricsSink callback) {}

    /**
     * Any item that is not an AudienceImpl fails the cast with ClassCastException.
     */
    public void insert(Object item)
    {
        saveAudience((AudienceImpl) item);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
