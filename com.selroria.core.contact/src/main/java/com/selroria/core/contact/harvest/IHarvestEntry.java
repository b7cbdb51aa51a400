package com.selroria.core.contact.harvest;

/**
 * Holds the kinds of harvest entry.
 */
public interface IHarvestEntry
{
	/**
	 * Constant names are stored as text in the char(32) harvestType column and read back with valueOf,
	 * so a renamed constant stops existing rows from loading and a name must fit in 32 characters.
	 */
	public enum HarvestType
	{
		CANDIDATE,

		INVITATION_REQUIRED,
		INVITATION_SENT, // invitation notice sent; the contact may be queued again
		INVITATION_IGNORE_ALWAYS, // ignored invitation for all time.
		INVITATION_IGNORE_PERIOD, // ignored invitation for time period

		ADVERTISEMENT_REQUIRED,
		ADVERTISEMENT_SENT, // advertisement notice sent; the contact may be queued again
		ADVERTISEMENT_IGNORE_ALWAYS, // ignored advertisement for all time.
		ADVERTISEMENT_IGNORE_PERIOD, // ignored advertisement for time period

		CONFIRMATION_REQUIRED,
		CONFIRMATION_IGNORE_ALWAYS, // ignored confirmation for all time.
		CONFIRMATION_IGNORE_PERIOD, // ignored confirmation for time period
		CONFIRMATION_SEND, // send confirmation
		CONFIRMATION_SENT // confirmation (verification request) sent; the contact may be queued again
	}
}
