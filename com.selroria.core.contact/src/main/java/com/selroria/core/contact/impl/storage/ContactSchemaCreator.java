/*
 * Builds the whole contact store schema through one Statement: the contact table with its
 * personalId index and a seeded self row, contactDetailItem with four lookup indexes, Enrolment,
 * identiset with five seeded rows, the identisetContactItem and identiset_identisetContactItem
 * tables, and finally EnrolmentIdentiset. Each step is its own execute call run in sequence, so a
 * failure stops at that step and the exception leaves execute unchecked through sneakyThrow. The
 * identiset seeds take their attribute text from IdentisetAttributes.toXml.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.StatementTask;
import com.selroria.core.identiset.impl.IdentisetAttributes;

import java.sql.Statement;

/**
 * Creates the selroriaBase tables, indexes and seed rows for a new store. The order matters because
 * each foreign key references a table created earlier: contactDetailItem to contact, Enrolment to
 * contactDetailItem, EnrolmentIdentiset to enrolment and identiset.
 */
class ContactSchemaCreator extends StatementTask {
    final ContactDbStorage storage;
    ContactSchemaCreator(ContactDbStorage storage, boolean transactional){
        super(transactional);
        this.storage = storage;
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it: the cast to T is
     * unchecked and erased, so the original object is thrown unchanged. The RuntimeException
     * return type lets callers write throw sneakyThrow(t), so the compiler sees that the catch
     * block always ends abruptly.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected void execute(Statement stmt) {

        try {

            // contact ids come from an identity column starting at 1, so the self row inserted
            // below gets id 1 in a fresh store.
            stmt.execute("create table selroriaBase.contact"+
                    " ("+
                    "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT contact_pk PRIMARY KEY, "+
                    "personalId varchar(255), "+
                    "isSelf SMALLINT, "+ //is it a record of myself?
                    "linkedIdentityKey LONG VARCHAR, "+
                    "customInvitation LONG VARCHAR, "+
                    "sentInvitation SMALLINT, "+
                    "notes LONG VARCHAR"+
                    ")");
            // The self row is marked by isSelf 254 and personalId '__myself__'. Its id is given as
            // DEFAULT because a GENERATED ALWAYS column accepts no explicit value.
            stmt.execute("create index selroriaBase.ndx_contactPersonId on selroriaBase.contact"+
                    "(personalId)");

            //create one record for myself
            stmt.execute("insert into selroriaBase.contact (id, personalId, isSelf, linkedIdentityKey, "+
                    "customInvitation, sentInvitation, notes)  VALUES (DEFAULT, '__myself__', 254, null, '', 0,'')");


            //create the contact detail items
            stmt.execute("create table selroriaBase.contactDetailItem"+
                    " (id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT contact_item_pk PRIMARY KEY, "+
                    " contactId INTEGER CONSTRAINT item_fk REFERENCES selroriaBase.contact"+
                    " ON DELETE CASCADE"+
                    " ON UPDATE RESTRICT, "+

                    //contact field id
                    " contactFieldId varchar(64),"+

                    //data -> might be long
                    " data long varchar,"+

                    //indelible flag
                    " indelible SMALLINT, "+

                    //ownedBy
                    " ownedBy varchar(64),"+

                    //enrolmentid
                    " enrolmentid INTEGER,"+

                    //description
                    " description long varchar, "+

                    //qualifier
                    " qualifier varchar(50),"+
                    " itemIdentityPart1 varchar(512),"+
                    " itemIdentityHash INTEGER,"+

                    " ownerId INTEGER NOT NULL DEFAULT 0,"+
                    " lastDataChange BIGINT NOT NULL DEFAULT 0"+
                    ")"
            );
            // A composite index serves lookups on any leading prefix of its columns: this one
            // covers contactFieldId alone, or contactFieldId together with the identity hash, the
            // identity part and the qualifier.
            stmt.execute("create index selroriaBase.ndx_contactDetailItemCFIdentity "+
                    " on selroriaBase.contactDetailItem (contactFieldId, itemIdentityHash, itemIdentityPart1, qualifier)");
            // The same key led by contactId, for lookups within one contact; its contactId prefix
            // also serves the where contactId=? load of a contact's items.
            stmt.execute("create index selroriaBase.ndx_contactDetailItemCFIdentity2 "+
                    " on selroriaBase.contactDetailItem (contactId, contactFieldId, itemIdentityHash, itemIdentityPart1, qualifier)");
            // Led by itemIdentityPart1, for searches by identity part across all contacts.
            stmt.execute("create index selroriaBase.ndx_contactDetailItemIdentity "+
                    "on selroriaBase.contactDetailItem (itemIdentityPart1, contactFieldId)");
            // Lets a query filter or sort by lastDataChange within one contact straight from the
            // index.
            stmt.execute("create index selroriaBase.ndx_contactDetailItemLastDataChange "+
                    " on selroriaBase.contactDetailItem (contactId, lastDataChange)");

            //store enrolment references to contactDetailItems
            stmt.execute("create table selroriaBase.Enrolment("+
                    "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT enrolment_pk PRIMARY KEY, "+

                    "contactDetailItemId INTEGER CONSTRAINT enrolment_cdi_fk\t"+
                    "REFERENCES selroriaBase.contactDetailItem"+
                    " ON DELETE CASCADE"+
                    " ON UPDATE RESTRICT, "+

                    //the enrolment identity key
                    "enrolmentidentitykey VARCHAR(64), "+

                    //status
                    "status INTEGER, "+

                    //description
                    "description LONG VARCHAR, "+

                    //keyset
                    "keysetId INTEGER, "+

                    //personal?
                    "personal INTEGER "+

                    ")"
            );

            // Store a list of identisets
            stmt.execute("create table selroriaBase.identiset("+
                    "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) CONSTRAINT identiset_pk PRIMARY KEY, "+
                    "identisetLabel varchar(64), "+
                    "attributes LONG VARCHAR "+
                    ")"
            );

            //Tables for storing overrides for particular identisets
            stmt.execute("create table selroriaBase.identisetContactItem ("+
                    "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), "+
                    "item integer "+
                    ")"
            );

            // Neither column has a key or foreign key, so rows here are untouched by the cascades
            // on the other tables and duplicates are not rejected.
            stmt.execute("create table selroriaBase.identiset_identisetContactItem ("+
                    "identiset_id INTEGER NOT NULL, "+
                    "identisetContactItem_id INTEGER NOT NULL "+
                    " "+
                    ")"
            );

            //Create some default identisets with some default values.
            IdentisetAttributes attrs = new IdentisetAttributes();
            // Business, Personal and Selroria Community share this attribute XML. Empty and Public
            // get an empty string.
            attrs.put("attribute.include.ubiety", true);
            String attrsAsXml = attrs.toXml();

            // Values are positional in column order id, identisetLabel, attributes. In a fresh
            // table the identity gives Empty id 1, Business 2, Personal 3, Public 4 and Selroria
            // Community 5.
            stmt.execute("insert into selroriaBase.identiset values " +
                    "(DEFAULT, 'Empty', '')");

            stmt.execute("insert into selroriaBase.identiset values " +
                    "(DEFAULT, 'Business', '"+attrsAsXml+"')");

            stmt.execute("insert into selroriaBase.identiset values " +
                    "(DEFAULT, 'Personal', '"+attrsAsXml+"')");

            stmt.execute("insert into selroriaBase.identiset values " +
                    "(DEFAULT, 'Public', '')");

            stmt.execute("insert into selroriaBase.identiset values " +
                    "(DEFAULT, 'Selroria Community', '"+attrsAsXml+"')");

            // Created last because it references both enrolment and identiset. The unquoted name
            // enrolment resolves to the Enrolment table, since unquoted SQL identifiers are
            // case-insensitive. Deleting either parent row cascades to the rows here.
            stmt.execute("create table selroriaBase.EnrolmentIdentiset("+
                    "id INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), "+
                    "enrolmentId INTEGER CONSTRAINT enrolment_fk\t"+
                    "REFERENCES selroriaBase.enrolment"+
                    " ON DELETE CASCADE"+
                    " ON UPDATE RESTRICT, "+
                    "identisetId INTEGER CONSTRAINT enrolment_identiset_fk\t"+
                    "REFERENCES selroriaBase.identiset"+
                    " ON DELETE CASCADE"+
                    " ON UPDATE RESTRICT"+
                    ")"
            );

        }
        catch (Throwable t) { throw sneakyThrow(t); }
    }
}
