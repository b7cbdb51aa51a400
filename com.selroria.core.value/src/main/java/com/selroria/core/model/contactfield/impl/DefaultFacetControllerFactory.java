/*
 * Makes one DefaultFacetController per locale. Each controller gets the contact field and view
 * definition the factory holds at that moment, plus the locale's "facetResource" bundle. Changing
 * the factory afterwards does not affect controllers it has already made.
 */
package com.selroria.core.model.contactfield.impl;

import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetController;
import com.selroria.core.model.contactfield.IFacetControllerFactory;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class DefaultFacetControllerFactory implements IFacetControllerFactory 
{
	
	static Logger logger = Logger.getLogger(DefaultFacetControllerFactory.class);
	protected IContactField contactField;
	protected String editorViewDefinition;
	
	public  DefaultFacetControllerFactory()
	{
		this(null);
	}

    public DefaultFacetControllerFactory(IContactField contactField)
	{
		super();
		this.contactField = contactField;
	}

	public void setContactField(IContactField contactField)
	{
		this.contactField = contactField;
	}

	public IFacetController createFacetController(Locale locale)
	{
		ResourceBundle rb = null;
		try
		{
			// When no bundle exists, rb stays null. The controller then uses its built-in default
			// labels and messages for every key.
			rb = ResourceBundle.getBundle("facetResource",locale);
		}
		catch(MissingResourceException e)
		{
			logger.info("No resource bundle found for this facetController");
		}
	
		return new DefaultFacetController(contactField,editorViewDefinition,rb);
	}

	public void setEditorViewDefinition(String editorViewDef)
	{
		editorViewDefinition = editorViewDef;
		
	}
	
}
