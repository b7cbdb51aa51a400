// Stand-in for the maker's settings library (com.selroria.settings): the settings store, a
// properties file settings.properties in the data folder. The data folder is the one set with
// setDataFolder, else the one the system property selroria.data names, else .selroria in the
// user's home. Defaults come from the initialisers contributed to the extension point
// com.selroria.common.settingsInitialisers, applied when the store is first read. Every change is
// written to the file at once.
package com.selroria.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class SelroriaSettings implements ISelroriaSettings {

    private static final Logger logger = Logger.getLogger(SelroriaSettings.class);

    public static final String DATA_FOLDER_PROPERTY = "selroria.data";
    public static final String FILE_NAME = "settings.properties";
    public static final String INITIALISERS_POINT = "com.selroria.common.settingsInitialisers";

    private final Properties defaults = new Properties();
    private final Properties values = new Properties(defaults);
    private File dataFolder;
    private boolean loaded;
    private boolean initialised;

    /** Points the store at the data folder; the values are read again from its settings file. */
    public synchronized void setDataFolder(File folder) {
        dataFolder = folder;
        loaded = false;
    }

    private File getDataFolder() {
        if (dataFolder == null) {
            String named = System.getProperty(DATA_FOLDER_PROPERTY);
            dataFolder = named != null ? new File(named) : new File(System.getProperty("user.home"), ".selroria");
        }
        return dataFolder;
    }

    public synchronized String getString(String key) {
        return ensureLoaded().getProperty(key, "");
    }

    public synchronized int getInt(String key) {
        String value = ensureLoaded().getProperty(key);
        return value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
    }

    public synchronized long getLong(String key) {
        String value = ensureLoaded().getProperty(key);
        return value == null || value.trim().length() == 0 ? 0L : Long.parseLong(value.trim());
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(ensureLoaded().getProperty(key));
    }

    public synchronized void setValue(String key, String value) {
        ensureLoaded().setProperty(key, value);
        save();
    }

    public synchronized void setValue(String key, long value) {
        setValue(key, String.valueOf(value));
    }

    public synchronized void setValue(String key, boolean value) {
        setValue(key, String.valueOf(value));
    }

    public synchronized void setDefault(String key, String value) {
        defaults.setProperty(key, value);
    }

    public synchronized void setDefault(String key, boolean value) {
        setDefault(key, String.valueOf(value));
    }

    private Properties ensureLoaded() {
        if (!initialised) {
            initialised = true;
            applyInitialisers();
        }
        if (!loaded) {
            loaded = true;
            values.clear();
            File file = new File(getDataFolder(), FILE_NAME);
            if (file.isFile()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        values.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    logger.error("Cannot read the settings " + file, e);
                }
            }
        }
        return values;
    }

    private void save() {
        File folder = getDataFolder();
        File file = new File(folder, FILE_NAME);
        try {
            folder.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                values.store(out, "Selroria settings");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            logger.error("Cannot write the settings " + file, e);
        }
    }

    private void applyInitialisers() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null) {
            logger.warn("No extension registry: settings have no defaults");
            return;
        }
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(INITIALISERS_POINT);
        for (int i = 0; i < elements.length; i++) {
            IConfigurationElement element = elements[i];
            try {
                ISelroriaSettingsInitialiser initialiser =
                        (ISelroriaSettingsInitialiser) element.createExecutableExtension("class");
                initialiser.setNamespace(element.getNamespaceIdentifier());
                initialiser.initialise(this);
            } catch (CoreException e) {
                logger.error("Cannot create the settings initialiser of " + element.getNamespaceIdentifier(), e);
            } catch (RuntimeException e) {
                logger.error("Settings initialiser of " + element.getNamespaceIdentifier() + " failed", e);
            }
        }
    }
}
