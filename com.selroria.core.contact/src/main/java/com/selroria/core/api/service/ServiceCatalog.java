package com.selroria.core.api.service;

/**
 * Answers questions about service types by name. Supported and enabled are separate checks, each
 * with its own field list. Several methods return a Boolean wrapper rather than a boolean.
 * Unboxing the result in a condition throws NullPointerException if an implementation returns
 * null. Callers should compare explicitly when that matters.
 */
public interface ServiceCatalog {
	
	/**
	 * Tells whether a particular service type is supported within the host Application.
	 * @param service the service type.
	 * @return <code>true</code> if the service is supported, <code>false</code> otherwise.
	 */
	Boolean isSupported(String service);

	/**
	 * Returns the fields that are supported for this Service.
	 * @param service the name of the service type.
	 * @return the supported fields or an empty array if <code>service</code> does not refer to a
	 * supported Service.
	 */
	String[] getSupportedFields(String service);

	/**
	 * Tells if a service type is enabled within the host Application.
	 * @param service the service type.
	 * @return <code>true</code> if the service is enabled, <code>false</code> otherwise.
	 */
	Boolean isEnabled(String service);
	
	/**
	 * Returns the fields that are enabled for this Service type.
	 * @param service the name of the service type.
	 * @return the enabled fields or an empty array if <code>service</code> does not refer to an
	 * enabled Service.
	 */
	String[] getEnabledFields(String service);
	
	/**
	 * Returns the names of all service types known to the host Application.
	 * @return the service types.
	 */
	String[] getAllTypes();

	/**
	 * Gets the preferred values for some service.
	 * @param type the name of the service type.
	 * @return the preferred fields or an empty array if <code>service</code> does not refer to a
	 * supported Service
	 */
	String[] getPreferredValues(String type);

	/**
	 * Gets the options that can be taken by the given service type.
	 * @param type the name of the service type.
	 */
	String[] getOptions(String type);

	/**
	 * Gets the options that can be taken for any service type.
	 * @return the options.
	 */
	String[] getAllOptions();

	/**
	 * Gets the default values for some service.
	 * @param type the name of the service type.
	 * @return the default fields or an empty array if <code>service</code> does not refer to a
	 * supported Service
	 */
	String[] getDefaultValues(String type);

}
