// Stand-in for the maker's storage library (com.selroria.common.storage.backend): receives the
// objects that a backend's load task reads, one call a row.
package com.selroria.common.storage.backend;

public interface MetricsSink {

    void accept(Object item);
}
