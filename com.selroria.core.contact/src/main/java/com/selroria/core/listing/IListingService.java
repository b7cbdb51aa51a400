package com.selroria.core.listing;

import com.selroria.core.model.Contact;

/**
 * The listing service: looks up the DHT listings published for a contact's identities and
 * refreshes (harvests) them. The harvest bundle's timed service implements it and registers with
 * ListingServices.
 */
public interface IListingService {

	/**
	 * Harvests the listings of the contact's verifiable detail items again.
	 *
	 * @param forceSend      send enrolment requests even when they are not accepted automatically
	 * @param autoAcceptOnly stop at the first detail item that holds an enrolment
	 * @return the listing lookup of the last verifiable detail item harvested, or null
	 */
	ListingLookup harvestContact(Contact contact, boolean forceSend, boolean autoAcceptOnly);

	/**
	 * Looks up the listings published for the contact's identities.
	 *
	 * @param sorted    order the listings found, best first
	 * @param verified  only listings whose certificates verify
	 */
	ListingLookup lookup(Contact contact, boolean sorted, boolean verified);

	/**
	 * Thrown when no listing service has been registered.
	 */
	public static class IListingServiceNotFoundException extends Exception {

		private static final long serialVersionUID = 1L;

		public IListingServiceNotFoundException(String message) {
			super(message);
		}
	}
}
