/*
 * Holds an organization name with an optional address, website, industry and size, trimming the
 * strings as the constructors chain from the name-only form up to the five-argument form. Whether
 * the value counts as empty depends on the name alone. The identity string covers all five parts,
 * while the display text and the confidence use only the name, address and website.
 */
package com.selroria.core.value;

import com.selroria.common.util.StringUtil;

public class OrganizationParticulars extends ContactItemValue implements IOrganizationParticulars {

	public String getName() {
		return name;
	}

	public IAddressParticulars getAddress() {
		return address;
	}

	public String getWebsite() {
		return website;
	}

	public String getIndustry() {
		return industry;
	}

	public String getSize() {
		return size;
	}

	private static final long serialVersionUID = 6816352067977065185L;

	private String name;
	private IAddressParticulars address;
	private String website;
	private String industry;
	private String size;

	public OrganizationParticulars(String name) {
		this.name = name == null ? null : name.trim();
	}

	public OrganizationParticulars(String name, IAddressParticulars address) {
		this(name);
		this.address = address;
	}

	public OrganizationParticulars(String name, IAddressParticulars address, String website, String industry,
			String size) {
		this(name, address);
		this.website = website == null ? null : website.trim();
		this.industry = industry == null ? null : industry.trim();
		this.size = size == null ? null : size.trim();
	}

	/**
	 * An empty name makes the whole identity null even when other parts are set; otherwise the
	 * five parts fill bar-separated slots, so a name "Acme" alone gives "|Acme|||||", and a
	 * non-empty address contributes its own raw identity.
	 */
	public String getRawIdentity() {
		if (this.isNull()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(name)) {
			builder.append(name);
		}
		builder.append("|"); //$NON-NLS-1$
		if (address != null && !address.isNull()) {
			builder.append(address.getRawIdentity());
		}
		builder.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(website)) {
			builder.append(website);
		}
		builder.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(industry)) {
			builder.append(industry);
		}
		builder.append("|"); //$NON-NLS-1$
		if (!StringUtil.isNull(size)) {
			builder.append(size);
		}
		builder.append("|"); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Joins name, address display value and website with getFieldSeparatorForDisplay(), writing a
	 * separator only between parts actually present; industry and size are never shown, and with
	 * none of the three the result is empty.
	 */
	public String getDisplayValue() {
		boolean comma = false;
		StringBuilder builder = new StringBuilder();
		if (!StringUtil.isNull(name)) {
			comma = true;
			builder.append(name);
		}
		if (address != null && !address.isNull()) {
			if (comma) {
				builder.append(this.getFieldSeparatorForDisplay());
			}
			comma = true;
			builder.append(address.getDisplayValue());
		}

		if (!StringUtil.isNull(website)) {
			if (comma) {
				builder.append(this.getFieldSeparatorForDisplay());
			}
			comma = true;
			builder.append(website);
		}
		return builder.toString();
	}

	public boolean isNull() {
		if (StringUtil.isNull(name)) {
			return true;
		}
		return false;
	}

	/**
	 * The weights are 90 for the name and 5 each for a non-empty address and website, so the sum
	 * is at most 100 and fits in a byte; an address and website without a name give 10.
	 */
	public byte getConfidence() {
		byte confidence = 0;
		if (!StringUtil.isNull(name)) {
			confidence += 90;
		}
		if (address != null && !address.isNull()) {
			confidence += 5;
		}
		if (!StringUtil.isNull(website)) {
			confidence += 5;
		}
		return confidence;
	}

	@Override
	public boolean equals(Object other) {
		// Unlike FullNameParticulars.equals, two values whose identities are both null count as
		// equal here.
		if (other == null || !(other instanceof OrganizationParticulars)) {
			return false;
		}
		String identity = getIdentity();
		return identity == null ? ((OrganizationParticulars) other).getIdentity() == null : identity
				.equals(((OrganizationParticulars) other).getIdentity());
	}

}
