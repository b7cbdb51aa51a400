package com.selroria.core.model;

import com.selroria.core.value.IContactItemValue;

public interface IIdentityItem {

    public abstract String getDescription();

    public abstract IContactItemValue getItemValue();

    /**
     * May be null; the helper then prints only the type.
     */
    public abstract String getItemQualifier();

    public abstract String getItemType();

}
