package com.selroria.core.model.contactfield.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Input field that holds a date/time, exchanged as text in the format yyyy-MM-dd HH:mm.
 */
public class DateInputField extends InputField
{
	private Date date;
	private SimpleDateFormat sdf;
	
	/**
	 * Starts at the current time, so an unset field still yields a value.
	 */
	public DateInputField()
	{
		date = new Date();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	
	public String getValue()
	{
		return sdf.format(date);
	}

	/**
	 * Text not in yyyy-MM-dd HH:mm leaves the previous date unchanged and sets the field's error.
	 */
	public void setValue(String value)
	{
		try {
			date  = sdf.parse(value);
			setError(null);
		} catch (ParseException e) {
			setError("A date is required in the format yyyy-MM-dd HH:mm");
		}
		
	}

}
