/*
 * Reads the image blob of one persona card by id and hands the outcome back through holders the
 * caller supplies: the bytes go to the front of results, and an IOException from reading the
 * stream goes into errors[0]. PersonaCardStorage.loadImageData creates both holders, runs the
 * task, then either throws the stored error or returns results.get(0).
 */
package com.selroria.core.contact.personacard.impl.persistence;

import com.selroria.common.storage.db.jdbc.DatabaseTask;
import com.selroria.common.util.StreamUtil;

import java.io.IOException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import lombok.SneakyThrows;

class LoadImageTask
extends DatabaseTask {

    private final int id;
    private final ArrayList results;
    private final IOException[] errors;

    LoadImageTask(PersonaCardStorage storage, boolean transactional, int id,
            ArrayList results, IOException[] errors) {
        super(transactional);
        this.id = id;
        this.results = results;
        this.errors = errors;
        
    }

    @SneakyThrows
    protected void run() {

        PreparedStatement selectStmt = null;
        ResultSet select = null;
        byte[] imageData = null;
        
        try {
        selectStmt = prepareStatement(
				"SELECT imageData FROM selroriaBase.PersonaCard WHERE id=?");
			selectStmt.setInt(1, id);
			select = selectStmt.executeQuery();
			
			// there can be only one
			if (select.next()) {
				try
				{
					// Derby hands out a LOB column once a row, so the blob is read through once.
					Blob blob = select.getBlob("imageData");
					if (blob != null) {
						imageData = StreamUtil.readFully(blob.getBinaryStream());
						// Inserting at index 0 puts the bytes ahead of the empty placeholder array
						// the caller added, so get(0) returns them; with no row or a null blob the
						// placeholder stays in front.
						results.add(0, imageData); 
					}
				}
				catch (IOException e)
				{
					errors[0] = e;
				}
			}
        } finally {
            try {
                if (select != null) select.close();
            } finally {
                if (selectStmt != null) selectStmt.close();
            }
        }
    }
}
