/*
 * Ranks contacts by how many of their identity details match a given set of identity items, where
 * a detail matches an item when both its contact field id and its identity value are equal.
 * Details that isIgnored rejects never count toward a match. The IdentitySet overloads turn the
 * set's item keys into an array and delegate to the array-based method.
 */
package com.selroria.core.identiset.impl;

import com.selroria.core.model.Contact;
import com.selroria.core.model.IContactDetailItem;
import com.selroria.core.model.IIdentityItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Each contact is scored separately. When a score beats every earlier score, that contact goes to
 * the front. The list is therefore not fully sorted: with scores 1, 3, 2, 0 and partial matches
 * excluded, the result is [3, 1, 2].
 */
public class IdentitySetMatcher {

	/**
	 * Assumes the the collection contains {@link Contact} objects.
	 * 
	 */
	public static List findMatches(Collection collection, IdentitySet anIdentitySet) {
		// Without a flag, contacts with zero matches are kept.
		return findMatches(collection, anIdentitySet, true);
	}

	public static List findMatches(
		Collection collection,
		IdentitySet anIdentitySet,
		boolean includePartiallyMatchingEntries) {

		// The set's item keys are the identity items matched against.
		Collection collectionKeys = anIdentitySet.getItemKeys();
		IIdentityItem[] identityItems =
			(IIdentityItem[]) collectionKeys.toArray(new IIdentityItem[collectionKeys.size()]);
		return findMatches(collection, identityItems, includePartiallyMatchingEntries);
	}

	/**
	 * Assumes that the collection contains {@link Contact} objects.
	 * 
	 */
	public static List findMatches(Collection collection, IIdentityItem[] items) {
		return findMatches(collection, items, true);
	}

	public static List findMatches(Collection collection, IIdentityItem[] items, boolean includePartiallyMatchingEntries) {

		ArrayList result = new ArrayList();
		int greatestCount = 0;
		// The loop runs over a copy, so later changes to the caller's collection do not affect
		// this pass.
		for (Iterator iterator = new ArrayList(collection).iterator(); iterator.hasNext();) {
			Contact contact = (Contact) iterator.next();
			int currentCount = 0;

			for (Iterator detailIterator = contact.getItems().iterator(); detailIterator.hasNext();) {

				IContactDetailItem detail = (IContactDetailItem) detailIterator.next();
				if (isIgnored(detail)) {
					continue;
				}

				String fieldAsStringDetail = detail.getContactFieldId();
				String valueAsStringDetail = detail.getData().getIdentity();

				for (int i = 0; i < items.length; i++) {
					IIdentityItem item = items[i];
					String fieldAsStringItem = item.getItemType();
					String valueAsStringItem = item.getItemValue().getIdentity();

					// One detail can match several items, and each match adds one to the score.
					if (fieldAsStringDetail.equals(fieldAsStringItem) && valueAsStringDetail.equals(valueAsStringItem)) {
						currentCount++;
					}

				}
			}

			// A new highest score is placed at index 0, ahead of everything found so far.
			if (currentCount > greatestCount) {
				greatestCount = currentCount;
				result.add(0, contact);
				continue;
			}

			// This drops a contact only when it has no matches and partial matches are excluded. A
			// contact with a positive score that is not the highest is always appended.
			if ((currentCount <= 0) && !(includePartiallyMatchingEntries)) {
				continue;
			}
			result.add(contact);

		}

		return result;
	}

	/**
	 * Identifies identity items that are to be excluded from fuzzy matching.
	 * 
	 * @param detailItem - an item to be checked
	 * @return - returns <code>true</code> if this item can be excluded from
	 *         fuzzy matching.
	 */
	public static boolean isIgnored(IContactDetailItem detailItem) {

		// Details of fields that are not identity types are never used for matching.
		if (!detailItem.getContactField().isIdentityType()) {
			return true;
		}

		if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("department")) {
			return true;
		}

		if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("companyname")) {
			return true;
		}

		if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("customerid")) {
			return true;
		}

		if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("department")) {
			return true;
		}

		if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("phoneticcompanyname")) {
			return true;
		}

		if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("url")) {
			return true;
		}

		// A null qualifier skips this whole block, so these field kinds are ignored only when
		// qualified as business.
		if ((detailItem.getQualifier() != null) && detailItem.getQualifier().equalsIgnoreCase("business")) {
			if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("Address")) {
				return true;
			}

			if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("telephonenumber")) {
				return true;
			}

			if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("telexnumber")) {
				return true;
			}

			if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("faxnumber")) {
				return true;
			}

			if (detailItem.getContactField().getIdentifier().equalsIgnoreCase("pagernumber")) {
				return true;
			}

		}

		return false;
	}

}
