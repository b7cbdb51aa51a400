/*
 * Registers default values for a date-time pattern and for two contact-update flags, both true.
 */
package com.selroria.internal.extensions;

import com.selroria.settings.ISelroriaSettings;
import com.selroria.settings.ISelroriaSettingsInitialiser;

public class DefaultSettingsInitialiser implements ISelroriaSettingsInitialiser {

	@Override
	public void setNamespace(String namespace) {
	}

	@Override
	public void initialise(ISelroriaSettings settings) {

		/*
		 * Basic functionality
		 */
		settings.setDefault("datetime.format", "h:mma d/MM/yyyy");

		//Contact updates
		settings.setDefault("identisetUpdate.warnDelete", true);
		settings.setDefault("identisetUpdate.alwaysShare", true);
	}
}
