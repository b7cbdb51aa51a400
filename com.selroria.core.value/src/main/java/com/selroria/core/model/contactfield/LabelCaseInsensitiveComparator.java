/*
 * Orders label value pairs by their labels, ignoring case.
 */
package com.selroria.core.model.contactfield;

import java.util.Comparator;

class LabelCaseInsensitiveComparator implements Comparator {

    public LabelCaseInsensitiveComparator() {

    }

    public int compareLabels(ILabelValue label1, ILabelValue label2) {
        // Throws if either label is null, or if an element passed to compare is not an
        // ILabelValue.
        return label1.getLabel().compareToIgnoreCase(label2.getLabel());
    }

    public int compare(Object o1, Object o2) {
        return compareLabels((ILabelValue) o1, (ILabelValue) o2);
    }

}
