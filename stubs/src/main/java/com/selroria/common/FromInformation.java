// Stand-in for the maker's sender information (com.selroria.common), written from its callers: who
// a message is from, as a list of names with identities, carried in messages as XStream XML.
package com.selroria.common;

import com.selroria.common.util.StringUtil;
import com.selroria.xstream.XStreamConnector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FromInformation implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List entries = new ArrayList();

    public void addEntry(IdentityEntry entry) {
        entries.add(entry);
    }

    /** The entries, in the order they were added. */
    public Collection getIdentities() {
        return entries;
    }

    /** True when at least one entry names an identity, so the message can be answered. */
    public boolean isValid() {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            if (!StringUtil.isNull(((IdentityEntry) it.next()).getIdentity(), true)) {
                return true;
            }
        }
        return false;
    }

    public String toXml() {
        return XStreamConnector.getInstance().toXml(this);
    }

    /** The sender information that toXml wrote. */
    public static FromInformation parse(String xml) {
        return (FromInformation) XStreamConnector.getInstance().fromXml(xml);
    }
}
