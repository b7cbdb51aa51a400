/*
 * Loads one persona card by id in two queries: the card row first, then every PersonaCardIdentity
 * row that points at it, whose itemId values become the card's group ids. The finished
 * PersonaCardImpl goes to the MetricsSink; when no row matches, the sink is never called. The
 * image column is not selected, so the loaded card's image data stays null.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.backend.MetricsSink;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.personacard.impl.PersonaCardImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lombok.SneakyThrows;

class LoadPersonaTask
extends DatabaseTask {

    private final int id;
    private final MetricsSink listener;

    LoadPersonaTask(PersonaCardStorage storage, boolean transactional, int id,
            MetricsSink listener) {
        
        super(transactional);
        this.id = id;
        this.listener = listener;
    }

    @SneakyThrows
    protected void run() {

        PreparedStatement selectStmt = null;
        ResultSet select = null;
        PreparedStatement getIdsStmt = null;
        ResultSet getIds = null;
        try {
			selectStmt = prepareStatement(
				"SELECT id, contactId, label, colourHash  FROM selroriaBase.PersonaCard WHERE id=?");
			selectStmt.setInt(1, id);
			select = selectStmt.executeQuery();
			
			// there can be only one
			if (select.next()) {
				PersonaCardImpl pc = new PersonaCardImpl(
				            select.getInt("contactId"), select.getString("label"));
				pc.setId(select.getInt("id"));
				pc.setCount(select.getInt("colourHash"));
				
			    getIdsStmt = prepareStatement(
			    	"SELECT id, personaCardId, itemId FROM selroriaBase.PersonaCardIdentity WHERE personaCardId=?");
			    getIdsStmt.setInt(1, pc.getId());
			    getIds = getIdsStmt.executeQuery();
			    
			    while(getIds.next()) {
			    	// getInt returns 0 for a SQL NULL itemId, so such a row adds group 0 rather
			    	// than being skipped.
			    	pc.setParentId(getIds.getInt("itemId"));
			    }
			    
			    listener.accept(pc);
			    
			}
        }  finally {
        	// Each close sits in its own try so one failing close does not stop the others, and
        	// result sets are closed before their statements.
        	if (getIds != null) {
        		try { getIds.close(); } 
        		catch (Exception ignore) {}
        	}
        	if (select != null) {
        		try { select.close(); } 
        		catch (Exception ignore) {}
        	}
        	if (getIdsStmt != null) {
        		try { getIdsStmt.close(); } 
        		catch (Exception ignore) {}
        	}
        	if (selectStmt != null) {
        		try { selectStmt.close(); } 
        		catch (Exception ignore) {}
        	}
        }
    }
}
