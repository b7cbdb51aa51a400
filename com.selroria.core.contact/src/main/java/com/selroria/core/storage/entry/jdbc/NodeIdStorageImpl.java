/*
 * Stores and reads back the single node identity allocation row. createNodeIdAllocation builds a
 * NodeIdAllocationRecord and uses fetchRecord to decide between update and insert.
 * findNodeIdAllocation reads the row and parses its XML. Both methods print any exception and
 * return null instead of throwing it.
 */
package com.selroria.core.storage.entry.jdbc;

import com.selroria.common.nodeid.NodeIdentity;
import com.selroria.common.util.StringUtil;
import com.selroria.core.storage.NodeIdStorage;
import com.selroria.core.storage.Record;
import com.selroria.core.storage.entry.NodeIdAllocationRecord;

public class NodeIdStorageImpl extends AbstractOperationalStorage implements
                                                                 NodeIdStorage {

  
	/* (non-Javadoc)
	 * @see com.selroria.core.storage.NodeIdStorage#createNodeIdAllocation(byte[], byte[], byte[])
	 */
	public Record createNodeIdAllocation(final byte[] nodeId, final byte[] key,
			final byte[] certificate) {
		NodeIdAllocationRecord m = null;
		
		NodeIdentity nId = new NodeIdentity();
		nId.setNodeId(nodeId);
		nId.setKey(key);
		nId.setCertificate(certificate);
		
		m = new NodeIdAllocationRecord();
		m.setNodeId(nId);
		// The data becomes the XML of the record as it stands at that moment, when its own data
		// field is not yet set.
		m.setData(m.toXml());
		
		boolean update = false;
		
		Record r = fetchRecord(m.getKey());
		
		if ( r != null ) {
			// fetchRecord returns "unknown" when no row exists. For example, on a new database the
			// data is "unknown", update stays false and the row is inserted.
			if ( !StringUtil.isNull(r.getData()) ) {
				if ( !r.getData().equals("unknown") )
					update = true;
			}
		}
		
		// Errors are printed and null is returned; m is returned only when it was stored.
		if ( update ) {
			try {
				updateRecord(m);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				// The TrackedRecord returned by insertRecord is discarded after it fires ADDED.
				// The caller gets the untracked m.
				insertRecord(m);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return m;
	}


	/* (non-Javadoc)
	 * @see com.selroria.core.storage.NodeIdStorage#findNodeIdAllocation()
	 */
    public NodeIdAllocationRecord findNodeIdAllocation() {
		NodeIdAllocationRecord nIdR = null;
		
		try {
			
			// Uses the same shared key that createNodeIdAllocation writes under.
			Record r = fetchRecord(NodeIdAllocationRecord.KEY);
			
			if ( r != null ) {
			
				if ( r.getData() != null ) {
				
					if ( !r.getData().equals("unknown") ) {
				
						// Parses the stored XML back into a record, whose own data field is empty
						// because it was empty when serialized.
						nIdR = NodeIdAllocationRecord.fromXmlString(r.getData());
					} else {
						nIdR = null;
					}
				} else {
					nIdR = null;
				}
			} else {
				nIdR = null;	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			nIdR = null;
		}
	
		return nIdR;
	}

    public String getStorageName() {
      return NodeIdStorage.STORAGE_NAME;
    }

}
