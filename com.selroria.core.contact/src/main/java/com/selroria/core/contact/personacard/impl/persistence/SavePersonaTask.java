/*
 * Writes back every card in a DirtySet: for each one it checks that the card row still exists,
 * updates the row's columns, then replaces the card's group rows by deleting them all and
 * inserting the current group ids. Cards whose row is missing are skipped, not inserted. The four
 * prepared statements are created once, reused for every card, and closed in the finally block.
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.backend.DirtySet;
import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.core.contact.personacard.IPersonaCard;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import lombok.SneakyThrows;

class SavePersonaTask
extends DatabaseTask {

    private final DirtySet source;

    SavePersonaTask(final PersonaCardStorage storage, boolean transactional,
            final DirtySet source) {
        super(transactional);
        this.source = source;
    }

    @SneakyThrows
    protected void run() {
        PreparedStatement checkColumnStmt = null;
        ResultSet rs = null;
        PreparedStatement updateStmt = null;
        PreparedStatement removeStmt = null;
        PreparedStatement insertStmt = null;
        try {

        	checkColumnStmt = prepareStatement("SELECT id, contactId, label, colourHash  FROM selroriaBase.PersonaCard WHERE id=?");
        	removeStmt = prepareStatement("delete from selroriaBase.PersonaCardIdentity WHERE personaCardId=?");
        	updateStmt = prepareStatement("update selroriaBase.PersonaCard set contactId=?, label=?, colourHash=?, imageData=? where id=?");
        	insertStmt = prepareStatement("insert into selroriaBase.PersonaCardIdentity values (DEFAULT, ?,?)");
        	Iterator iter = source.getItems().iterator();
        	while (iter.hasNext()) {
        		IPersonaCard card = (IPersonaCard) iter.next();
        		int id = card.getId();
        		// With assertions on, a negative id such as an unset -1 raises AssertionError and
        		// ends the whole run; with them off, no row matches and the card is skipped.
        		if (!PersonaCardStorage.assertionsOff && id < 0) {
                    throw new AssertionError(); 
        		}

        		checkColumnStmt.setInt(1, id);
        		rs = checkColumnStmt.executeQuery();
        		boolean exists = rs.next();
        		// Closing right away keeps at most one result set open, and setting rs to null
        		// stops the finally block from closing it again.
        		try {
        			rs.close();
        			rs = null;
        		} catch (Exception ignore) {}
        		if (!exists) continue;
        		updateStmt.setInt(1, card.getFlags());
        		updateStmt.setString(2, card.getLabel());
        		updateStmt.setInt(3, card.getCount());
        		// Without image bytes the column is set to SQL NULL, so a card whose image is null
        		// clears any image stored for it.
        		if (card.getImageData() != null)
        			updateStmt.setBinaryStream(4, new ByteArrayInputStream(card.getImageData()), card.getImageData().length);
        		else
        			updateStmt.setBlob(4, (Blob)null);
        		updateStmt.setInt(5, id);
        		updateStmt.execute();
        		// now groups
        		removeStmt.setInt(1, id);
        		// Deleting before reinserting makes the rows mirror the list exactly; groups [3,
        		// 3] replacing [3, 7] leave two rows with itemId 3.
        		removeStmt.execute();
        		
        		// Parameter 1 stays bound through the loop below, so each insert only changes the
        		// group id.
        		insertStmt.setInt(1, id);
        		
        		Iterator gIter = card.getGroups().iterator();
        		while(gIter.hasNext()) {
        			Integer groupId = (Integer)gIter.next();
        			insertStmt.setInt(2, groupId);
        			insertStmt.execute();
        		}
        	}
        	
        } finally {
    		if (insertStmt != null) {
    			try { insertStmt.close(); }
    			catch (Exception ignore) {}
    		}
        	
    		if (updateStmt != null) {
    			try { updateStmt.close(); }
    			catch (Exception ignore) {}
    		}
        	
    		if (removeStmt != null) {
    			try { removeStmt.close(); }
    			catch (Exception ignore) {}
    		}
            
            if (rs != null) {
                try { rs.close(); }
                catch (Exception ignore) {}
            }

            if (checkColumnStmt != null) {
                try { checkColumnStmt.close(); }
                catch (Exception ignore) {}
            }

        }
    }
}
