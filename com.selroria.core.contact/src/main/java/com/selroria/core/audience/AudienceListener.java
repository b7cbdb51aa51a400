/*
 * Receives audience changes, one ChangeBatch per callback, as an EventListener.
 */
package com.selroria.core.audience;

import java.util.EventListener;

public interface AudienceListener extends EventListener {

    void onAudienceChange(ChangeBatch changeBatch);
}
