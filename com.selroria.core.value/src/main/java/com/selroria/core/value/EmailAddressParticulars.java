package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

public class EmailAddressParticulars extends ContactItemValue {

  private static final long serialVersionUID = -3089199229968973853L;

  public static final String EMAIL_TYPE_SMTP = "SMTP";
    private String myEmailAddress = null;
    private String myAddressType = null;
    private String myAddressTag = null;

    public EmailAddressParticulars(String rawEmailAddress) {
        this(rawEmailAddress, null, null);
    }

    public EmailAddressParticulars(String rawEmailAddress, String addressType, String addressTag) {
        this.myEmailAddress = rawEmailAddress == null ? null : rawEmailAddress.trim();
        this.myAddressType = addressType == null ? EMAIL_TYPE_SMTP : addressType.trim();
        this.myAddressTag = addressTag == null ? null : addressTag.trim();
    }

    public String getRawIdentity()
    {
        // An address StringUtil treats as null yields a null identity, which makes equals and
        // hashCode treat it as no value.
        return StringUtil.isNull(this.myEmailAddress) ? null: this.myEmailAddress;
    }

    public String getDisplayValue()
    {
        return this.getEmailAddress();
    }

    public boolean isNull() {
        return StringUtil.isNull(this.myEmailAddress);
    }

    public byte getConfidence()
    {
        // Confidence is 0 for a missing address or one rejected by isValidEmail, otherwise 100.
        return (byte) ( StringUtil.isNull(this.myEmailAddress) || !isValidEmail(this.myEmailAddress) ? 0 : 100 );
    }

    public String getEmailAddress() {
        return myEmailAddress;
    }

    public String getAddressType() {
        return this.myAddressType;
    }

    public String getAddressTag() {
        return this.myAddressTag;
    }

    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof EmailAddressParticulars) )
            return false;
        String myIdentity = getIdentity();
        return myIdentity == null ? ((EmailAddressParticulars)o).getIdentity() == null : myIdentity.equals( ((EmailAddressParticulars)o).getIdentity() );
    }

    private static boolean isValidEmail(String emailAddress) {
        if ( emailAddress == null ) return false;
        return emailAddress.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
    }
}
