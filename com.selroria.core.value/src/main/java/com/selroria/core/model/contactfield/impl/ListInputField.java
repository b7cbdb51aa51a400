package com.selroria.core.model.contactfield.impl;

/**
 * Input field whose value is one choice of a list, held as its string.
 */
public class ListInputField extends InputField
{
}
