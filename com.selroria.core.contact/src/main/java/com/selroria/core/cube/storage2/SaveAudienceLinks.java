package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.Audience;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.Contact;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.List;
import lombok.SneakyThrows;

/**
 * Service for replacing the contact and identiset links of an audience. 
 */
class SaveAudienceLinks extends DatabaseTask {

    final AudienceStorage store;
    
    private final int audienceId;
    
    private final Audience links;
    
    /**
     * The key written to every link row comes from audienceId, not from links. Links only supplies
     * the contacts and identisets.
     */
    SaveAudienceLinks( AudienceStorage store, boolean transactional, 
            
            int audienceId, Audience links) {
        
        super( transactional);
        
        this.store = store;
        this.audienceId = audienceId;
        this.links = links;
    }

    /**
     * Replaces rather than merges: all existing identiset and contact links of the audience are
     * deleted before the current ones are inserted. Empty collections therefore leave the audience
     * with no links. Null entries are skipped. Duplicates are not filtered, so a repeated contact
     * or identiset is inserted again.
     */
    @SneakyThrows
    @Override
    protected void run() {
        // SQL queries and result fetching ..
        PreparedStatement delete1 = null;
        PreparedStatement delete2 = null;
        PreparedStatement insert1 = null;
        PreparedStatement insert2 = null;

        // Deletions must run before insertions; reversing them would delete the rows just
        // inserted. Insert values are positional, the audience id and then the linked id, so they
        // must match the tables' column order. Each insert keeps parameter 1 fixed and rebinds
        // only parameter 2 per element.
        try {
            // delete old links first ..
            //////////////////////////////////
            
            // prepare statement ..
            delete1 = prepareStatement( "delete from selroriaBase.audience_identiset"
                    + " where audience_id=?");

            // fill-in statement parameters ..
            delete1.setInt( 1, audienceId);

            // perform
            delete1.execute();
            
            // prepare statement ..
            delete2 = prepareStatement( "delete from selroriaBase.audience_contact"
                    + " where audience_id=?");

            // fill-in statement parameters ..
            delete2.setInt( 1, audienceId);

            // perform
            delete2.execute();

            ///// insert new links ..
            ///
            //// (1) contacts ..
	    //////////////////////////////////
            
            // prepare statement ..
            insert1 = prepareStatement( "insert into selroriaBase.audience_contact"
                    + " values (?,?)");
            // first parameter is constant ..
            insert1.setInt( 1, audienceId);

            // add contact links ..
            for( Contact contact : (Collection<Contact>) links.getAllContacts()) {
                // current non-null element?
                if( contact==null) continue;

                // update second parameter (current linked contact) ..
                insert1.setInt( 2, contact.getId());

                // perform contact-insertion ..
                insert1.execute();

            } // for( contacts ..
            
            //////// (2) identisets
            ///
            // prepare statement ..
            insert2 = prepareStatement( "insert into selroriaBase.audience_identiset"
                    + " values (?,?)");
            // first parameter is constant ..
            insert2.setInt( 1, audienceId);

            // add identiset links ..
            for( Identiset identiset : (List<Identiset>) links.getIdentisets()) {
                // current non-null element?
                if( identiset==null) continue;

                // update second parameter (current linked identiset) ..
                insert2.setInt( 2, identiset.getId());

                // perform identiset-insertion ..
                insert2.execute();

            } // for( identisets ..
            
        } finally {
            // Closed in reverse order of creation. Handles still null after an early failure throw
            // NullPointerException, which the empty catch swallows.
            try { insert2.close(); } catch( Exception e) {}
            try { insert1.close(); } catch( Exception e) {}
            try { delete2.close(); } catch( Exception e) {}
            try { delete1.close(); } catch( Exception e) {}
        }

    }

}
