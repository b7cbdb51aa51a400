/*
 * Fills one Contact with its detail items. A single query selects every contactDetailItem row
 * whose contactId matches, and each row becomes an item through Contact.addItem. Rows with a
 * positive enrolmentid also get their enrolment from EnrolmentStorage, which is found through
 * StorageLocator for each such row. Errors in the query or in addItem end the task and are
 * rethrown unchecked, while enrolment errors are only logged.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.storage.locator.StorageLocator;
import com.selroria.core.contact.impl.ContactDetailItemImpl;
import com.selroria.core.contact.impl.Contact;
import com.selroria.core.enrolment.EnrolmentStorage;
import com.selroria.core.value.IContactItemValue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class LoadDetailItemsTask extends DatabaseTask {
    private final Contact contact;
    final ContactDbStorage storage;

    LoadDetailItemsTask(ContactDbStorage storage, boolean transactional, Contact contact){
        super(transactional);
        this.storage=storage;
        this.contact=contact;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected void run() {
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try{
                stmt = prepareStatement("select id, contactFieldId, data, indelible, ownedBy, " +
                        " enrolmentid, description, qualifier, ownerId, lastDataChange " +
                        " from selroriaBase.contactDetailItem" +
                        " where contactId=?");

                stmt.setInt(1, contact.getId());
                rs = stmt.executeQuery();

                ContactDetailItemImpl item;

                //Pull out the contact's items
                while(rs.next()){

                    // indelible is true only for exactly 254; a NULL column reads as 0 and gives
                    // false. The stored data string is turned back into a value by
                    // IContactItemValue.Helper.recreate before addItem.
                    item = this.contact.addItem(rs.getString("contactFieldId"),
                            rs.getString("qualifier"),
                            IContactItemValue.Helper.recreate(rs.getString("data")),
                            rs.getInt("id"),
                            rs.getInt("ownerId"),
                            rs.getShort("indelible")==((short)254),
                            rs.getString("description"),
                            rs.getLong("lastDataChange")
                    );

                    //read the enrolment stuff as well
                    try {
                        // getInt returns 0 for SQL NULL, so rows with no enrolment skip the lookup
                        // below.
                        int enrolmentId = rs.getInt("enrolmentid");

                        if (enrolmentId > 0) {
                            EnrolmentStorage eStorage = (EnrolmentStorage) StorageLocator.getStorage(
                                    "EnrolmentStorage");
                            item.setEnrolmentInternal(eStorage.getEnrolment(enrolmentId, false));
                        }

                    } catch (Exception e) {
                        // A failed enrolment lookup leaves the item in the contact without an
                        // enrolment, and the loop goes on to the next row; the error shows only at
                        // debug level.
                        if(ContactDbStorage.logger.isDebugEnabled())
                            ContactDbStorage.logger.debug("Error", e);
                    }
                }
            }
            finally{
                if(rs!=null)
                    try{
                        rs.close();
                    }catch(Exception e){}

                if(stmt!=null)
                    try{
                        stmt.close();
                    }catch(Exception e){}
            }
        }
        catch (Throwable t) { throw sneakyThrow(t); }
    }
}
