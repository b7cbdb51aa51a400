/*
 * Wraps a single java.util.Date, possibly null, as a contact value. The raw identity is TimeUtil's
 * normalized string, display uses TimeUtil's date format, and confidence is 100 whenever a date is
 * present.
 */
package com.selroria.core.value;

import com.selroria.common.util.TimeUtil;

import java.util.Date;

public class DateParticulars extends ContactItemValue implements IDateParticulars {

    private static final long serialVersionUID = 8217458485065642649L;

    private Date date;
    public Date getDate() { return date; }

    public DateParticulars(Date date)
    {
        this.date = date;
    }

    public String getRawIdentity()
    {
        return TimeUtil.getNormalizedStringForDate(date);
    }

    public String getDisplayValue() {
        return date == null ? "" : TimeUtil.getDateFormat().format(date);
    }

    public boolean isNull() {
        if(date==null) return true;
        return false;
    }

    public byte getConfidence() {
        return (byte) (isNull() ? 0 : 100);
    }

    /**
     * Compares the Date objects directly instead of identities, and hashCode below uses the same
     * Date so equal values hash alike.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DateParticulars ))
            return false;
        return date == null ? ((DateParticulars) o).date == null : date.equals(((DateParticulars) o).date);
    }

    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }
}
