/*
 * Callback invoked with the labelled item group that changed.
 */
package com.selroria.core.contact.personacard;

import java.util.EventListener;

public interface PersonaCardListener extends EventListener {

    void onChange(LabelledItemsView labelledItemsView);

}
