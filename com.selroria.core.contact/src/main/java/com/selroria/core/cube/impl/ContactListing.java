/*
 * Holds a name and a list of members for a group, and getMembers hands back the very list passed
 * to the constructor rather than a copy.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.CubeBinding;
import com.selroria.core.cube.CubeObject;
import com.selroria.core.cube.MemberGroup;
import com.selroria.core.model.ChangeType;

import java.util.Collection;
import java.util.List;

public class ContactListing implements MemberGroup, CubeBinding {

  private final List items;

  private final String name;

  public ContactListing(List items, String name) {
    this.items = items;
    this.name = name;
  }

  /**
   * Because the constructor's list is returned itself, later changes made to it by the caller show
   * up here.
   */
  public Collection getMembers() {
    return items;
  }

  public String getName() {
    return name;
  }

  public void setMembers(Collection members) {

  }

  public CubeObject getBoundObject() {
    return null;
  }
  
  public ChangeType getModel() {
    return null;
  }
}
