// Stand-in for the maker's peer network (com.selroria.common.dht.bp.filter): picks the listings a
// lookup returns.
package com.selroria.common.dht.bp.filter;

import com.selroria.common.dht.bp.Listing;

public interface ListingFilter {

    boolean accept(Listing listing);
}
