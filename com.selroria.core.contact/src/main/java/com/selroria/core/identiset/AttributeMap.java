package com.selroria.core.identiset;

import java.util.Map;

/**
 * A map of attribute data that can be serialized.
 */
public interface AttributeMap extends Map {
    
    /**
     * Serializes this map to an XML string.
     */
    public abstract String toXml();
}
