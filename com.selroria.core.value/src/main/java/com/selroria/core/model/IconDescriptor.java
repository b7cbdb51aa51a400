/*
 * Records where an icon comes from: the path of its file and the id of the plugin that supplies
 * it, both set once at construction.
 */
package com.selroria.core.model;

public class IconDescriptor {

    private String iconFilePath;
    private String iconContributorPluginId;

    /**
     * Takes the plugin id first and the path second, which is the reverse of the field order.
     */
    public IconDescriptor(String pluginId, String iconFilePath) {
        this.iconContributorPluginId = pluginId;
        this.iconFilePath = iconFilePath;
    }

    public String getIconFilePath() {
        return this.iconFilePath;
    }

    public String getIconContributorPluginId() {
        return this.iconContributorPluginId;
    }

}
