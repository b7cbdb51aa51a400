// Stand-in for the maker's settings library (com.selroria.settings): sets the defaults of a
// bundle's settings. Contributed to the extension point com.selroria.common.settingsInitialisers
// (element initialiser, attribute class); the settings store gives it the contributing bundle's
// name, then lets it set its defaults.
package com.selroria.settings;

public interface ISelroriaSettingsInitialiser {

    void setNamespace(String namespace);

    void initialise(ISelroriaSettings settings);
}
