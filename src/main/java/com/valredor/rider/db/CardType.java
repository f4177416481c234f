package com.valredor.rider.db;

import com.valredor.rider.exception.ValidationException;

/**
 * Credit card type, a row of res/raw/credit_cards, with the rules for its numbers.
 */
public class CardType extends Entity
{
	/** leading digits a number of this type starts with */
	public String[] prefixes = new String[0];

	/** allowed number lengths */
	public int[] lengths = new int[0];

	/** digits of the security code, 0 if the card has none */
	public int securityCodeLength;

	public boolean hasSecurityCode()
	{
		return securityCodeLength > 0;
	}

	/**
	 * Same as hasSecurityCode.
	 */
	public boolean requiresSecurityCode()
	{
		return hasSecurityCode();
	}

	/**
	 * Checks the number (prefix, length, Luhn check digit; spaces and dashes are ignored) and,
	 * when the type has one, the security code's length.
	 */
	public void validate(String number, String securityCode) throws ValidationException
	{
		String digits = number.replaceAll("[ -]", "");
		if (!digits.matches("\\d+") || !hasPrefix(digits) || !hasLength(digits) || !passesLuhn(digits))
		{
			throw new ValidationException("Please enter a valid " + name + " card number");
		}
		if (hasSecurityCode() && !securityCode.trim().matches("\\d{" + securityCodeLength + "}"))
		{
			throw new ValidationException(name + " security codes have " + securityCodeLength + " digits");
		}
	}

	/**
	 * Same as validate.
	 */
	public void validateCard(String number, String securityCode) throws ValidationException
	{
		validate(number, securityCode);
	}

	private boolean hasPrefix(String digits)
	{
		for (String prefix : prefixes)
		{
			if (digits.startsWith(prefix))
			{
				return true;
			}
		}
		return false;
	}

	private boolean hasLength(String digits)
	{
		for (int length : lengths)
		{
			if (digits.length() == length)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Luhn check: doubling every second digit from the right, the digit sum is a multiple of 10.
	 */
	private static boolean passesLuhn(String digits)
	{
		int sum = 0;
		for (int i = 0; i < digits.length(); i++)
		{
			int digit = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1)
			{
				digit *= 2;
				if (digit > 9)
				{
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
