/*
 * Binds a contact detail item to a container that has a category and can synchronise data.
 */
package com.selroria.core.model;

public interface IContactItemContainer extends ICategorisable, IDataContainer {

    public abstract IContactDetailItem getContactDetailItem();

    public abstract void setContactDetailItem(IContactDetailItem item);

}
