/*
 * Joins the audience contract with DeletableContact; AudienceWrapper implements it.
 */
package com.selroria.core.audience;

import com.selroria.core.contact.impl.DeletableContact;

public interface ManagedAudience extends Audience, DeletableContact {
}
