// Stand-in for the maker's peer network (com.selroria.common.dht.bp), written from its callers: a
// listing, what a node publishes under the unified id of an identity so that peers find it: the
// certificate of the identity's key, the node's address, the identity signed with that key, the
// endorsement of the certificate, a description and named attachments (such as identity sets).
package com.selroria.common.dht.bp;

import com.selroria.common.dht.IDHTAddress;

import java.io.Serializable;

public interface Listing extends Serializable {

    /** The string form of the unified id the listing is published under. */
    String getUnifiedId();

    /** The DER-encoded certificate of the identity's key. */
    byte[] getCertificate();

    /** The address of the node that published the listing. */
    IDHTAddress getAddress();

    String getDescription();

    /** The identity, signed with the key of the certificate. */
    byte[] getSignature();

    /** The certificate that endorses the identity's certificate, or null. */
    byte[] getEndorsementCertificate();

    /** What the endorsement says about the identity, or null. */
    String getEndorsementData();

    Serializable getAttachment(String name);

    void setAttachment(String name, Serializable value);

    /** When the listing was built (ms since 1970): of two listings the later one is newer. */
    long getTimestamp();
}
