/*
 * Streams every row of selroriaBase.contact to a MetricsSink. Each row is turned into a Contact by
 * ContactDbStorage.readContact and passed to accept before the next row is read, so nothing is
 * buffered here.
 */
package com.selroria.core.contact.impl.storage;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.impl.Contact;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Load contacts data from database.
 */
class LoadContactsTask extends DatabaseTask {
    private final MetricsSink consumer;
    final ContactDbStorage storage;

    LoadContactsTask(ContactDbStorage storage, boolean transactional, MetricsSink consumer){
        super(transactional);
        this.storage=storage;
        this.consumer=consumer;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    protected void run() {
        try {
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                stmt = prepareStatement("select * from selroriaBase.contact");
                rs = stmt.executeQuery();

                // If readContact or accept throws, the loop stops. Contacts already accepted stay
                // with the consumer, and the exception leaves run through sneakyThrow.
                while(rs.next()){
                    Contact contact =storage.readContact(rs);
                    consumer.accept(contact);
                }
            }
            finally{
                // The result set is closed before its statement, and close failures are ignored.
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
