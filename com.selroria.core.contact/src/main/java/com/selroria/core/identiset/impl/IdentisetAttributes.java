/*
 * Attribute map for identisets that persists itself as XML through XStreamConnector; toXml writes
 * the map and parse rebuilds it.
 */
package com.selroria.core.identiset.impl;

import com.selroria.common.util.StringUtil;
import com.selroria.core.identiset.AttributeMap;
import com.selroria.xstream.XStreamConnector;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Default implementation of the attribute map class.
 */
public class IdentisetAttributes extends HashMap implements AttributeMap, Serializable {
    private static final long serialVersionUID = -4360372959668552539L;

    public String toXml() {
        return XStreamConnector.getInstance().toXml(this);
    }
    
    /**
     * Input for which StringUtil.isNull holds yields a new empty map. Any other text is
     * unmarshalled and cast, so XML of another type fails the cast.
     */
    public static IdentisetAttributes parse(String xml) {
        IdentisetAttributes attributes = null;
        if (StringUtil.isNull(xml)) {
            attributes = new IdentisetAttributes();
        } else {
            attributes = (IdentisetAttributes) XStreamConnector.getInstance().fromXml(xml);
        }
        return attributes;
    }
}
