package com.valredor.rider.model;

import com.valredor.rider.Valredor;
import com.valredor.rider.db.Country;
import com.valredor.rider.db.DocumentType;
import com.valredor.rider.db.PassengerTitle;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A traveller. A new booking makes one per seat from its type, the base discount (adult, child or
 * infant); an infant on an adult's lap is that adult's connecting passenger. A reservation sends
 * {"firstName", "lastName", "email", "rewardsNumber", "primaryContact", "discount" {Discount},
 * "baseDiscount" {Discount}, "connectingPassenger" {Passenger}}.
 */
public class Passenger implements Serializable {
    private Discount baseDiscount;
    private Discount discount;
    private boolean primaryContact;
    private PassengerTitle title;
    private String firstName;
    private String lastName;
    private String rewardsNumber;
    private String email;
    private String additionalEmail;
    private String gender;
    private Phone phone;
    private Phone mobilePhone;
    private Calendar dateOfBirth;
    private TravelDocument document = new TravelDocument();
    private Passenger connectingPassenger;
    /** discount field label to the value entered */
    private HashMap<String, String> discountFieldValues = new HashMap<String, String>();
    private boolean alertsEnabled = true;
    private boolean updated;
    /** set when a change affects the price, cleared when a price is applied */
    boolean fareUpdate;

    public Passenger(Discount baseDiscount, boolean primaryContact) {
        this.baseDiscount = baseDiscount;
        this.discount = baseDiscount;
        this.primaryContact = primaryContact;
    }

    public Passenger(JsonPayload json) {
        firstName = json.getString("firstName");
        lastName = json.getString("lastName");
        email = json.getString("email");
        rewardsNumber = json.getString("rewardsNumber");
        primaryContact = json.getBoolean("primaryContact", false);
        JsonPayload item = json.getJsonObject("discount");
        discount = item == null ? null : new Discount(item);
        item = json.getJsonObject("baseDiscount");
        baseDiscount = item == null ? discount : new Discount(item);
        item = json.getJsonObject("connectingPassenger");
        connectingPassenger = item == null ? null : new Passenger(item);
    }

    /**
     * Switches to the discount with this code among those the startup answer offers. False when
     * it is unknown or asks for details (its fields) before it applies.
     */
    public boolean changeDiscount(String code) {
        StartupAttributes startup = Valredor.getStartupAttributes();
        Discount found = baseDiscount != null && baseDiscount.code.equals(code) ? baseDiscount : null;
        for (int i = 0; found == null && startup != null && i < startup.discounts.size(); i++) {
            if (startup.discounts.get(i).code.equals(code)) {
                found = startup.discounts.get(i);
            }
        }
        if (found == null) {
            return false;
        }
        discount = found;
        discountFieldValues.clear();
        fareUpdate = true;
        return found.fields.isEmpty();
    }

    /**
     * Drops the price of this passenger: the itinerary must be priced again.
     */
    public void clearFare() {
        fareUpdate = true;
    }

    public boolean needsFareUpdate() {
        return fareUpdate;
    }

    /**
     * Takes name, contact details, title and rewards number from the signed-in account.
     */
    public void setAccount(Account account) {
        firstName = account.firstName;
        lastName = account.lastName;
        email = account.email;
        title = account.title;
        rewardsNumber = account.rewardsNumber;
        mobilePhone = account.getMobilePhone();
        if (account.phones != null && account.phones.size() > 0) {
            phone = account.phones.get(0);
        }
    }

    /**
     * The request form: discount and its details always; names, contact and document details
     * when full.
     */
    public JsonPayload toJson(boolean full) {
        JsonPayload json = new JsonPayload().putString("discount", discount == null ? null : discount.code)
            .putString("rewardsNumber", rewardsNumber);
        JsonPayload fields = new JsonPayload();
        for (String label : discountFieldValues.keySet()) {
            fields.putString(label, discountFieldValues.get(label));
        }
        json.put("discountFields", fields);
        if (full) {
            json.putString("title", title == null ? null : title.getCode()).putString("firstName", firstName)
                .putString("lastName", lastName).putString("email", email).putString("additionalEmail", additionalEmail)
                .put("primaryContact", primaryContact).put("alertsEnabled", alertsEnabled).putString("gender", gender)
                .put("dateOfBirth", dateOfBirth == null ? null : dateOfBirth.getTime())
                .put("phone", phone == null ? null : phone.toJson())
                .put("mobilePhone", mobilePhone == null ? null : mobilePhone.toJson())
                .put("document", document.toJson());
        }
        return json.put("connectingPassenger", connectingPassenger == null ? null : connectingPassenger.toJson(full));
    }

    public Discount getBaseDiscount() {
        return baseDiscount;
    }

    public Discount getDiscount() {
        return discount;
    }

    public boolean isInfant() {
        return baseDiscount != null && baseDiscount.isInfant();
    }

    /**
     * Infants take no seat or room.
     */
    public boolean isExcludedFromCount() {
        return isInfant();
    }

    public boolean isAaaMember() {
        return discount != null && "AAA".equals(discount.code);
    }

    public String getDiscountFieldValue(DiscountField field) {
        return discountFieldValues.get(field.label);
    }

    public void setDiscountFieldValue(String label, String value) {
        if (!value.equals(discountFieldValues.put(label, value))) {
            fareUpdate = true;
        }
    }

    /**
     * The value of the discount's first field, e.g. a membership number, or null.
     */
    public String getDiscountNumber() {
        return discount == null || discount.fields.isEmpty() ? null : discountFieldValues.get(discount.fields.get(0).label);
    }

    /**
     * Every discount field value by label, or null when none was entered.
     */
    public HashMap<String, String> getDiscountDetails() {
        return discountFieldValues.isEmpty() ? null : discountFieldValues;
    }

    public boolean isPrimaryContact() {
        return primaryContact;
    }

    public boolean hasConnectingPassenger() {
        return connectingPassenger != null;
    }

    public Passenger getConnectingPassenger() {
        return connectingPassenger;
    }

    void setConnectingPassenger(Passenger passenger) {
        connectingPassenger = passenger;
    }

    /**
     * First and last name, or null before any is known.
     */
    public String getFullName() {
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.length() == 0 ? null : name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public PassengerTitle getTitle() {
        return title;
    }

    public void setTitle(PassengerTitle title) {
        this.title = title;
    }

    public String getRewardsNumber() {
        return rewardsNumber;
    }

    public void setRewardsNumber(String rewardsNumber) {
        this.rewardsNumber = rewardsNumber;
    }

    public boolean isRewardsMember() {
        return rewardsNumber != null && rewardsNumber.trim().length() > 0;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasEmail() {
        return email != null && email.length() > 0;
    }

    /**
     * Address delay alerts by e-mail go to.
     */
    public String getContactEmail() {
        return email;
    }

    /**
     * Number delay alerts by text go to: the mobile phone, else the phone.
     */
    public String getContactPhone() {
        Phone contact = hasMobilePhone() ? mobilePhone : phone;
        return contact == null ? null : contact.number;
    }

    public String getAdditionalEmail() {
        return additionalEmail;
    }

    public void setAdditionalEmail(String additionalEmail) {
        this.additionalEmail = additionalEmail;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(String number, String extension, String typeCode) {
        phone = new Phone(number, extension, typeCode);
    }

    public Phone getMobilePhone() {
        return mobilePhone;
    }

    /**
     * An empty number removes the mobile phone.
     */
    public void setMobilePhone(String number) {
        mobilePhone = number == null || number.length() == 0 ? null : new Phone(number, null, "C");
    }

    public boolean hasMobilePhone() {
        return mobilePhone != null && mobilePhone.number != null && mobilePhone.number.length() > 0;
    }

    public void setAlertsEnabled(boolean alertsEnabled) {
        this.alertsEnabled = alertsEnabled;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Calendar getDateOfBirth() {
        return dateOfBirth;
    }

    public void setBirthDate(Calendar dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public TravelDocument getDocument() {
        return document;
    }

    public void setDocumentType(DocumentType type) {
        document.documentType = type;
    }

    public void setCitizenship(Country country) {
        document.citizenship = country;
    }

    public void setIssuingCountry(Country country) {
        document.countryOfIssue = country;
    }

    public void setIdNumber(String number) {
        document.number = number;
    }

    public void setIdExpiration(Calendar expiration) {
        document.expirationDate = expiration;
    }
}
