/*
 * A storage transaction labelled "External change" that also keeps its SqlPersonaCardStorage in
 * the registry field.
 */
package com.selroria.core.contact.personacard.impl.persistence;

class ExternalChangeEvent
extends StorageTransaction {

    final SqlPersonaCardStorage registry;

    public ExternalChangeEvent(SqlPersonaCardStorage storage) {
        super(storage, "External change");
        this.registry = storage;
    }
}
