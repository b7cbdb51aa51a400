package com.selroria.core.value;

/**
 * Identity is the raw identity, lowercased unless caseSensitive is set. The subclasses here
 * compare that identity in equals, so the flag changes equality.
 */
public abstract class ContactItemValue implements IContactItemValue {

    private static final long serialVersionUID = 5989312970196584282L;

    protected boolean caseSensitive = false;

    /**
     * The identity of this contact value depending on the caseSensitive flag.
     *
     * @return identity, lowercased unless caseSensitive is set; null if the value is null
     */
    public String getIdentity() {
        if (isNull()) return null;
        String rawIdentity = getRawIdentity();
        return rawIdentity == null ? null : caseSensitive ? rawIdentity : rawIdentity.toLowerCase();
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Gives the text "null" rather than a null reference when there is no identity.
     */
    public String toString() {
        String myIdentity = getIdentity();
        return myIdentity == null ? "null" : myIdentity;
    }

    /**
     * The subclasses compare identities in equals, so equal values share this hash.
     */
    public int hashCode() {
        String myIdentity = getIdentity();
        return myIdentity == null ? 0 : myIdentity.hashCode();
    }

    public String toXml() {
        return Helper.toXml(this);
    }

	public String getFieldSeparatorForDisplay() {
		return DEFAULT_FIELD_SEPARATOR_FOR_MULTILINE_DISPLAY;
	}
}
