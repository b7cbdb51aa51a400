/*
 * Base for the input fields of a facet view. It keeps id, label, required flag, error, text value
 * and type. parseInputType and createField turn a type name from a view definition into the
 * matching field. DateInputField replaces getValue and setValue with its own date handling.
 */
package com.selroria.core.model.contactfield.impl;

import com.selroria.core.model.contactfield.IInputField;

public abstract class InputField implements IInputField
{
		
	private String id;
	private String label;
	private boolean required;
	private String error;
	private String value;
	private InputType type;
	
	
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
	public boolean isRequired()
	{
		return required;
	}
	public void setRequired(boolean required)
	{
		this.required = required;
	}
	public String getError()
	{
		return error;
	}
	public void setError(String error)
	{
		this.error = error;
	}
	
	public InputType getType()
	{
		return type;
	}
	public void setType(InputType type)
	{
		this.type = type;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public static InputType parseInputType(String type)
	{
		InputType ret = null;
		// Names are matched ignoring case. An unrecognised name yields null.
		if(type.equalsIgnoreCase("string"))
		{
			ret = InputType.STRING;
		}
		else if(type.equalsIgnoreCase("date"))
		{
			ret = InputType.DATE;
		}
		else if(type.equalsIgnoreCase("text"))
		{
			ret = InputType.TEXT;
		}
		else if(type.equalsIgnoreCase("list"))
		{
			ret = InputType.LIST;
		}
		return ret;
	}
	

	public static InputField createField(InputType t)
	{
		InputField f=null;
		switch(t)
		{
			// STRING and TEXT both produce a TextInputField. The requested type is stored on the
			// field, so getType still tells them apart.
			case STRING:
			case TEXT:
				f = new TextInputField();
				break;
			case LIST:
				f = new ListInputField();
				break;
			case DATE:
				f = new DateInputField();
				break;
		}
		
		if(f != null)
		{
			f.setType(t);
		}
		return f;
	}
	
	
}
