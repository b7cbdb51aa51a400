package com.selroria.core.contact.harvest;

/**
 * Interface to represent what type of contact this is
 */
public interface HarvestEntry
{
	/**
	 * 28 days in milliseconds: 28 * 24 * 60 * 60 = 2,419,200 as an int, then * 1000L =
	 * 2,419,200,000 as a long. Without the L the product overflows int.
	 */
	public static final long IGNORE_PERIOD_MS = 28 * 24 * 60 * 60 * 1000L; /* 28 days */
	/**
	 * The id is the row key in storage, while the contact id is what lookups such as
	 * getEntryByContactId and isIgnored use.
	 */
	public void setId(int id);

	public int getId();
	
	public void setContactId(int contactId);

	public int getContactId();

	/**
	 * 
	 * @param type
	 *            The type to set this to
	 */
	public void setHarvestType(IHarvestEntry.HarvestType type);

	/**
	 * 
	 * @return The type of this contact
	 */
	public IHarvestEntry.HarvestType getHarvestType();

	/**
	 * Returns until what time this is ignored.
	 */
	public long getIgnoreUntil();

	/**
	 * This will mark a contact for ignoring. This will cause people to be
	 * ignored for 28 days
	 */
	void ignoreForPeriod();

	/**
	 * Sets until what time this contact is ignored
	 * @param time time in milliseconds since January 1, 1970 00:00:00.000 GMT when to stop ignoring
	 */
	void setIgnoreUntil(long time);

	/**
	 * Sets whether this object was changed or not. This can indicate that this
	 * object should be saved.
	 */
	void setDirty(boolean dirty);

	/**
	 * Sets custom data
	 */
	void setCustomData(String data);

	/**
	 * Returns custom data
	 */
	String getCustomData();

	/**
	 * Returns whether this object is "dirty" or not. This may indicate that
	 * this object needs to be saved
	 * 
	 * @return whether this object is dirty or not.
	 */
	boolean isDirty();
}
