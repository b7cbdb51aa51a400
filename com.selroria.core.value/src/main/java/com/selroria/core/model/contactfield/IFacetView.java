/*
 * Holds the serialisable model of an editor view: an id and label, the indelible flag, the chosen
 * qualifier with its list of choices, and the list of input fields.
 */
package com.selroria.core.model.contactfield;

import java.io.Serializable;
import java.util.List;

public interface IFacetView extends Serializable {

    public abstract String getId();

    public abstract void setId(String s);

    public abstract String getLabel();

    public abstract void setLabel(String s);

    public abstract boolean isIndelible();

    public abstract void setIndelible(boolean flag);

    public abstract String getQualifier();

    public abstract void setQualifier(String s);

    public abstract List getQualifiers();

    public abstract void setQualifiers(List list);

    public abstract List getFields();

    public abstract void setFields(List list);
}
