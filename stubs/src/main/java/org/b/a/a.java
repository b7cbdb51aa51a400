// Stand-in for the maker's XML helper that DefaultFacetController calls (org.b.a.a), on jdom 1.x:
// fW parses an XML text, a lists the elements of a given name in a parsed tree.
package org.b.a;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class a {

    private a() {
    }

    /** Parses an XML text into a document; malformed XML is an IllegalArgumentException. */
    public static Document fW(String xml) {
        try {
            return new SAXBuilder().build(new StringReader(xml));
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed XML: " + e.getMessage(), e);
        }
    }

    /** The elements named name in the document, the root included, in document order. */
    public static List a(Document document, String name) {
        List result = new ArrayList();
        Element root = document.getRootElement();
        if (name.equals(root.getName())) {
            result.add(root);
        }
        for (Iterator it = root.getDescendants(new org.jdom.filter.ElementFilter(name)); it.hasNext();) {
            result.add(it.next());
        }
        return result;
    }
}
