/*
 * Callback through which keyset storage delivers each group of recorded keyset changes.
 */
package com.selroria.core.keyset;

import java.util.EventListener;

public interface KeysetListener extends EventListener {

    void onChange(ChangeSet changeSet);
}
