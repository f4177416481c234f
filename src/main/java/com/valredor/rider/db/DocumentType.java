package com.valredor.rider.db;

/**
 * Travel document type, a row of res/raw/document_types, with the fields it needs.
 */
public class DocumentType extends Entity
{
	public boolean requiresState;

	public boolean requiresCountry;

	public boolean requiresNumber;

	public boolean requiresExpiration;

	/** citizenships (country codes) the document is accepted for; empty means any */
	public String[] validCitizenships = new String[0];

	/** countries that may issue it; empty means any */
	public String[] validIssuingCountries = new String[0];
}
