package com.selroria.core.model.contactfield.impl;

/**
 * Input field for a line or a block of text; the type recorded by InputField.createField tells
 * STRING and TEXT apart.
 */
public class TextInputField extends InputField
{
}
