package com.selroria.core.storage.entry;

import com.selroria.core.storage.Record;
import com.selroria.xstream.XStreamConnector;

import java.io.Reader;

/**
 * Base for records that keep their content in a data string and convert to and from XML through
 * the shared XStreamConnector.
 */
public abstract class AbstractRecord implements Record {

  //--------------------------------------------
  //ATTRIBUTES
  //--------------------------------------------
  protected String data;
  
  //------------------------------------------------
  // METHODS 
  //------------------------------------------------
  
  /**
   * Returns the data in the record.
   * 
   * The data should have translated to a valid, embedded XML document.
   */
  public String getData() {
    return data;
  }

  /**
   * Sets the data in the record.
   * 
   * You should ensure that the data is a valid, embedded XML document.
   */
  public void setData(String value) {
    this.data = value;
  }

  public String toXml() {
    // Serializes the whole record object, subclass fields included, not just data.
    return toXml((Object)this);
  }
  
  /**
   * Create an object tree from its embedded XML representation.
   * 
   * @param xml
   * @return
   */
  public static Object fromXml(String xml) {
    // Returns whatever type the XML names; callers cast the result.
    return XStreamConnector.getInstance().fromXml(xml);
  }

  /**
   * Create an object tree from its embedded XML representation.
   * 
   * @param reader
   * @return
   */
  public static Object fromXml(Reader reader) {
    return XStreamConnector.getInstance().fromXml(reader);
  }

  public String toXml(final Object object) {
    return XStreamConnector.getInstance().toXml(object);
  }

}
