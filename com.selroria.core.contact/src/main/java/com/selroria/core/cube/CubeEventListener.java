package com.selroria.core.cube;

import java.util.EventListener;

/**
 * Receives notifications about changes of a MemberGroup
 */
public interface CubeEventListener extends EventListener
{
    /**
     * Called with the whole changed group, not a single member.
     */
    void onGroupChanged(MemberGroup members);
}
