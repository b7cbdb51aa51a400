package com.selroria.core.contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The identities (UnifiedID strings) a contact has recently been reached under; kept on the
 * contact as XML written by XStream.
 */
public class RecentItemsList {

	private List recentItems = new ArrayList();

	/**
	 * @return the recent identities, most recent last
	 */
	public Collection getRecentItems() {
		return recentItems;
	}

	/**
	 * @return true when the identity is among the recent ones
	 */
	public boolean containsRecent(String identity) {
		return recentItems.contains(identity);
	}
}
