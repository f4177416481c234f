package com.valredor.rider.db;

/**
 * Country or state row of an EntityStore, with the uses it is accepted for.
 */
public class Place extends Entity
{
	/** accepted in a card's billing address */
	public boolean billing = true;

	/** tickets can be mailed to it */
	public boolean mailing = true;

	/** accepted for travel documents (citizenship, issuer) */
	public boolean document = true;

	/**
	 * True if the place is accepted for every use asked for.
	 */
	public boolean accepts(boolean forBilling, boolean forMailing, boolean forDocument)
	{
		return (billing || !forBilling) && (mailing || !forMailing) && (document || !forDocument);
	}
}
