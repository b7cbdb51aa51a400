package com.selroria.core.model;

public interface IIdentitySet {

    /**
     * Each item can be formatted with IIdentityItem.Helper.
     */
    public abstract IIdentityItem[] getItems();

}
