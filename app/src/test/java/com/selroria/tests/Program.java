package com.selroria.tests;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The program as the tests run it: one real Equinox for the whole test JVM, with every bundle of
 * the class path installed, resolved and started after the bundles it is wired to, on a fresh data
 * folder.
 */
public final class Program {

    static final Map<String, Bundle> bundlesByEntry = new HashMap<String, Bundle>();
    private static Framework framework;
    private static File dataFolder;

    private Program() {
    }

    public static synchronized Framework start() throws Exception {
        if (framework != null) {
            return framework;
        }
        dataFolder = Files.createTempDirectory("selroria-test").toFile();
        System.setProperty("selroria.data", new File(dataFolder, "data").getPath());
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(Constants.FRAMEWORK_STORAGE, new File(dataFolder, "osgi").getPath());
        properties.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        properties.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        properties.put("osgi.instance.area", new File(dataFolder, "workspace").toURI().toString());
        properties.put("eclipse.ignoreApp", "true");
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
        framework.start();
        BundleContext context = framework.getBundleContext();
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry).getCanonicalFile();
            Manifest manifest = manifest(file);
            String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
            if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi")) {
                continue;
            }
            Bundle bundle = context.installBundle("reference:" + file.toURI());
            bundlesByEntry.put(file.getPath(), bundle);
            bundles.add(bundle);
        }
        framework.adapt(FrameworkWiring.class).resolveBundles(bundles);
        Set<Bundle> started = new LinkedHashSet<Bundle>();
        for (Bundle bundle : bundles) {
            startAfterItsWires(bundle, started);
        }
        return framework;
    }

    /** Stops and starts the project's bundles again, as a restart of the program would. */
    public static synchronized void restart(String... symbolicNames) throws Exception {
        for (int i = symbolicNames.length - 1; i >= 0; i--) {
            bundle(symbolicNames[i]).stop();
        }
        for (String name : symbolicNames) {
            bundle(name).start();
        }
    }

    public static Bundle bundle(String symbolicName) {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        throw new IllegalArgumentException("No bundle " + symbolicName);
    }

    public static File dataFolder() {
        return dataFolder;
    }

    private static void startAfterItsWires(Bundle bundle, Set<Bundle> started) throws Exception {
        if (bundle.getBundleId() == 0 || !started.add(bundle)) {
            return;
        }
        BundleWiring wiring = bundle.adapt(BundleWiring.class);
        if (wiring == null) {
            throw new IllegalStateException("Not resolved: " + bundle.getSymbolicName());
        }
        for (BundleWire wire : wiring.getRequiredWires(null)) {
            startAfterItsWires(wire.getProvider().getBundle(), started);
        }
        if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
            bundle.start();
        }
    }

    private static Manifest manifest(File file) throws IOException {
        if (file.isDirectory()) {
            File mf = new File(file, "META-INF/MANIFEST.MF");
            if (!mf.isFile()) {
                return null;
            }
            try (InputStream in = new FileInputStream(mf)) {
                return new Manifest(in);
            }
        }
        if (!file.isFile()) {
            return null;
        }
        try (JarFile jar = new JarFile(file)) {
            return jar.getManifest();
        }
    }
}
