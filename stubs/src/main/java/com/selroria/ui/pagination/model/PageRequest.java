// Stand-in for the maker's paging helpers (com.selroria.ui.pagination.model), written from its
// callers: the page of a list that a view asks for, and the order of the list: the name of the
// column to sort by and "asc" or "desc" (either may be null: the list's default order).
package com.selroria.ui.pagination.model;

public class PageRequest {

    private final Pagination pagination;
    private final String orderBy;
    private final String orderDirection;

    public PageRequest(Pagination pagination, String orderBy, String orderDirection) {
        this.pagination = pagination;
        this.orderBy = orderBy;
        this.orderDirection = orderDirection;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getOrderDirection() {
        return orderDirection;
    }
}
