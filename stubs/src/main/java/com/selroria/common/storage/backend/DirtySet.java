// Stand-in for the maker's storage library (com.selroria.common.storage.backend): what a front
// storage hands its backend to write.
package com.selroria.common.storage.backend;

import java.util.Collection;

public interface DirtySet {

    /**
     * The objects for the backend's write task: the changed ones, or all of them where the task
     * itself skips the clean ones.
     */
    Collection getItems();
}
