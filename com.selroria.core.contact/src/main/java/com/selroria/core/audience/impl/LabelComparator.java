/*
 * Orders identisets by label ignoring case for AudienceImpl's list; both labels must be non-null
 * or compareToIgnoreCase throws.
 */
package com.selroria.core.audience.impl;

import com.selroria.core.identiset.Identiset;

import java.util.Comparator;

class LabelComparator implements Comparator {

    public int compareLabels(Identiset i1, Identiset i2) {

        return i1.getLabel().compareToIgnoreCase(i2.getLabel());
    }

    public int compare(Object i1, Object i2) {

        return compareLabels((Identiset) i1, (Identiset) i2);
    }
}
