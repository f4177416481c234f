package com.valredor.rider.model;

/**
 * Name, e-mail, phone and address picked from the phone's contacts. phoneType is a phone type
 * code: "H" home, "B" business, "C" cell.
 */
public class ContactInfo {
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String phoneType;
    public String addressType;
    public String street;
    public String poBox;
    public String city;
    public String state;
    public String zipcode;
    public String country;
}
