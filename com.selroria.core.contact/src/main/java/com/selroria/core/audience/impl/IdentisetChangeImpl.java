/*
 * Pairs an identiset with a change type for AudienceWrapper's identiset adds and removes,
 * including removals triggered by IdentisetStorage; no setters exist after construction.
 */
package com.selroria.core.audience.impl;

import com.selroria.core.audience.IdentisetChange;
import com.selroria.core.identiset.Identiset;
import com.selroria.core.model.ChangeType;

class IdentisetChangeImpl implements IdentisetChange {

    private Identiset identiset;

    private ChangeType changeType;

    public IdentisetChangeImpl(Identiset identiset, ChangeType changeType) {

        this.identiset = identiset;
        this.changeType = changeType;
    }

    public Identiset getIdentiset() {

        return identiset;
    }

    public ChangeType getChangeType() {

        return changeType;
    }
}
