/*
 * Interface for storing and reading back one node identity allocation, made from a node id, a key
 * and a certificate, under the storage name given here.
 */
package com.selroria.core.storage;

import com.selroria.core.storage.entry.NodeIdAllocationRecord;

public interface NodeIdStorage {

  public static final String STORAGE_NAME = "NodeIdAllocationStorage";
  
  public Record createNodeIdAllocation(byte[] nodeId, byte[] key, byte[] certificate);
  
  public NodeIdAllocationRecord findNodeIdAllocation();
  
  
}
