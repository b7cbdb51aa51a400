package com.selroria.core.cube;

import java.util.Collection;

/**
 * MemberGroup defines readonly access to a list
 * of members.
 *
 */
public interface MemberGroup
{
    /**
     * Raw Collection; this interface does not fix the element type.
     */
    Collection getMembers();

    String getName();
}
