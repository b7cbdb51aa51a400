/*
 * A record that holds a NodeIdentity and is always stored under the shared Record.KEY row key. The
 * static parsers turn the XML written by toXml back into this type by casting whatever
 * XStreamConnector builds. Since the key is fixed, a database holds at most one allocation row.
 */
package com.selroria.core.storage.entry;

import com.selroria.common.nodeid.NodeIdentity;
import com.selroria.core.storage.Record;

import java.io.Reader;

public class NodeIdAllocationRecord extends AbstractRecord {

  /* --------------------------------------------- */
  /* ATTRIBUTES */
  /* --------------------------------------------- */
  private NodeIdentity nodeId = null;
  
  /* --------------------------------------------- */
  /* METHODS */
  /* --------------------------------------------- */

  public void setNodeId(NodeIdentity newId) {
    nodeId = newId;
  }
  
  public NodeIdentity getNodeId() {
    return nodeId;
  }
  
  public String getKey() {
    // Every instance shares this key, so writing a new allocation replaces the earlier row instead
    // of adding one.
    return Record.KEY;
  }
  
  public static NodeIdAllocationRecord fromXmlString(String xml) {
    // If the XML describes some other type, the cast throws ClassCastException.
    return (NodeIdAllocationRecord)AbstractRecord.fromXml(xml);
  }
  
  public static NodeIdAllocationRecord fromXmlReader(Reader reader) {
    return (NodeIdAllocationRecord)AbstractRecord.fromXml(reader);
  }
  
  /**
   * These hide AbstractRecord's static fromXml, so static calls made through this class go to the
   * typed versions.
   */
  public static Object fromXml(Reader reader) {
    return fromXmlReader(reader);
  }
  
  public static Object fromXml(String xml) {
    return fromXmlString(xml);
  }
  
}
