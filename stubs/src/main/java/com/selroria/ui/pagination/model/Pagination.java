// Stand-in for the maker's paging helpers (com.selroria.ui.pagination.model), written from its
// callers: one page of a list: the index of its first entry (from 0) and how many entries it
// holds.
package com.selroria.ui.pagination.model;

public class Pagination {

    private final int startIndex;
    private final int pageSize;

    public Pagination(int startIndex, int pageSize) {
        this.startIndex = startIndex;
        this.pageSize = pageSize;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
