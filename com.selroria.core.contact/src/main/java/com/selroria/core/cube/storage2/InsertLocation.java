package com.selroria.core.cube.storage2;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.cube.impl.LocationData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import lombok.SneakyThrows;

/**
 * Writer of a new location to the database. 
 */
class InsertLocation extends DatabaseTask {

    final LocationStorage store;
    
    private final LocationData location;

    InsertLocation( 
	    LocationStorage store,boolean transactional, LocationData location) {
        
	super( transactional);
	
	this.store = store;
	this.location = location;
    }

    @SuppressWarnings("resource")
    @SneakyThrows
    @Override
    protected void run() {
	// SQL queries and result fetching ..
	PreparedStatement insert = null;
	PreparedStatement select = null;
	// Positional insert: DEFAULT takes the id column and the label takes the next column.
	ResultSet rslt = null;

	///
	///// insert new entity
	///
	try {
	    // prepare statement ..
	    insert = prepareStatement( "insert into selroriaBase.Location"
		    + " values (DEFAULT, ?)");

	    // fill-in statement parameters ..
	    insert.setString( 1, location.getLabel());

	    // perform
	    insert.execute();

	    // prepare statement ..
	    select = prepareStatement( "select IDENTITY_VAL_LOCAL() from selroriaBase.Location");

	    // perform and pull ..
	    rslt = select.executeQuery();
	    // The inserted row guarantees a first row; IDENTITY_VAL_LOCAL() is the key from this
	    // connection's insert.
	    rslt.next();

	    // update key
	    int id = rslt.getInt( 1);

	    ///// set to newly created entity
	    location.setId( id);

	} finally {
	    // Null handles after an early failure throw NullPointerException, which is swallowed.
	    try { rslt.close(); } catch( Exception e) {}
	    try { select.close(); } catch( Exception e) {}
	    try { insert.close(); } catch( Exception e) {}
	}

    }

}
