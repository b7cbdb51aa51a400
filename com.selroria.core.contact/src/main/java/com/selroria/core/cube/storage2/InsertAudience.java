/*
 * Inserts one audience row and writes the key the database generated back into the AudienceImpl:
 * run binds label, entity name and contact-detail item id, executes the insert, then reads
 * IDENTITY_VAL_LOCAL() and passes the first value to setId.
 */
package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.audience.impl.AudienceImpl;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import lombok.SneakyThrows;

/**
 * Writer of a new audience to the database. 
 */
class InsertAudience extends DatabaseTask {

    final AudienceStorage store;
    
    private final AudienceImpl audience;

    /**
     * The audience object is changed in place, so its id is only valid after run completes.
     */
    InsertAudience( AudienceStorage store,boolean transactional, AudienceImpl audience) {
	super( transactional);
	
	this.store = store;
	this.audience = audience;
    }

    @SuppressWarnings("resource")
    @SneakyThrows
    @Override
    protected void run() {
	// SQL queries and result fetching ..
	PreparedStatement insert = null;
	PreparedStatement select = null;
	ResultSet rslt = null;
        
	///
	///// insert object
	///
	try {
	    // prepare statement ..
	    insert = prepareStatement( "insert into selroriaBase.audience"
		    + " values (DEFAULT, ?, ?, ?, ?, ?, ?, ?)");

	    // fill-in statement parameters ..
	    insert.setString( 1, audience.getLabel());
	    insert.setString( 2, audience.getEntityName());
	    insert.setInt( 3, audience.getContactDetailItemId());
	    // The remaining three int columns and the final text column start as 0, 0, 0 and empty
	    // text rather than values from the audience.
	    insert.setInt( 4, 0);
	    insert.setInt( 5, 0);
	    insert.setInt( 6, 0);
	    insert.setString( 7, "");

	    // perform
	    insert.execute();

	    // prepare statement ..
	    select = prepareStatement( "select IDENTITY_VAL_LOCAL() from selroriaBase.audience");

	    // perform and pull ..
	    rslt = select.executeQuery();
	    rslt.next();

	    // update key
	    int id = rslt.getInt( 1);

	    ///// set to newly created entity
	    audience.setId( id);

	} finally {
	    // Each close has its own try, so a failing or still-null resource does not stop the others
	    // from closing.
	    try { rslt.close(); } catch( Exception e) {}
	    try { select.close(); } catch( Exception e) {}
	    try { insert.close(); } catch( Exception e) {}
	}
    }
}
