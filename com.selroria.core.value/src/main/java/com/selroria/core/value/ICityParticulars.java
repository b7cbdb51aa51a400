/*
 * Location value giving city, province, country and zip as strings.
 */
package com.selroria.core.value;

public interface ICityParticulars extends IContactItemValue {
    String getCity();
    String getProvince();
    String getCountry();
    String getZip();
}
