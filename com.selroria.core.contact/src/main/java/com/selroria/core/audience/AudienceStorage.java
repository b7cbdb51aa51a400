/*
 * Keeps the registry of audiences as a Storable and names it with STORAGE_NAME. Audiences can be
 * looked up by name, identity URI, id or a contact they contain, and can be created and removed.
 * Audience listeners are held here. AudienceWrapper reports its own edits through the three fire
 * methods: whole-audience events, one-item collections of typed changes, and label changes sent
 * before the new label is stored.
 */
package com.selroria.core.audience;

import com.selroria.common.storage.Storable;
import com.selroria.core.audience.impl.AudienceWrapper;
import com.selroria.core.model.ChangeType;
import com.selroria.core.model.Contact;

import java.util.Collection;

public interface AudienceStorage extends Storable {

    String STORAGE_NAME = "AudienceStorage";

    Collection getAudiences();

    Audience getAudienceByName(String name);

    Audience getAudienceByIdentity(String identityUri);

    Audience getAudienceById(int id);

    Collection getAudiencesContaining(Contact contact);

    Audience createAudience(String name, String entityName, int contactDetailItemId);

    void removeAudience(Audience audience);

    void addAudienceListener(AudienceListener listener);

    void removeAudienceListener(AudienceListener listener);

    // util method used by AudienceWrapper
    void fireChange(AudienceWrapper audience, ChangeType type);

    // util method used by AudienceWrapper
    void fireChanges(AudienceWrapper changedAudience, Collection collectionOfTypedChanges);

    // util method used by AudienceWrapper
    void fireLabelChange(AudienceWrapper audienceWrapper, String newLabel);
}
