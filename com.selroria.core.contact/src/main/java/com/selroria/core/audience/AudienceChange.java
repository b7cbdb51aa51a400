package com.selroria.core.audience;

import com.selroria.core.model.ChangeType;

import java.util.Collection;

/**
 * A change to one audience, carrying the identisets involved and the change type.
 */
public interface AudienceChange {

    Collection getIdentisets();

    /**
     * Describes the type of the change.
     */
    ChangeType getChangeType();

    Audience getAudience();
}
