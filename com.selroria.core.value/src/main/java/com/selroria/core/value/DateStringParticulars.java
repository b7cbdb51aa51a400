/*
 * Declares an empty class with no fields or methods.
 */
package com.selroria.core.value;

public class DateStringParticulars
{
}
