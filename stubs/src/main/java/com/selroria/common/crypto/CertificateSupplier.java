// Stand-in for the maker's crypto library (com.selroria.common.crypto), written from its callers:
// asked by CryptoProvider.decrypt for the certificates that may have signed a message. The
// criterion is the decrypted message (its bytes), so that the supplier can find its sender.
package com.selroria.common.crypto;

import java.util.Collection;

public interface CertificateSupplier {

    /** The DER-encoded certificates (byte[]) of the possible signers; may be empty. */
    Collection getCertificates(Object certificateCriterion);
}
