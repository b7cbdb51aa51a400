/*
 * Defines a fixed set of change kinds as shared constant instances, each carrying a display id,
 * and turns an id string back into its instance through a lookup map that is filled on first use.
 * The constructor is private, so no other instances can exist, and callers can compare kinds by
 * reference against these constants.
 */
package com.selroria.core.model;

import com.selroria.common.Model;

import java.util.HashMap;
import java.util.Map;

public class ChangeType implements Model {

    public static final ChangeType ADDED = new ChangeType("Added");
    public static final ChangeType REMOVED = new ChangeType("Removed");
    public static final ChangeType INTERNAL_REMOVED = new ChangeType("Internal Removed");
    public static final ChangeType CHANGED = new ChangeType("Changed");
    public static final ChangeType INTERNAL_CHANGE = new ChangeType("Internal change");
    public static final ChangeType RENAMED = new ChangeType("Renamed");
    public static final ChangeType NOTES_CHANGED = new ChangeType("Notes changed");
    public static final ChangeType ITEMS_CHANGED = new ChangeType("Items changed");
    public static final ChangeType QUALIFIER_CHANGED = new ChangeType("Qualifier changed");
    public static final ChangeType VALUE_CHANGED = new ChangeType("Value changed");
    public static final ChangeType DESCRIPTION_CHANGED = new ChangeType("Description changed");
    public static final ChangeType ATTRIBUTE_CHANGED = new ChangeType("Attribute changed");
    /**
     * The items of a contact could not be compared with those of its replacement.
     */
    public static final ChangeType CONFLICT = new ChangeType("Conflict");
    public static final ChangeType DEFAULT_TYPE = CHANGED;
    /**
     * Raw-typed map from id string to constant, so every lookup needs a cast; it starts empty and
     * is filled by initTypesById, not when the class loads.
     */
    private static final Map TYPES_BY_ID = new HashMap();
    private String myId;

    private ChangeType(String id) {
        myId = id;
    }

    public String getId() {
        return myId;
    }

    /**
     * Fills the map on first use. Taking the lock on the map and checking isEmpty inside it lets
     * racing first callers add the entries only once, while later callers find the map full and
     * skip. CHANGED is not put in the map, but its id still resolves to CHANGED through the
     * default in fromId.
     */
    private static void initTypesById() {
        synchronized (TYPES_BY_ID) {
            if (TYPES_BY_ID.isEmpty()) {
                TYPES_BY_ID.put(ADDED.getId(), ADDED);
                TYPES_BY_ID.put(REMOVED.getId(), REMOVED);
                TYPES_BY_ID.put(INTERNAL_REMOVED.getId(), INTERNAL_REMOVED);
                TYPES_BY_ID.put(INTERNAL_CHANGE.getId(), INTERNAL_CHANGE);
                TYPES_BY_ID.put(RENAMED.getId(), RENAMED);
                TYPES_BY_ID.put(NOTES_CHANGED.getId(), NOTES_CHANGED);
                TYPES_BY_ID.put(ITEMS_CHANGED.getId(), ITEMS_CHANGED);
                TYPES_BY_ID.put(QUALIFIER_CHANGED.getId(), QUALIFIER_CHANGED);
                TYPES_BY_ID.put(VALUE_CHANGED.getId(), VALUE_CHANGED);
                TYPES_BY_ID.put(DESCRIPTION_CHANGED.getId(), DESCRIPTION_CHANGED);
                TYPES_BY_ID.put(ATTRIBUTE_CHANGED.getId(), ATTRIBUTE_CHANGED);
                TYPES_BY_ID.put(CONFLICT.getId(), CONFLICT);
            }
        }
    }

    /**
     * Returns the constant whose id matches exactly, case included; an unknown or null id gives
     * DEFAULT_TYPE. For example "Renamed" gives RENAMED, while "renamed" gives CHANGED.
     */
    public static ChangeType fromId(String id) {
        initTypesById();
        ChangeType type = (ChangeType) TYPES_BY_ID.get(id);
        if (type == null) {
            type = DEFAULT_TYPE;
        }
        return type;
    }

    /**
     * Gives the simple class name, an at sign and the id, for example ChangeType@Renamed.
     */
    public String toString() {
        return (new StringBuilder(String.valueOf(getClass().getSimpleName()))).append("@").append(myId).toString();
    }

}
