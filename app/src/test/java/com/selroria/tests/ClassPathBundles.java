package com.selroria.tests;

import java.io.File;
import java.security.CodeSource;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Tells FrameworkUtil which bundle a class belongs to: the one installed from its class-path entry,
 * since every class comes from the test class path.
 */
public class ClassPathBundles implements FrameworkUtilHelper {

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            return Optional.empty();
        }
        try {
            File entry = new File(source.getLocation().toURI()).getCanonicalFile();
            return Optional.ofNullable(Program.bundlesByEntry.get(entry.getPath()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
