// Stand-in for the maker's listing status (com.selroria.common): how well an identity is known in
// the peer network, from nothing known up to confident. Callers compare by declaration order
// (VERIFIED or later, UNVERIFIED or later), so the order is part of the meaning.
package com.selroria.common;

public enum BpStatus {
    /** no status looked up yet */
    DEFAULT,
    /** the lookup failed */
    ERROR,
    /** the network could not be asked */
    UNAVAILABLE,
    /** no listing for the identity */
    NOT_FOUND,
    /** listings found, none of them shown to belong to the identity */
    UNKNOWN,
    /** a listing of the identity whose certificate is not endorsed */
    UNVERIFIED,
    /** a listing of the identity with an endorsed certificate */
    VERIFIED,
    /** a verified listing of an identity the user trusts */
    TRUSTED,
    /** a trusted listing that was used before */
    CONFIDENT
}
