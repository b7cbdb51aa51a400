/*
 * Holds an arbitrary raw string as a contact value, stored unchanged and returned as is for both
 * raw identity and display.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

public class DefaultContactItemValue extends ContactItemValue {

    private static final long serialVersionUID = -3330064386717014553L;
    
	private String myIdentity = null;

    public DefaultContactItemValue(String rawIdentity) {
        this.myIdentity = rawIdentity;    
    }

    public String getRawIdentity() { return myIdentity; }

    public String getDisplayValue() {
        return myIdentity;
    }

    public boolean isNull() {
        return StringUtil.isNull(myIdentity);
    }

    public byte getConfidence() {
        return (byte) (isNull() ? 0 : 100);
    }

    /**
     * Compares through getIdentity, so with the inherited case-insensitive default "Abc" and "abc"
     * are equal although their display values differ.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DefaultContactItemValue ))
            return false;
        String identity = getIdentity();
        return identity == null ? ((DefaultContactItemValue) o).getIdentity() == null : identity.equals(((DefaultContactItemValue) o).getIdentity());
    }
}
