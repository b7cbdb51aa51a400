/*
 * Mutable holder for one identiset template: its name, its facet fields and its audience labels.
 * IdentisetTemplateRegistry.loadTemplates fills it and applyTemplates reads it.
 */
package com.selroria.core.identiset.impl;

import java.util.ArrayList;
import java.util.List;

class TemplateData {
    
    private String name;
    private ArrayList facetFields;
    private ArrayList audienceLabels;
    
    public TemplateData(String name) {
        this.name = name;
        facetFields = new ArrayList();
        audienceLabels = new ArrayList();
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void addField(String facetId, String qualifier) {
        facetFields.add(new TemplateField(facetId, qualifier));
    }
    
    /**
     * Returns the internal list rather than a copy, so fields added by later addField calls are
     * visible through it.
     */
    public List getFields() {
        return facetFields;
    }
    
    public void addAudienceLabel(String label) {
        audienceLabels.add(label);
    }
    
    public List getAudienceLabels() {
        return audienceLabels;
    }
}
