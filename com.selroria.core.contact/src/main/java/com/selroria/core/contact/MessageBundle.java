package com.selroria.core.contact;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the contact bundle, read from com/selroria/core/contact/messages.properties.
 */
public class MessageBundle {

	private static final String BUNDLE_NAME = "com.selroria.core.contact.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
			java.util.Locale.getDefault(), MessageBundle.class.getClassLoader());

	private MessageBundle() {
	}

	/**
	 * @return the text of the key, or the key between '!' when the bundle has no such key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
