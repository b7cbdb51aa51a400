package com.selroria.core.listing;

import com.selroria.core.listing.IListingService.IListingServiceNotFoundException;

/**
 * Where the listing service registers itself and where its users find it.
 */
public final class ListingServices {

	private static volatile IListingService instance;

	private ListingServices() {
	}

	public static void register(IListingService service) {
		instance = service;
	}

	/**
	 * The registered listing service; IListingServiceNotFoundException while none is registered.
	 */
	public static IListingService getInstance() throws IListingServiceNotFoundException {
		IListingService service = instance;
		if (service == null) {
			throw new IListingServiceNotFoundException("No listing service registered");
		}
		return service;
	}
}
