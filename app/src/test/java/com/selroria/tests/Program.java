/*
 * Starts one OSGi framework for the whole test JVM and installs, resolves and starts every bundle
 * found on the class path, keeping the framework storage and the program's data under a fresh
 * temporary folder. start must run first: it sets the framework field that restart and bundle
 * read, and it fills bundlesByEntry, which ClassPathBundles reads to map a class's code-source
 * path back to its bundle. install walks the Require-Bundle and Fragment-Host headers depth first,
 * so each bundle is installed after the bundles it names. start then resolves the whole list in
 * one call and starts the non-fragment bundles in that install order.
 */
package com.selroria.tests;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The program as the tests run it: one real Equinox for the whole test JVM, with every bundle of
 * the class path installed after the bundles it requires, resolved and started as the program's
 * start starts them (by id, eagerly), on a fresh data folder.
 */
public final class Program {

    /**
     * Keyed by the canonical path of a class-path entry, which is the same form ClassPathBundles
     * builds from a code source, so the two lookups agree; filled only by install.
     */
    static final Map<String, Bundle> bundlesByEntry = new HashMap<String, Bundle>();
    /**
     * Null until the first start; every later start returns this same instance.
     */
    private static Framework framework;
    private static File dataFolder;

    private Program() {
    }

    /**
     * Synchronized together with the null check, so test classes that call start concurrently
     * share one framework and one data folder instead of launching two.
     */
    public static synchronized Framework start() throws Exception {
        if (framework != null) {
            return framework;
        }
        dataFolder = Files.createTempDirectory("selroria-test").toFile();
        // Set before any bundle starts, so the program keeps its data under the temporary folder;
        // StoredData opens its Derby database from the "db" folder below this path.
        System.setProperty("selroria.data", new File(dataFolder, "data").getPath());
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(Constants.FRAMEWORK_STORAGE, new File(dataFolder, "osgi").getPath());
        // With the application class loader as parent and every package boot-delegated, bundles
        // load classes from the test class path first, so tests and bundles share the same Class
        // objects.
        properties.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        properties.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        properties.put("osgi.instance.area", new File(dataFolder, "workspace").toURI().toString());
        properties.put("eclipse.ignoreApp", "true");
        // Takes the first FrameworkFactory that ServiceLoader finds; iterator().next() throws
        // NoSuchElementException when none is on the class path.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
        // init creates the bundle context without starting bundles, so bundles can be installed
        // and resolved before framework.start.
        framework.init();
        CountDownLatch started = new CountDownLatch(1);
        // Registered before framework.start so the STARTED event cannot fire before anyone listens
        // for it.
        framework.getBundleContext().addFrameworkListener(event -> {
            if (event.getType() == FrameworkEvent.STARTED) {
                started.countDown();
            }
        });
        // Equinox starts bundles by id: install each after the bundles it requires.
        Map<String, File> entries = new LinkedHashMap<String, File>();
        Map<String, Manifest> manifests = new HashMap<String, Manifest>();
        // Each entry is made canonical so it matches the key ClassPathBundles computes. Entries
        // without a manifest or a Bundle-SymbolicName are skipped, and org.eclipse.osgi is left
        // out because it is already running as the framework itself. Directives are cut off, so
        // "a.b;singleton:=true" is stored as "a.b". A duplicate name keeps its first position in
        // the LinkedHashMap but takes the later file.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry).getCanonicalFile();
            Manifest manifest = manifest(file);
            String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
            if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
                entries.put(name.split(";")[0].trim(), file);
                manifests.put(name.split(";")[0].trim(), manifest);
            }
        }
        List<Bundle> bundles = new ArrayList<Bundle>();
        Set<String> installed = new LinkedHashSet<String>();
        for (String name : entries.keySet()) {
            install(name, entries, manifests, installed, bundles);
        }
        // All bundles are resolved in one call so they can wire to each other; a bundle left
        // without a BundleWiring stops the start with its name.
        framework.adapt(FrameworkWiring.class).resolveBundles(bundles);
        for (Bundle bundle : bundles) {
            if (bundle.adapt(BundleWiring.class) == null) {
                throw new IllegalStateException("Not resolved: " + bundle.getSymbolicName());
            }
            // Fragments have a Fragment-Host header and cannot be started, so only host bundles
            // are started here.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                bundle.start();
            }
        }
        // This start fires STARTED, which the listener turns into a latch count-down; the wait
        // gives up after 60 s.
        framework.start();
        started.await(60, TimeUnit.SECONDS);
        return framework;
    }

    /**
     * Stops the bundles that hold the program's data and starts them again, as a restart of the
     * program would: the timed services last, since they are created once the rest of the program
     * has started.
     */
    public static synchronized void restart() throws Exception {
        // Stopped in reverse order and started in list order, so timedservice stops first and
        // starts last, after the other three.
        String[] order = { "com.selroria.core.contact", "com.selroria.core.messagebox",
                "com.selroria.core.contact.harvest", "com.selroria.core.timedservice" };
        for (int i = order.length - 1; i >= 0; i--) {
            bundle(order[i]).stop();
        }
        for (String name : order) {
            bundle(name).start();
        }
    }

    /**
     * Linear scan of the installed bundles that returns the first one with that symbolic name and
     * throws when none matches; needs start to have run.
     */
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

    private static void install(String name, Map<String, File> entries, Map<String, Manifest> manifests,
            Set<String> installed, List<Bundle> bundles) throws Exception {
        // Names missing from the class path are skipped, and so are names already visited. Adding
        // to installed before recursing also stops a cycle of requirements from looping.
        if (!entries.containsKey(name) || !installed.add(name)) {
            return;
        }
        for (String header : new String[] { Constants.REQUIRE_BUNDLE, Constants.FRAGMENT_HOST }) {
            String value = manifests.get(name).getMainAttributes().getValue(header);
            if (value != null) {
                // Splits only at commas outside double quotes: a comma counts when an even number
                // of quotes follows it. For example, 'a;bundle-version="[1.0,2.0)",b' gives
                // 'a;bundle-version="[1.0,2.0)"' and 'b'.
                for (String required : value.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                    install(required.split(";")[0].trim(), entries, manifests, installed, bundles);
                }
            }
        }
        File file = entries.get(name);
        // The Equinox "reference:" location makes the framework use the class-path folder or jar
        // in place instead of copying it into its storage.
        Bundle bundle = framework.getBundleContext().installBundle("reference:" + file.toURI());
        bundlesByEntry.put(file.getPath(), bundle);
        bundles.add(bundle);
    }

    /**
     * Reads META-INF/MANIFEST.MF from a folder entry, or the jar's manifest from a file entry;
     * returns null when the file or manifest is missing.
     */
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
