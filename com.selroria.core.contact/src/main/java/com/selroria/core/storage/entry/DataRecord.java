/*
 * A record that carries only a data string and has no key of its own. fetchRecord uses it as the
 * placeholder it returns, and SelectRecordTask uses it to wrap a row's data column.
 */
package com.selroria.core.storage.entry;

public class DataRecord extends AbstractRecord {

  //------------------------------------------------
  // CONSTANT
  //------------------------------------------------

  private static final long serialVersionUID = -3276176602610831634L;
  
  //------------------------------------------------
  // CONSTRUCTORS
  //------------------------------------------------
  public DataRecord(String data) {
    this.data = data;
  }
  
  //------------------------------------------------
  // METHODS
  //------------------------------------------------
  /**
   * Returns the key of the record.
   */
  public String getKey() {
    // Always null, so a DataRecord can carry data but cannot name a row.
    return null;
  }

}
