package com.selroria.core.endorsement;

import com.selroria.core.endorsement.impl.EndorsementProxy;
import com.selroria.core.model.ChangeType;

/**
 * Utility interface used as wrapper for notifying changes on the endorsement system.
 */
public interface EndorsementHolder {

    /**
     * Returns the endorsement proxy wrapped by this holder.
     *
     * @return The entry wrapped by this holder.
     */
    EndorsementProxy getStorage();

    /**
     * One of ADDED, CHANGED or REMOVED, the kind the wrapped proxy reported with.
     */
    ChangeType getChangeKind();
    
}
