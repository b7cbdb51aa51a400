package com.selroria.core.audience;

import com.selroria.core.model.ChangeType;

/**
 * Common base for change events that carry a ChangeType.
 */
public interface TypedChange {

    /**
     * Describes the type of the change.
     */
    ChangeType getChangeType();
}
