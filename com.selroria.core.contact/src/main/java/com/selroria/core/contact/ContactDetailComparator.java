package com.selroria.core.contact;

import com.selroria.core.model.IContactDetailItem;

import java.util.Comparator;

/**
 * Orders detail items by contact field id, then by qualifier (none first), then by item id, so that
 * items of one field stand together.
 */
public class ContactDetailComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		IContactDetailItem item1 = (IContactDetailItem) o1;
		IContactDetailItem item2 = (IContactDetailItem) o2;
		int result = compareStrings(item1.getContactFieldId(), item2.getContactFieldId());
		if (result == 0) {
			result = compareStrings(item1.getQualifier(), item2.getQualifier());
		}
		if (result == 0) {
			result = Integer.compare(item1.getId(), item2.getId());
		}
		return result;
	}

	private static int compareStrings(String s1, String s2) {
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return s1.compareTo(s2);
	}
}
