/*
 * Describes one job held: an employer organization, optional start and end dates, a position and a
 * position description, with the two strings trimmed on construction. The identity is built only
 * from employer and position. Because equals compares identities, entries that differ just in
 * dates or description count as the same job. The display lists position, date range, employer and
 * description joined by the inherited field separator, and confidence sums fixed weights for the
 * parts present.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

public class EmploymentParticulars extends ContactItemValue {

	private static final long serialVersionUID = 1555945627317610845L;

	private IOrganizationParticulars employer;
	private IDateParticulars startDate;
	private IDateParticulars endDate;
	private String position;
	private String positionDescription;

	public EmploymentParticulars(IOrganizationParticulars employer, IDateParticulars startDate, IDateParticulars endDate, String position, String positionDescription) {
		this.employer = employer;
		this.startDate = startDate;
		this.endDate = endDate;
		this.position = (position == null) ? null : position.trim();
		this.positionDescription = (positionDescription == null) ? null : positionDescription.trim();
	}

	@Override
	public String getRawIdentity() {
		// Returns null when employer, position and description are all empty. A position
		// "Engineer" with no employer gives "||Engineer|", and a description-only entry gives
		// "|||".
		if (this.isNull()) return null;
		StringBuilder identity = new StringBuilder();
		identity.append("|");
		if ( Helper.isNotNull(this.employer) ) identity.append(this.employer.getRawIdentity());
		identity.append("|");
		if ( !StringUtil.isNull(this.position) ) identity.append(this.position);
		identity.append("|");
		return identity.toString();
	}

	@Override
	public String getDisplayValue() {
		StringBuilder output = new StringBuilder();
		boolean anyDisplayableDataSet = false;
		if ( !StringUtil.isNull(this.position) ) {
			output.append(this.position);
			anyDisplayableDataSet = true;
		}
		// A missing start with an end date renders " - end". A start date renders "start - ",
		// followed by the end date when one exists.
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
		if ( this.employer != null && ! this.employer.isNull() ) {
			if ( anyDisplayableDataSet ) output.append(this.getFieldSeparatorForDisplay());
			output.append(this.employer.getDisplayValue());
			anyDisplayableDataSet = true;
		}
		if ( !StringUtil.isNull(this.positionDescription) ) {
			if ( anyDisplayableDataSet ) output.append(this.getFieldSeparatorForDisplay());
			output.append(this.positionDescription);
			anyDisplayableDataSet = true;
		}
		return output.toString();
	}

	@Override
	public boolean isNull() {
		// Dates alone do not make an entry non-null, but a description alone does.
		if (
				( this.employer == null || this.employer.isNull() )
			&&	( StringUtil.isNull(this.position) )
			&&	( StringUtil.isNull(this.positionDescription)  )
			) return true;
		return false;
	}

	@Override
	public byte getConfidence() {
		// The weights 65, 5, 5, 20 and 5 total at most 100, fitting in a byte; e.g. employer and
		// position without dates give 85.
		byte confidence = 0;
		if ( this.employer != null && !this.employer.isNull() ) confidence += 65;
		if ( Helper.isNotNull(this.startDate) ) confidence += 5;
		if ( Helper.isNotNull(this.endDate) ) confidence += 5;
		if ( !StringUtil.isNull(this.position) ) confidence += 20;
		if ( !StringUtil.isNull(this.positionDescription) ) confidence += 5;
		return confidence;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || (!(obj instanceof EmploymentParticulars))) return false;
		String myIdentity = this.getIdentity();
		return (myIdentity == null) ? ((EmploymentParticulars)obj).getIdentity() == null : myIdentity.equals(((EmploymentParticulars)obj).getIdentity());
	}

    public IOrganizationParticulars getEmployer() {
        return employer;
    }

    public IDateParticulars getStartDate() {
        return startDate;
    }

    public IDateParticulars getEndDate() {
        return endDate;
    }

    public String getPosition() {
        return position;
    }

    public String getPositionDescription() {
        return positionDescription;
    }
}
