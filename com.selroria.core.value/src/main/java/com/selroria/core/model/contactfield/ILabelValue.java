/*
 * Pairs a display label with a value; CASE_INSENSITIVE_ORDER sorts these pairs by label, ignoring
 * case.
 */
package com.selroria.core.model.contactfield;

import java.io.Serializable;
import java.util.Comparator;

public interface ILabelValue extends Serializable, Comparable {

    public static final Comparator CASE_INSENSITIVE_ORDER = new LabelCaseInsensitiveComparator();

    public abstract String getLabel();

    public abstract void setLabel(String s);

    public abstract String getValue();

    public abstract void setValue(String s);

    /**
     * Typed compareTo, declared alongside the raw compareTo of Comparable.
     */
    public abstract int compareTo(ILabelValue otherLabelValue);

    public abstract String toString();

    public abstract boolean equals(Object obj);

    public abstract int hashCode();

}
