package com.valredor.rider.db;

/**
 * Phone type, a row of res/raw/phone_types.
 */
public class PhoneType extends Entity
{
}
