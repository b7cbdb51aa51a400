/*
 * Writes every dirty ManagedContact from a DirtySet back to selroriaBase.contact with one reused
 * UPDATE, then saves its detail items through ContactDbStorage.storeItems. A contact is added to
 * storedContacts and marked clean only after both writes succeed. The progress presenter is opened
 * with one unit, given a subtask per contact and checked for cancellation before each write, and
 * it is closed in the finally block.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.util.IProgressPresenter;
import com.selroria.core.contact.impl.ManagedContact;
import com.selroria.core.model.Contact;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;

/**
 * Storage task for saving the dirty contacts in the database.
 */
class StoreDirtyContactsTask extends DatabaseTask {
    /**
     * Kept so the DatabaseTask can be handed to storage.storeItems from inside the loop.
     */
    final DatabaseTask task = this;
    final ContactDbStorage storage;
    private final Collection storedContacts;
    private final DirtySet contactSource;
    private final String taskName;
    private final IProgressPresenter progress;
    /**
     * C'tor.
     * @param transactional passed on to the base task
     * @param contactSource where contacts to store are to be obtained from
     * @param storedContacts where to store successfully saved contacts
     */
    StoreDirtyContactsTask(ContactDbStorage storage, boolean transactional, IProgressPresenter progressMonitor,
                           String taskName, DirtySet contactSource, Collection storedContacts){
        super(transactional);
        this.storage=storage;
        this.progress=progressMonitor;
        this.taskName=taskName;
        this.contactSource=contactSource;
        this.storedContacts=storedContacts;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected void run() {
        try {
            progress.beginTask(taskName, 1);

            PreparedStatement stmt = null;

            try {

                // The statement is prepared once and its six parameters are overwritten for each
                // contact, so every branch below must set parameters 1 to 6 before execute.
                stmt = prepareStatement(
                        "update selroriaBase.contact" +
                                " set " +
                                "personalId=?, " +
                                "linkedIdentityKey=?, " +
                                "customInvitation=?, " +
                                "sentInvitation=?, " +
                                "notes=? " +
                                "where id=?"
                );
                //iterate the dirty items
                for(Iterator it = contactSource.getItems().iterator(); it.hasNext(); ){
                    ManagedContact contact = (ManagedContact)it.next();

                    //check if dirty
                    if(!contact.isDirty())
                        continue;

                    // Cancellation is checked between contacts, never between the UPDATE and the
                    // storeItems call for one contact.
                    if(progress.isCanceled())
                        throw new InterruptedException("Cancelled by user.");

                    if(ContactDbStorage.logger.isDebugEnabled())
                        ContactDbStorage.logger.debug("Storing contact ("+contact.getId()+","+contact.getPersonalIdentifier()+").");

                    progress.subTask("Storing contact \""+contact.getPersonalIdentifier()+"\"");

                    // The assert runs only when assertions are enabled; otherwise a negative id
                    // still reaches the UPDATE, which then matches no identity-generated row.
                    int contactId=contact.getId();

                    //guard against error
                    assert contactId>=0;

                    //set the personal identifier -- note: clip longer than 255
                    String s=contact.getPersonalIdentifier();

                    // Identifiers longer than 255 characters are cut to fit the varchar(255)
                    // personalId column: a 300-character identifier keeps characters 0 to 254.
                    if(s==null)
                        stmt.setNull(1, Types.VARCHAR);
                    else
                        stmt.setString(1, s.length()<=255 ? s : s.substring(0,255));

                    //the linked identity key
                    if(contact instanceof Contact){

                        // For a Contact, the nickname, alias, isPrimary and owner fill parameters
                        // 2 to 5 in that order. Primary is stored as 254 and anything else as 0;
                        // 254 is the value LoadDetailItemsTask treats as true for indelible.
                        s=((Contact)contact).getNickname();

                        if(s==null)
                            stmt.setNull(2, Types.VARCHAR);
                        else
                            stmt.setString(2, s);

                        //custom invitation note
                        s=((Contact)contact).getAlias();

                        if(s==null)
                            stmt.setNull(3, Types.VARCHAR);
                        else
                            stmt.setString(3, s);

                        //sent invit
                        stmt.setShort(4, ((Contact)contact).isPrimary() ? (short)254 : (short)0);

                        //notes
                        s=((Contact)contact).getOwner();

                        if(s==null)
                            stmt.setNull(5, Types.LONGVARCHAR);
                        else
                            stmt.setString(5, s);
                    }
                    else{
                        // Any other ManagedContact gets nulls and 0, so saving it clears whatever
                        // those four columns held.
                        stmt.setNull(2, Types.VARCHAR);// linked identity key
                        stmt.setNull(3, Types.VARCHAR);//custom invitation note
                        stmt.setShort(4, (short)0);//sent invitation
                        stmt.setNull(5, Types.LONGVARCHAR); //notes
                    }

                    //the contact id
                    stmt.setInt(6, contactId);

                    // An id with no matching row updates nothing and raises no error, and the
                    // contact is still treated as stored.
                    stmt.execute();

                    //the contact is stored successfully, clear the flag
                    //and add to the storedContacts
                    this.storage.storeItems(task, contact);
                    storedContacts.add(contact);
                    contact.setDirty(false);
                }

            }
            catch (InterruptedException e) {
                // Cancellation is not rethrown, so run returns normally. Contacts handled before
                // it stay stored and clean, and the rest stay dirty.
                if(ContactDbStorage.logger.isDebugEnabled())
                    ContactDbStorage.logger.debug("Error", e);
            }
            finally{
                if(stmt!=null)
                    try{
                        stmt.close();
                    }catch(Exception ee){}
                // done is called whether the loop finished, was cancelled or failed.
                progress.done();
            }
        }
        catch (Throwable t) { throw sneakyThrow(t); }
    }
}
