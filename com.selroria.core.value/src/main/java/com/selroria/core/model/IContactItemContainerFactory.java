/*
 * Builds item containers from a string and a flag; setContactField supplies the field that the
 * containers are built for.
 */
package com.selroria.core.model;

import com.selroria.core.model.contactfield.IContactField;

public interface IContactItemContainerFactory {

    public abstract void setContactField(IContactField contactField);

    public abstract IContactItemContainer createWidget(String s, boolean flag);
}
