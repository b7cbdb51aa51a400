package com.selroria.core.cube.impl;

import com.selroria.core.cube.ChannelType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Single registry of the fixed channel types, filled once when the instance is built.
 */
public class ChannelTypeRegistry {

  private ArrayList types = new ArrayList();

  private static ChannelTypeRegistry instance;

  public static ChannelTypeRegistry getInstance() {
    if (instance == null) {
      instance = new ChannelTypeRegistry();
    }

    return instance;
  }

  /**
   * Returns the live list, so changes made by a caller affect every later lookup.
   */
  public Collection getTypes() {
    return types;
  }

  private ChannelTypeRegistry() {
    initTypes();
  }

  /**
   * Linear scan. Returns null when no type has that id; ids 1 to 6 are registered.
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

  private void initTypes() {
    types.add(new ChannelTypeImpl(1, "Video call", false));
    types.add(new ChannelTypeImpl(2, "Audio call", false));
    types.add(new ChannelTypeImpl(3, "Text chat", false));
    types.add(new ChannelTypeImpl(4, "Message with video attachment", false));
    types.add(new ChannelTypeImpl(5, "Message with uudio attachment", false));
    types.add(new ChannelTypeImpl(6, "Text message", false));
  }
}
