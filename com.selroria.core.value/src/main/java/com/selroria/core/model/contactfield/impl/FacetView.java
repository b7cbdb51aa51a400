/*
 * Holds the data the facet controller builds and edits: an id, a label, the qualifier choices and
 * the selected qualifier, the indelible flag, and the input fields.
 */
package com.selroria.core.model.contactfield.impl;

import com.selroria.core.model.contactfield.IFacetView;

import java.util.ArrayList;
import java.util.List;

public class FacetView implements IFacetView
{
	private static final long serialVersionUID = -2103031039462414372L;
	private String id ;
	private String label;
	private boolean indelible = false;
	private String qualifier;
	private List qualifiers;
	private List fields;
	
	
	public FacetView(String id , String label)
	{
		this.id = id;
		this.label = label;
		qualifiers = new ArrayList();
		fields = new ArrayList();
	}
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getLabel()
	{
		return label;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}
	public boolean isIndelible()
	{
		return indelible;
	}
	public void setIndelible(boolean indelible)
	{
		this.indelible = indelible;
	}
	public String getQualifier()
	{
		return qualifier;
	}
	public void setQualifier(String qualifier)
	{
		this.qualifier = qualifier;
	}
	/**
	 * Returns the live list, not a copy. The controller adds qualifiers and fields straight into
	 * it.
	 */
	public List getQualifiers()
	{
		return qualifiers;
	}
	public void setQualifiers(List qualifiers)
	{
		this.qualifiers = qualifiers;
	}
	public List getFields()
	{
		return fields;
	}
	public void setFields(List fields)
	{
		this.fields = fields;
	}

}
