/*
 * Builds a map of external owners once, at construction, from the owner elements under the contact
 * plugin's externalOwners extension point, keyed by their id attribute. Identifier queries are
 * answered from that map, so owners added to the registry later are not seen by an existing
 * instance.
 */
package com.selroria.internal.extensions;

import com.selroria.core.contact.ContactIdentifiers;
import com.selroria.core.contact.ContactPlugin;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("unchecked")
public class ExternalOwnerRegistry implements ContactIdentifiers {

    /**
     * Maps id to ExternalOwner; a repeated id keeps the last element declared.
     */
    private HashMap owners = new HashMap();

    private static final String OWNER_ELEMENT = "owner";

    private static final String ID_ATTRIBUTE = "id";

    private static final String DISPLAY_NAME_ATTRIBUTE = "displayName";

    private static final String EXTERNAL_OWNERS_POINT = "externalOwners";

    public ExternalOwnerRegistry() {
        super();

        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                ContactPlugin.getInstance().getBundle().getSymbolicName(),
                EXTERNAL_OWNERS_POINT);
        IConfigurationElement[] configs = extensionPoint.getConfigurationElements();
        for (int i = 0; i < configs.length; i++) {
            IConfigurationElement e = configs[i];
            // Elements with other names under the point are ignored.
            if (OWNER_ELEMENT.equals(e.getName())) {
                String id = e.getAttribute(ID_ATTRIBUTE);
                String displayName = e.getAttribute(DISPLAY_NAME_ATTRIBUTE);
                // Owners without an id are skipped, while a missing displayName is passed on as
                // null.
                if (id != null) {
                    owners.put(id, new ExternalOwner(id, displayName));
                }
            }
        }

    }

    @Override
    public Collection getAllIdentifiers() {
        // Returns the map's live values view, not a copy.
        return owners.values();
    }

    @Override
    public boolean containsIdentifier(String identifier) {
        return owners.containsKey(identifier);
    }

}
