/*
 * Value for a person's affiliation with an organization: the organization, optional start and end
 * dates, an affiliation type and a position. Text parts are trimmed when built. getRawIdentity,
 * getDisplayValue, isNull and getConfidence each read the same five parts, and equals compares
 * objects by their identity.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

/**
 * Identity consists of:
 * organizationIdentity|fromDate|toDate|affiliationType|position
 */
public class AffiliationParticulars extends ContactItemValue
{
	private static final long serialVersionUID = -7201977092450541433L;
	private IOrganizationParticulars organization;
    private IDateParticulars startDate;
    private IDateParticulars endDate;
    private String affiliationType;
    private String position;
    
    /**
     * Creates a new affiliation with all parts.
     */
    public AffiliationParticulars(IOrganizationParticulars organization, 
            IDateParticulars startDate, IDateParticulars endDate,
            String affiliationType, String position)
    {
       this.organization = organization;
       this.startDate = startDate;
       this.endDate = endDate;
       this.affiliationType = affiliationType == null ? null : affiliationType.trim();
       this.position = position == null ? null : position.trim();
    }
    
    /**
     * @return A raw identity (organizationIdentity|fromDate|toDate|affiliationType|position). 
     * @see #getIdentity()
     */
    public String getRawIdentity()
    {
        // The dates do not count in isNull. An affiliation holding only dates therefore has a null
        // identity.
        if (isNull())
        {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        // Every part is enclosed by bars even when empty. For example, organization identity "X",
        // no dates, type "member" and position "chair" give "|X|||member|chair|".
        ret.append("|");
        if (organization != null && !organization.isNull())
        {
            ret.append(organization.getRawIdentity());
        }
        ret.append("|");
        if (Helper.isNotNull(startDate))
        {
            ret.append(startDate.getRawIdentity());
        }
        ret.append("|");
        if (Helper.isNotNull(endDate))
        {
            ret.append(endDate.getRawIdentity());
        }
        ret.append("|");
        if (!StringUtil.isNull(affiliationType))
        {
            ret.append(affiliationType);
        }
        ret.append("|");
        if (!StringUtil.isNull(position))
        {
            ret.append(position);
        }
        ret.append("|");
        return ret.toString();
    }

    /**
     * @return A display value in following format: 
     * &lt;position&gt;&lt;field separator for display&gt;&lt;affiliation type&gt;&lt;field separator for display&gt;
     * &lt;start date&gt;" - "&lt;end date&gt;&lt;field separator for display&gt;&lt;organization&gt; 
     */
    public String getDisplayValue()
    {
        StringBuilder ret =new StringBuilder();
        boolean anyDone = false;
        if (!StringUtil.isNull(position))
        {
            ret.append(position);
            anyDone = true;
        }
        if (!StringUtil.isNull(affiliationType))
        {
            if (anyDone)
            {
                ret.append(getFieldSeparatorForDisplay());
            }
            ret.append(affiliationType);
            anyDone = true;
        }
        // With only a start date the text ends in "<start> - ". With only an end date it is " -
        // <end>". With both it is "<start> - <end>".
        if (Helper.isNull(startDate))
        {
            if (!Helper.isNull(endDate))
            {
              if (anyDone)
              {
                  ret.append(getFieldSeparatorForDisplay());
              }
              ret.append(" - ").append(endDate.getDisplayValue());
              anyDone = true;
            }
        }
        else
        {
          if (anyDone)
          {
              ret.append(getFieldSeparatorForDisplay());
          }
          ret.append(startDate.getDisplayValue()).append(" - ");
          anyDone = true;
          if (!Helper.isNull(endDate))
          {
            ret.append(endDate.getDisplayValue());
            anyDone = true;
          }
        }
        if (organization != null && !organization.isNull())
        {
            if (anyDone)
            {
                ret.append(getFieldSeparatorForDisplay());
            }
            ret.append(organization.getDisplayValue());
            anyDone = true;
        }
        return ret.toString();
    }
    
    /**
     * @return <code>true</code> if organization, affiliation type and position are <code>null</code> or empty.
     */
    public boolean isNull()
    {
        // Dates are ignored here, matching the identity rule above.
        if ((organization == null || organization.isNull())
           && StringUtil.isNull(affiliationType)
           && StringUtil.isNull(position))
        {
            return true;
        }
        return false;
    }
    

    /**
     * Weights sum to at most 70+5+5+10+10 = 100, so the byte never overflows. For example, an
     * organization and a position alone give 80.
     */
    public byte getConfidence()
    {
        byte ret = 0;
        if (organization != null && !organization.isNull())
        {
            ret+=70;
        }
        if (Helper.isNotNull(startDate))
        {
            ret+=5;
        }
        if (Helper.isNotNull(endDate))
        {
            ret+=5;
        }
        if (!StringUtil.isNull(affiliationType))
        {
            ret+=10;
        }
        if (!StringUtil.isNull(position))
        {
            ret+=10;
        }
        return ret;
    }    

    public IOrganizationParticulars getOrganization()
    {
        return organization;
    }

    public IDateParticulars getStartDate()
    {
        return startDate;
    }

    public IDateParticulars getEndDate()
    {
        return endDate;
    }

    public String getAffiliationType()
    {
        return affiliationType;
    }

    public String getPosition()
    {
        return position;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof AffiliationParticulars)
        {
            // Two affiliations whose identities are both null count as equal. Any other type of
            // object is never equal.
            String thisIdentity = getIdentity();
            if (thisIdentity == null)
            {
                return ((AffiliationParticulars)obj).getIdentity() == null;
            }
            return thisIdentity.equals(((AffiliationParticulars)obj).getIdentity());
        }
        return false;
    }


    


}
