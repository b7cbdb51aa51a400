/*
 * Describes one education entry: a provider organization, optional start and end dates, a program
 * and an outcome, plus free-text activities and a description that are set afterwards. The raw
 * identity joins provider, dates, program and outcome between pipe characters, and equals compares
 * those identities, so activities and description never affect equality. The display text lists
 * outcome, program, date range and provider joined by the inherited field separator. Confidence
 * sums fixed weights for each part present.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

public class EducationParticulars extends ContactItemValue {

	private static final long serialVersionUID = -2500519771402444097L;

	private IOrganizationParticulars provider;
	private IDateParticulars startDate;
	private IDateParticulars endDate;
	private String program;
	private String outcome;
    private String activities;
    private String description;

	public EducationParticulars(IOrganizationParticulars provider, IDateParticulars startDate, IDateParticulars endDate, String program, String outcome) {
		this.provider = provider;
		this.startDate = startDate;
		this.endDate = endDate;
		// Program and outcome are trimmed on entry so surrounding whitespace never reaches the
		// identity or the display.
		this.program = (program == null) ? null : program.trim();
		this.outcome = (outcome == null) ? null : outcome.trim();
	}

    /**
     * The unique identity of a single education item.
     * @return the unique identity from partial identities.
     */
	@Override
	public String getRawIdentity() {
		// Every field keeps its pipe-delimited slot even when empty, so positions stay fixed. For
		// example, a program "BSc" alone gives "||||BSc||".
		if (this.isNull()) return null;
		StringBuilder identity = new StringBuilder();
		identity.append("|");
		if ( this.provider != null && !this.provider.isNull() ) identity.append(this.provider.getRawIdentity());
		identity.append("|");
		if ( Helper.isNotNull(this.startDate) ) identity.append(this.startDate.getRawIdentity());
		identity.append("|");
		if ( Helper.isNotNull(this.endDate) ) identity.append(this.endDate.getRawIdentity());
		identity.append("|");
		if ( !StringUtil.isNull(this.program) ) identity.append(this.program);
		identity.append("|");
		if ( !StringUtil.isNull(this.outcome) ) identity.append(this.outcome);
		identity.append("|");
		return identity.toString();
	}

	@Override
	public String getDisplayValue() {
		StringBuilder output = new StringBuilder();
		boolean anyDisplayableDataSet = false;
		if ( !StringUtil.isNull(this.outcome) ) {
			output.append(this.outcome);
			anyDisplayableDataSet = true;
		}
		if ( !StringUtil.isNull(this.program) ) {
			if ( anyDisplayableDataSet ) output.append(this.getFieldSeparatorForDisplay());
			output.append(this.program);
			anyDisplayableDataSet = true;
		}
		// Date range: a start only renders "start - ", an end only " - end", and both "start -
		// end". The separator goes before the range only if earlier text exists.
		if ( Helper.isNull(startDate) ) {
			if ( !Helper.isNull(this.endDate) ) {
				if ( anyDisplayableDataSet ) output.append(this.getFieldSeparatorForDisplay());
				output.append(" - ").append(endDate.getDisplayValue());
				anyDisplayableDataSet = true;
			}
		}
		else {
			if ( anyDisplayableDataSet ) output.append(this.getFieldSeparatorForDisplay());
				output.append(startDate.getDisplayValue()).append(" - ");
				anyDisplayableDataSet = true;
			if ( !Helper.isNull(this.endDate) ) output.append(endDate.getDisplayValue());
		}
		if ( this.provider != null && ! this.provider.isNull() ) {
			if ( anyDisplayableDataSet ) output.append(this.getFieldSeparatorForDisplay());
			output.append(this.provider.getDisplayValue());
			anyDisplayableDataSet = true;
		}
		return output.toString();
	}

	@Override
	public boolean isNull() {
		// Dates are not consulted here, so an entry holding only dates counts as null and its raw
		// identity is null.
		if (
				( this.provider == null || this.provider.isNull() )
			&&	( StringUtil.isNull(this.program) )
			&&	( StringUtil.isNull(this.outcome) )
			) return true;
		return false;
	}

	@Override
	public byte getConfidence() {
		// The weights 70, 5, 5, 10 and 10 add up to at most 100, which stays within a byte; e.g.
		// provider plus program gives 80.
		byte confidence = 0;
		if ( this.provider != null && !this.provider.isNull() ) confidence += 70;
		if ( Helper.isNotNull(this.startDate) ) confidence += 5;
		if ( Helper.isNotNull(this.endDate) ) confidence += 5;
		if ( !StringUtil.isNull(this.program) ) confidence += 10;
		if ( !StringUtil.isNull(this.outcome) ) confidence += 10;
		return confidence;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || (!(obj instanceof EducationParticulars))) return false;
		String myIdentity = this.getIdentity();
		return (myIdentity == null) ? ((EducationParticulars)obj).getIdentity() == null : myIdentity.equals(((EducationParticulars)obj).getIdentity());
	}

    public IOrganizationParticulars getProvider() {
        return provider;
    }

    public IDateParticulars getStartDate() {
        return startDate;
    }

    public IDateParticulars getEndDate() {
        return endDate;
    }

    public String getProgram() {
        return program;
    }

    public String getOutcome() {
        return outcome;
    }

    public String getActivities() {
        return activities;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
