package com.selroria.core.contact.contactfield;

import java.util.List;

/** Sorts contact fields in a variety of ways. */
public interface ContactFieldSorter {
  /** Sorts the contact fields provided into best order.
    * 
    * @param fields A <code>List</code> of {@link IContactField}s to be sorted.
    */
  public void sort ( List fields );
  
  /** Sorts the contact fields provided into order according to category,
    * at the same time applied custom label ordering.
    * 
    * @param fields A <code>List</code> of {@link IContactField}s to be sorted.
    */
  public void sortByCategory ( List fields );
  
  /** Sorts the contact fields provided into lexical order by text label.
    * 
    * @param fields A <code>List</code> of {@link IContactField}s to be sorted.
    */
  public void sortByLabel ( List fields );

}
