/*
 * Builds facet controllers for a contact field and an editor view definition, creating each one
 * for the locale it is given.
 */
package com.selroria.core.model.contactfield;

import java.util.Locale;

public interface IFacetControllerFactory {

    public abstract void setContactField(IContactField contactField);

    public abstract void setEditorViewDefinition(String viewDef);

    public abstract IFacetController createFacetController(Locale locale);

}
