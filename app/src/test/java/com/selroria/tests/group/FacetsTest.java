/*
 * Reads facets from FacetRegistry by id in any letter case and checks the fields, categories and
 * editor model of the e-mail facet. It expects ContactFieldPluginNotFoundException for an unknown
 * id. The second test writes a facet bundle into the plug-in folder and restarts so the bundle is
 * loaded. It then checks that the new facet gets its own editor while a built-in facet keeps the
 * shared one. Afterwards it deletes the jar and uninstalls the bundle.
 */
package com.selroria.tests.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selroria.core.contact.contactfield.impl.ContactFieldPluginNotFoundException;
import com.selroria.core.contact.contactfield.impl.FacetRegistry;
import com.selroria.core.model.contactfield.IContactField;
import com.selroria.core.model.contactfield.IFacetView;
import com.selroria.tests.Program;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The facets contributed on com.selroria.facet.facets, found by id whatever its case. */
public class FacetsTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void contributedFacetsAreFoundByIdWhateverTheCase() throws Exception {
        FacetRegistry facets = FacetRegistry.getInstance();
        // hasContactField answers false for an unknown id, while getContactField throws for it, as
        // the end of this test expects.
        assertTrue(facets.hasContactField("EmailAddress"));
        assertFalse(facets.hasContactField("g3-no-such-facet"));
        IContactField email = facets.getContactField("EMAILADDRESS");
        assertEquals("emailaddress", email.getIdentifier());
        assertEquals("E-mail address", email.getLabel());
        assertTrue(email.isIdentityType());
        assertEquals("personal", email.getDefaultQualifier());
        assertTrue(email.getCategories().contains("communication"));
        // a facet without a category is in "misc"
        assertTrue(facets.getContactField("url").getCategories().contains("misc"));
        List<String> ids = new ArrayList<String>();
        for (Object field : facets.getContactFields()) {
            ids.add(((IContactField) field).getIdentifier());
        }
        assertTrue(ids.containsAll(Arrays.asList("fullname", "address", "education", "employment", "affiliation")));
        // the editor of the bundle's facets comes from its editorViewDefinition.xml
        IFacetView editor = email.getFacetControllerFactory().createFacetController(Locale.ENGLISH).loadModel();
        assertEquals("contactDetailEditor", editor.getId());
        assertEquals("E-mail address", editor.getLabel());
        assertEquals("personal", editor.getQualifier());
        try {
            facets.getContactField("g3-no-such-facet");
            fail("a facet that nobody contributes was found");
        } catch (ContactFieldPluginNotFoundException expected) {
        }
    }

    /** A facet plug-in in the plug-in folder is loaded by the next start, with its own editor. */
    @Test
    public void aFacetPluginInThePluginFolderIsLoadedWithItsEditor() throws Exception {
        File plugin = new File(new File(new File(Program.dataFolder(), "data"), "plugins"), "g3-shoesize.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        // The singleton directive belongs to the header only; the bundle is later looked up by its
        // bare name "g3.shoesize".
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "g3.shoesize;singleton:=true");
        manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(plugin), manifest)) {
            jar.putNextEntry(new ZipEntry("plugin.xml"));
            // plugin.xml contributes the facet on com.selroria.facet.facets; its id G3ShoeSize is
            // later found as "g3shoesize", which also checks case-blind lookup of a loaded facet.
            jar.write(("<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>"
                    + "<extension point=\"com.selroria.facet.facets\"><facet id=\"G3ShoeSize\" label=\"Shoe size\"/></extension>"
                    + "</plugin>").getBytes("UTF-8"));
            // The bundle's own editorViewDefinition.xml gives its facet the editor
            // "shoeSizeEditor".
            jar.putNextEntry(new ZipEntry("editorViewDefinition.xml"));
            jar.write("<editorViewDefinition id=\"shoeSizeEditor\"><input id=\"size\" type=\"string\"/></editorViewDefinition>"
                    .getBytes("UTF-8"));
        }
        // Stays null when the restart or a lookup fails before the bundle is found, so the finally
        // block then only deletes the jar.
        Bundle installed = null;
        try {
            Program.restart();
            FacetRegistry facets = FacetRegistry.getInstance();
            IContactField shoeSize = facets.getContactField("g3shoesize");
            installed = Program.bundle("g3.shoesize");
            assertEquals("Shoe size", shoeSize.getLabel());
            IFacetView editor = shoeSize.getFacetControllerFactory().createFacetController(Locale.ENGLISH).loadModel();
            assertEquals("shoeSizeEditor", editor.getId());
            // A built-in facet keeps contactDetailEditor, so the new bundle's editor replaces no
            // one else's.
            assertEquals("contactDetailEditor", facets.getContactField("fullname").getFacetControllerFactory()
                    .createFacetController(Locale.ENGLISH).loadModel().getId());
        } finally {
            // Deleting the jar and uninstalling the bundle keep any later restart from loading the
            // facet again.
            plugin.delete();
            if (installed != null) {
                installed.uninstall();
            }
        }
    }
}
