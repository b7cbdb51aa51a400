package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

/**
 * Identity consists of:
 * streetAddress|city|stateOrProvince|postalCode|countryOrRegion
 */
public class AddressParticulars extends CityParticulars implements IAddressParticulars
{
    private static final long serialVersionUID = 5169905684752828186L;
    /** Contains the street address. */
    private String myStreet;
    
    /**
     * Creates a new Address with all parts.
     * @param street line one of the street part.
     * @param city the city part.
     * @param province the state or province part.
     * @param zip the postal code.
     * @param country the country or region part.
     */
    public AddressParticulars(String street, String city, String province, String zip, String country)
    {
        super(city, province, zip, country);
        myStreet = street == null ? null : street.trim();
    }
        
    /**
     * @return A raw identity (streetAddress|city|stateOrProvince|postalCode|countryOrRegion). 
     * @see #getIdentity()
     */
    public String getRawIdentity()
    {
        // The street slot is prepended to the city identity, e.g. street "1 Main" and city "Oslo"
        // give "|1 Main|Oslo||||".
        if (isNull())
        {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        ret.append("|");
        if (!StringUtil.isNull(myStreet))
        {
            ret.append(myStreet);
        }
        ret.append(super.getRawIdentity());
        return ret.toString();
    }

    /**
     * @return A display value in following format: 
     * &lt;streetAddress&gt;&lt;field separator for display&gt;&lt;city&gt;
     *  &lt;state or province&gt;&lt;postal code&gt;&lt;country or region&gt;
     */
    public String getDisplayValue()
    {
        StringBuilder ret =new StringBuilder();
        boolean anyDone = false;
        if (!StringUtil.isNull(myStreet))
        {
            ret.append(myStreet);
            anyDone = true;
        }
        // The separator goes between street and city part only when both are present.
        String city = super.getDisplayValue();
        if (!StringUtil.isNull(city))
        {
            if (anyDone)
            {
                ret.append(getFieldSeparatorForDisplay());
            }
            ret.append(city);
        }
        return ret.toString();
    }
    
    /**
     * @return <code>true</code> if all values are <code>null</code> or empty.
     */
    public boolean isNull()
    {
        // Null only when the street and every city part are empty.
        if (StringUtil.isNull(myStreet) && super.isNull())
        {
            return true;
        }
        return false;
    }
    

    public byte getConfidence()
    {
        // Half the city score plus 50 for a street, so at most 100. City and country alone (80)
        // give 40, and adding a street gives 90.
        byte ret = (byte)(super.getConfidence()/2);
        if (!StringUtil.isNull(myStreet))
        {
            ret+=50;
        }
        return ret;
    }    

    public String getStreet()
    {
        return myStreet;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Equal to any AddressParticulars with the same identity. Two null identities count as
        // equal.
        if (obj != null && obj instanceof AddressParticulars)
        {
            String thisIdentity = getIdentity();
            if (thisIdentity == null)
            {
                return ((IAddressParticulars)obj).getIdentity() == null;
            }
            return thisIdentity.equals(((IAddressParticulars)obj).getIdentity());
        }
        return false;
    }



}
