/*
 * Builds and drives the editing view for one contact field, then writes the edited value back to a
 * contact. createFacetModel builds an IFacetView either from an XML editor view definition or,
 * when none is given, from a single required string field. Labels and error texts come through
 * localize, which falls back to built-in defaults. loadModel copies an existing contact detail
 * item into that view, validate marks empty required fields, and apply turns the first field's
 * text into a value that updates, deletes or creates the item. The model and the item are shared
 * state between these calls.
 */
package com.selroria.core.model.contactfield.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.model.ContactRecord;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetController;
import com.selroria.core.model.contactfield.IFacetView;
import com.selroria.core.model.contactfield.IInputField;
import com.selroria.core.value.DefaultContactItemValue;
import com.selroria.core.value.IContactItemValue;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class DefaultFacetController implements IFacetController
{
	
	static Logger logger = Logger.getLogger(DefaultFacetController.class);
	
	protected IContactField contactField;
	protected IContactDetailItem contactDetailItem;
	protected String editorViewDefinition;
	protected ResourceBundle rb;
	/**
	 * Built lazily by getModel or loadModel. apply, getValue and validate read it directly, so one
	 * of those two must have run first.
	 */
	protected IFacetView model;
	
	public DefaultFacetController(IContactField contactField, String editorViewDefinition , ResourceBundle rb)
	{
		super();
		this.contactField = contactField;
		this.editorViewDefinition = editorViewDefinition;
		this.rb = rb;
	}
	
	/**
	 * Also points the item back at this controller's contact field, so the item and the controller
	 * agree on which field they hold.
	 */
	public void setContactDetailItem(IContactDetailItem contactDetailItem)
	{
		this.contactDetailItem = contactDetailItem;
		this.contactDetailItem.setContactField(contactField);
	}
	
	public IContactDetailItem getContactDetailItem()
	{
		return contactDetailItem;
	}
	
	
	
	@SuppressWarnings("unchecked")
    protected IFacetView createFacetModel()
	{		
			
			// The facet label comes from key "facet.label", falling back to the contact field's
			// own label. It then serves as the default label for every input field.
			String facetLabel = localize("facet.label", contactField.getLabel());
			assert facetLabel != null;
			
			// Read in from xml via a view definition
			if(editorViewDefinition != null)
			{
				
				List elements  = org.b.a.a.a(org.b.a.a.fW(editorViewDefinition), "editorViewDefinition");
				assert elements.size() == 1;
				
				// Only the first element is used. Its id attribute becomes the view id, and its
				// children are read in document order.
				Element elem = (Element) elements.get(0); 
				assert elem != null;
				
				String facetViewId = elem.getAttributeValue("id");
				assert facetViewId != null;
				
				model = new FacetView(facetViewId,facetLabel);
				
				for(Element n : (List<Element>)elem.getChildren())
				{
					if(n.getName().equals("qualifiers"))
					{
						for(Element q : (List<Element>)n.getChildren())
						{
							assert q.getAttributeValue("id") !=null;
							String qualifierId = q.getAttributeValue("id");
							String qualifierLabel = localize(qualifierId + ".qualifier.label", qualifierId);
							model.getQualifiers().add(new LabelValue(qualifierLabel , qualifierId));
							// Only the presence of isDefault matters, not its value. If several
							// qualifiers carry it, the last one read stays selected.
							if(q.getAttribute("isDefault")!=null)
							{
								model.setQualifier(qualifierId);
							}
						}	
					}
					else if(n.getName().equals("input"))
					{
						String fieldId = n.getAttributeValue("id");
						assert fieldId != null;
						// For example, an input with id "phone" uses the key "phone.field.label"
						// and falls back to the facet label when that key is missing.
						String fieldLabel = localize(fieldId + ".field.label", facetLabel);
						assert fieldLabel != null;
						IInputField.InputType fieldType = InputField.parseInputType(n.getAttributeValue("type"));
						assert fieldType != null;
						boolean required = false;
						// Only "true", in any case, makes the field required. A missing attribute
						// or any other text leaves it optional.
						if(n.getAttributeValue("required")!= null)
						{
							required = n.getAttributeValue("required").equalsIgnoreCase("true");
						}
						InputField f = InputField.createField(fieldType);
						f.setId(fieldId);
						f.setLabel(fieldLabel);
						f.setRequired(required);
						model.getFields().add(f);
					}
					else
					{
						// Unrecognised children are logged and skipped, so the rest of the
						// definition still builds.
						logger.error("Unknown element name: " + n.getName());
					}
				}
				
			}
			else
			{
			
				// Nope nothing specified, create some defaults
				InputField inputField = InputField.createField(IInputField.InputType.STRING);
				
				// The default view has one required string field, and both the view and the field
				// take the contact field's identifier as their id.
				inputField.setId(contactField.getIdentifier());
				inputField.setLabel(facetLabel);
				inputField.setRequired(true);
				
								
				model = new FacetView(contactField.getIdentifier(),facetLabel);
				model.getFields().add(inputField);
			}
		return model;
	}
	

	public IContactDetailItem apply(ContactRecord contact)
	{
		assert contact != null;
		IContactDetailItem result = null;
		
		String qualifier = null;
		boolean indelible = false;
		IContactItemValue data = null;
		
		qualifier = model.getQualifier();
		indelible = model.isIndelible();	
		
		// The value comes from the first input field only, through getValue.
		data = new DefaultContactItemValue ( getValue().getRawIdentity());
		
		if(contactDetailItem != null)
		{
			assert contact.equals(contactDetailItem.getContact());
			// An empty value on an existing item deletes it rather than storing blank data. The
			// same item is still returned.
			if(data != null && !data.isNull())
			{
				contactDetailItem.setData(data);
				contactDetailItem.setIndelible(indelible);
				if(qualifier != null)
				{
					contactDetailItem.setQualifier(qualifier);
				}
			}
			else
			{
				contactDetailItem.delete();
			}
			result = contactDetailItem;
		}
		else
		{
			// With no existing item and an empty value, nothing is added and null is returned.
			// Otherwise the new item is kept, so later calls update it instead of adding another.
			if(data != null && !data.isNull())
			{
				contactDetailItem = contact.addItem(contactField, qualifier, data);
				contactDetailItem.setIndelible(indelible);
				result = contactDetailItem;
			}
		}
		return result;
	}
	
	public IContactItemValue getValue()
	{										
		// Only the first field's text is wrapped. Any other fields in the view take no part in
		// apply.
		return new DefaultContactItemValue(((IInputField)model.getFields().get(0)).getValue());	
	}
	
	public void validate()
	{
		for(int i = 0; i<model.getFields().size();i++)
		{
			checkRequiredField((IInputField)model.getFields().get(i));
		}
	}

	public IFacetView loadModel()
	{
		if(model == null)
		{
			model = createFacetModel();
		}
		if(contactDetailItem != null)
		{
			((IInputField)model.getFields().get(0)).setValue(contactDetailItem.getData().getRawIdentity());								
			model.setIndelible(contactDetailItem.isIndelible());
			
			// An empty stored qualifier leaves the view's current qualifier in place, such as the
			// isDefault one from the definition.
			if(!StringUtil.isNull(contactDetailItem.getQualifier()))
			{
				model.setQualifier(contactDetailItem.getQualifier());
			}
		}
		return  model;
	}
	
	public IFacetView getModel()
	{
		if(model == null)
		{
			model = createFacetModel();
		}
		return model;
	}
	
	public void checkRequiredField(IInputField field)
	{
		// Only sets an error. An error set earlier is never cleared here, even when the field now
		// has a value.
		if(field.isRequired() && StringUtil.isNull(field.getValue(),true))
		{
			field.setError(localize(field.getId() + ".error.required","A value is required for this field"));
		}
	}
	
	private String localize(String key , String defaultvalue)
	{
		String ret = defaultvalue;
		// With no bundle, the default is returned unchanged. A missing key logs an error and also
		// yields the default.
		if(rb!= null)
		{
			try
			{
				ret = rb.getString(key);
			}
			catch(MissingResourceException e)
			{
				logger.error("Resource for key " + key + " not found.");
			}
		}
		return ret;
	}
}
