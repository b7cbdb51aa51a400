package com.selroria.core.model;

/**
 * Checks on contact model objects.
 */
public final class Util {

    private Util() {
    }

    /**
     * Whether the identity of the detail item can be verified against the listings of the peer
     * network: the item has an identity and its field is a communications id (e-mail address,
     * Skype ID, telephone numbers, ...).
     */
    public static boolean canVerify(IContactDetailItem item) {
        return item.getIdentityURI() != null && item.isCommunicationsId();
    }
}
