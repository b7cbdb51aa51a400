package com.selroria.core.identiset.impl;

/**
 * Template item; a null or empty qualifier matches any qualifier.
 */
class TemplateField {
    
    String facetId;
    String qualifier;
    
    /**
     * Holds template information.
     * @param facetId the facet ID that is automatically added to this template.
     */
    TemplateField(String facetId, String qualifier) {
        this.facetId = facetId;
        this.qualifier = qualifier;
    }
}
