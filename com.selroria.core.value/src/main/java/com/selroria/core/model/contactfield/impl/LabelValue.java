package com.selroria.core.model.contactfield.impl;

import com.selroria.core.model.contactfield.ILabelValue;

/**
 * A label shown to the user and the value it stands for, such as a qualifier's label and id.
 * Ordered by label; equal when label and value are equal.
 */
public class LabelValue implements ILabelValue
{
	private static final long serialVersionUID = 1L;
	private String label;
	private String value;

	public LabelValue(String label, String value)
	{
		this.label = label;
		this.value = value;
	}

	public String getLabel()
	{
		return label;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}

	public int compareTo(ILabelValue otherLabelValue)
	{
		return label.compareTo(otherLabelValue.getLabel());
	}

	public int compareTo(Object o)
	{
		return compareTo((ILabelValue) o);
	}

	public String toString()
	{
		return label;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ILabelValue))
		{
			return false;
		}
		ILabelValue other = (ILabelValue) obj;
		return java.util.Objects.equals(label, other.getLabel()) && java.util.Objects.equals(value, other.getValue());
	}

	public int hashCode()
	{
		return java.util.Objects.hash(label, value);
	}
}
