/*
 * Holds a contributing plugin id and an icon file path; both are set in the constructor and only
 * read afterwards.
 */
package com.selroria.core.plugin;

public class IconDescriptor2 {
	
	private String iconFilePath;
	
	private String iconContributorPluginId;

	public IconDescriptor2(String iconContributorPluginId, String iconFilePath) {
		this.iconContributorPluginId = iconContributorPluginId;
		this.iconFilePath = iconFilePath;
	}

	public String getIconFilePath() {
		return iconFilePath;
	}

	public String getIconContributorPluginId() {
		return iconContributorPluginId;
	}
}
