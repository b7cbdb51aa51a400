/*
 * Declares an empty public class with no fields or methods.
 */
package com.selroria.core.messagebox.service.impl;

public class MessageBoxServicePlaceholder
{}
