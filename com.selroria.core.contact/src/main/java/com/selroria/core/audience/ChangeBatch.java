/*
 * Groups the change items delivered to a listener with a source string.
 */
package com.selroria.core.audience;

import java.util.Collection;

public interface ChangeBatch {

    Collection getItems();

    String getSource();
}
