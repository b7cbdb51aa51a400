package com.selroria.core.storage;

public interface Record {

  /**
   * Key under which the one node id allocation record is stored; every NodeIdAllocationRecord
   * returns it from getKey.
   */
  public static final String KEY = "node_id_allocation";
  
//----------------------------------------
  /**
   * Returns the key of the record.
   * @return String
   */
  public String getKey();
  
  /**
   * Returns the data in the record.
   * 
   * The data should have translated to a valid, embedded XML document.
   * @return String the data.
   */
  public String getData();
  
  /**
   * Sets the data in the record.
   * 
   * The data should be a valid, embedded XML document.
   * @param value String
   */
  public void setData(String value);
   
  public String toXml();
 
  //----------------------------------------

}
