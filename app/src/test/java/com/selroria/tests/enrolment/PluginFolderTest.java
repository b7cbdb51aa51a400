/*
 * Fills the plug-in folder with a jar bundle, a directory bundle and two files that are not
 * bundles. It then restarts the program and expects both bundles to be active. The same manifest
 * serves both bundles, with only the symbolic name changed after the jar has been written.
 */
package com.selroria.tests.enrolment;

import static org.junit.Assert.assertEquals;

import com.selroria.tests.Program;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The bundles that a user drops into the plug-in folder of the data folder are installed and started. */
public class PluginFolderTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void bundlesInThePluginFolderAreInstalledAndStarted() throws Exception {
        File folder = new File(System.getProperty("selroria.data"), "plugins");
        Manifest manifest = new Manifest();
        Attributes headers = manifest.getMainAttributes();
        headers.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        headers.putValue("Bundle-ManifestVersion", "2");
        headers.putValue("Bundle-SymbolicName", "e7.dropped");
        headers.putValue("Bundle-Version", "1.0.0");
        // The upper-case extension expects the scan to take .JAR files as jars; the jar holds
        // nothing but its manifest.
        new JarOutputStream(new FileOutputStream(new File(folder, "e7-dropped.JAR")), manifest).close();
        // A plain file that isn't a jar, expected to be passed over.
        new File(folder, "notes.txt").createNewFile();
        // not a bundle: skipped, the others still load
        new FileOutputStream(new File(folder, "broken.jar")).close();
        File directory = new File(folder, "e7-directory");
        new File(directory, "META-INF").mkdirs();
        // The jar is already closed, so changing the name here affects only the directory bundle's
        // manifest.
        headers.putValue("Bundle-SymbolicName", "e7.directory");
        try (FileOutputStream out = new FileOutputStream(new File(directory, "META-INF/MANIFEST.MF"))) {
            manifest.write(out);
        }
        Files.write(new File(directory, "plugin.xml").toPath(), "<plugin/>".getBytes(StandardCharsets.UTF_8));

        // The bundles are expected only after the restart, so the folder is checked at start
        // rather than while running.
        Program.restart();
        assertEquals(Bundle.ACTIVE, Program.bundle("e7.dropped").getState());
        assertEquals(Bundle.ACTIVE, Program.bundle("e7.directory").getState());
    }
}
