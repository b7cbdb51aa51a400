/*
 * Deletes one contact row by id. The schema's ON DELETE CASCADE chain then removes its
 * contactDetailItem rows and, through those, their Enrolment and EnrolmentIdentiset rows.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.db.jdbc.DatabaseTask;

import java.sql.PreparedStatement;

class DeleteContactTask extends DatabaseTask {
    final ContactDbStorage storage;
    private final int id;

    DeleteContactTask(ContactDbStorage storage, boolean transactional, int contactId){
        super(transactional);
        this.storage=storage;
        this.id=contactId;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected void run() {
        try {
            PreparedStatement stmt = null;
            try {
                stmt = prepareStatement(
                        "delete from selroriaBase.contact" +
                                " where id=?"
                );

                // An id with no matching row deletes nothing and raises no error.
                stmt.setInt(1, id);

                stmt.execute();
            }
            finally{
                // A failure while closing is ignored so that it cannot replace an exception thrown
                // by execute.
                if(stmt!=null)
                    try{
                        stmt.close();
                    }catch(Exception ee){}
            }
        }
        catch (Throwable t) { throw sneakyThrow(t); }
    }
}
