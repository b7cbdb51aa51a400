// Stand-in for the maker's XStream connector (com.selroria.xstream): one shared XStream, with the
// DOM driver (the default driver needs xmlpull).
package com.selroria.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

public final class XStreamConnector {

    private static final XStreamConnector INSTANCE = new XStreamConnector();

    private final XStream xstream;

    private XStreamConnector() {
        xstream = new XStream(new DomDriver());
        xstream.allowTypesByWildcard(new String[] { "com.selroria.**", "java.**" });
        // the program's own HashMaps (IdentisetAttributes) are written as maps: XStream's default for
        // a subclass reflects into java.util, which Java 17 refuses
        xstream.registerConverter(new MapConverter(xstream.getMapper()) {
            public boolean canConvert(Class type) {
                return type != null && java.util.HashMap.class.isAssignableFrom(type)
                        && type.getName().startsWith("com.selroria.");
            }
        });
        // the bundle imports packages dynamically, so its loader reads the classes of every bundle
        xstream.setClassLoader(XStreamConnector.class.getClassLoader());
    }

    public static XStreamConnector getInstance() {
        return INSTANCE;
    }

    public String toXml(Object o) {
        return xstream.toXML(o);
    }

    public Object fromXml(String xml) {
        return xstream.fromXML(xml);
    }

    public Object fromXml(java.io.Reader xml) {
        return xstream.fromXML(xml);
    }
}
