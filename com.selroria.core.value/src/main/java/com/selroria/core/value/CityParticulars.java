package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

/**
 * Identity consists of:
 * city|stateOrProvince|postalCode|countryOrRegion
 */
public class CityParticulars extends ContactItemValue implements ICityParticulars
{
    private static final long serialVersionUID = 3251678231800032934L;
    /** Contains the city. */
    private String myCity;
    /** Contains the state or province. */
    private String myProvince;
    /** Contains the postal code. */
    private String myZip;
    /** Contains the country or region. */
    private String myCountry;
    
    /**
     * Creates a new city with all parts.
     * @param city the city part.
     * @param province the state or province part.
     * @param zip the postal code.
     * @param country the country or region part.
     */
    public CityParticulars(String city, String province, String zip, String country)
    {
        // Parts are trimmed here, so identity and equality ignore surrounding spaces.
        myCity = city == null ? null : city.trim();
        myProvince = province == null ? null : province.trim();
        myZip = zip == null ? null : zip.trim();
        myCountry = country == null ? null : country.trim();
    }
        
    /**
     * @return A raw identity (city|stateOrProvince|postalCode|countryOrRegion). 
     * @see #getIdentity()
     */
    public String getRawIdentity()
    {
        // Always five separators with empty slots for missing parts. For example, only city "Oslo"
        // and country "Norway" give "|Oslo|||Norway|". All parts empty gives null.
        if (isNull())
        {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        ret.append("|");
        if (!StringUtil.isNull(myCity))
        {
            ret.append(myCity);
        }
        ret.append("|");
        if (!StringUtil.isNull(myProvince))
        {
            ret.append(myProvince);
        }

        ret.append("|");
        if (!StringUtil.isNull(myZip))
        {
            ret.append(myZip);
        }
        ret.append("|");
        if (!StringUtil.isNull(myCountry))
        {
            ret.append(myCountry);
        }
        ret.append("|");
        return ret.toString();
    }

    /**
     * @return A display value in following format: 
     * &lt;city&gt;&lt;field separator for display&gt;&lt;state or province&gt;" "&lt;postal code&gt;
     * &lt;field separator for display&gt;&lt;country or region&gt;
     */
    public String getDisplayValue()
    {
        StringBuilder ret =new StringBuilder();
        boolean anyDone = false;
        if (!StringUtil.isNull(myCity))
        {
            ret.append(myCity);
            anyDone = true;
        }
        // The zip follows the province after a space. Without a province it stands alone as its
        // own segment. For example, "Springfield", "IL", "62701" with no country gives
        // "Springfield<sep>IL 62701".
        if (StringUtil.isNull(myProvince))
        {
            if (!StringUtil.isNull(myZip))
            {
              if (anyDone)
              {
                  ret.append(getFieldSeparatorForDisplay());
              }
              ret.append(myZip);
              anyDone = true;
            }
        }
        else
        {
          if (anyDone)
          {
              ret.append(getFieldSeparatorForDisplay());
          }
          ret.append(myProvince);
          anyDone = true;
          if (!StringUtil.isNull(myZip))
          {
            ret.append(" ").append(myZip);
          }
        }
        if (!StringUtil.isNull(myCountry))
        {
            if (anyDone)
            {
                ret.append(getFieldSeparatorForDisplay());
            }
            ret.append(myCountry);
        }
        return ret.toString();
    }
    
    /**
     * @return <code>true</code> if all values are <code>null</code> or empty.
     */
    public boolean isNull()
    {
        if (StringUtil.isNull(myCity) 
           && StringUtil.isNull(myProvince)
           && StringUtil.isNull(myZip)
           && StringUtil.isNull(myCountry))
        {
            return true;
        }
        return false;
    }
    

    public byte getConfidence()
    {
        // City 60, province 10, zip 10, country 20, so all four give 100.
        byte ret = 0;
        if (!StringUtil.isNull(myCity))
        {
            ret+=60;
        }
        if (!StringUtil.isNull(myProvince))
        {
            ret+=10;
        }
        if (!StringUtil.isNull(myZip))
        {
            ret+=10;
        }
        if (!StringUtil.isNull(myCountry))
        {
            ret+=20;
        }
        return ret;
    }    

    public String getCity()
    {
        return myCity;
    }

    public String getCountry()
    {
        return myCountry;
    }

    public String getProvince()
    {
        return myProvince;
    }

    public String getZip()
    {
        return myZip;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Compares identities with any CityParticulars. Two null identities count as equal.
        if (obj != null && obj instanceof CityParticulars)
        {
            String thisIdentity = getIdentity();
            if (thisIdentity == null)
            {
                return ((ICityParticulars)obj).getIdentity() == null;
            }
            return thisIdentity.equals(((ICityParticulars)obj).getIdentity());
        }
        return false;
    }

}
