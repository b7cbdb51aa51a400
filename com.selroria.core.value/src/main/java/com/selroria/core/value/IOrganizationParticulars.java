/*
 * Read-only access to an organization's name, address, website, industry and size.
 */
package com.selroria.core.value;

public interface IOrganizationParticulars extends IContactItemValue {

	String getName();

	IAddressParticulars getAddress();

	String getWebsite();

	String getIndustry();

	String getSize();

}
