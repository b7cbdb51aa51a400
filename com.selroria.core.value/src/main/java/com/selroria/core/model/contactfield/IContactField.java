/*
 * Declares a kind of contact field: its labels and descriptions, icons, categories and qualifiers,
 * flags for how its values are treated, and factories for the editors, viewers and facet
 * controllers that work on its items. A viewer factory is chosen by a string argument, while the
 * editor factory is fetched without one.
 */
package com.selroria.core.model.contactfield;

import com.selroria.core.model.IContactItemContainerFactory;
import com.selroria.core.model.IconData;
import com.selroria.core.model.IconDescriptor;

import java.util.Collection;

public interface IContactField {

    public abstract String getIdentifier();

    public abstract boolean isSingleton();

    public abstract String getLabel();

    public abstract void setLabel(String label);

    public abstract String getIconId();

    public abstract boolean isInternalField();

    public abstract String getShortDescription();

    public abstract String getLongDescription();

    public abstract IContactItemContainerFactory getEditorFactory();

    public abstract Collection getCategories();

    public abstract short getIdSignificance();

    public abstract Collection getQualifiers();

    public abstract String getDefaultQualifier();

    public abstract IContactItemContainerFactory getViewerFactory(String s);

    public abstract IconDescriptor getIcon();

    public abstract boolean isCaseSensitive();

    public abstract boolean isCommunicationsId();

    public abstract boolean isIdentityType();

    public abstract boolean isExternalStored();

    public abstract void setFacetControllerFactory(IFacetControllerFactory facetControllerFactory);

    public abstract IFacetControllerFactory getFacetControllerFactory();

    public abstract IconData getIconData();

    public static final String ID_CONTACT_FIELD = "id";
}
