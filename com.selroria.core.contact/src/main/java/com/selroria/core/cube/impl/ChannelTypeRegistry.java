/*
 * Keeps a single shared registry of the six ChannelType constants and looks them up by numeric id.
 * getInstance builds the registry on its first call, and the constructor fills the list once.
 */
package com.selroria.core.cube.impl;

import com.selroria.core.cube.ChannelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ChannelTypeRegistry {

  /**
   * The list is filled once by initTypes and is never rebuilt.
   */
  private ArrayList types = new ArrayList();

  private static ChannelTypeRegistry instance;

  /**
   * The first call creates the instance. Every later call returns that same object.
   */
  public static ChannelTypeRegistry getInstance() {
    if (instance == null) {
      instance = new ChannelTypeRegistry();
    }

    return instance;
  }

  /**
   * Returns the registry's own list, not a copy, so changes made through it also change what
   * findById sees.
   */
  public Collection getTypes() {
    return types;
  }

  private ChannelTypeRegistry() {
    initTypes();
  }

  /**
   * Scans the list in insertion order and returns the first type whose id matches, or null when
   * none does.
   */
  public ChannelType findById(int id) {
    ChannelType result = null;

    Iterator iter = types.iterator();

    while (iter.hasNext()) {
      ChannelType current = (ChannelType) iter.next();
      if (current.getId() == id) {
        result = current;
        break;
      }
    }
    return result;
  }

  /**
   * The order here decides which type findById returns if two types share an id.
   */
  private void initTypes() {
    types.add(ChannelType.VIDEO_RT);
    types.add(ChannelType.AUDIO_RT);
    types.add(ChannelType.TEXT_RT);
    types.add(ChannelType.VIDEO_SF);
    types.add(ChannelType.AUDIO_SF);
    types.add(ChannelType.TEXT_SF);
  }
}
