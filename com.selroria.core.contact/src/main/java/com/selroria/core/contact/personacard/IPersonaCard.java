/*
 * Declares a serializable card type with accessors for a label, groups, id, flags, dirty state,
 * count and image bytes, plus setters for a parent id and description and a read-only deleted
 * check.
 */
package com.selroria.core.contact.personacard;

import java.io.Serializable;
import java.util.Collection;

public interface IPersonaCard extends Serializable {

    /**
     * Default card colour; the value fits in the low 24 bits.
     */
    static final int DEFAULT_COLOR = 0xfcede5;

    String getLabel();
    void setLabel(String label);
    /**
     * Groups use a raw Collection, so the compiler does not check element types.
     */
    Collection getGroups();
    /**
     * Takes a boxed Integer, so callers may pass null.
     */
    void setParentId(Integer groupId);
    void setDescription(String groupId);
    void setGroups(Collection groups);
    int getId();
    void setId(int id);
    boolean containsLabel(String groupId);
    int getFlags();
    void setFlags(int flags);


    boolean isDirty();
    void setDirty(boolean dirty);
    int getCount();
    void setCount(int count);
    byte[] getImageData();
    void setImageData(byte[] imageData);
    boolean isDeleted();

}
