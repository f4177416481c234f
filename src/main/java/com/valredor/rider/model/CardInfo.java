package com.valredor.rider.model;

import com.valredor.rider.Valredor;
import com.valredor.rider.db.CardType;

import java.io.Serializable;

/**
 * Payment card on a reservation: {"cardType" (card type code), "name", "cardNumber" (masked but
 * for the last four digits), "expirationDate" ("MMyy"), "billingAddress" {Address}}.
 */
public class CardInfo implements Serializable {
    public CardType cardType;
    /** name on the card */
    public String name;
    public String cardNumber;
    public String expirationDate;
    /** entered for a payment, never received */
    public String securityCode;
    public Address billingAddress;

    public CardInfo(JsonPayload json) {
        String code = json.getString("cardType");
        cardType = code == null ? null : (CardType) Valredor.getCreditCardTable().find(code);
        name = json.getString("name");
        cardNumber = json.getString("cardNumber");
        expirationDate = json.getString("expirationDate");
        JsonPayload address = json.getJsonObject("billingAddress");
        billingAddress = address == null ? null : new Address(address);
    }

    public String getName() {
        return name;
    }

    /**
     * e.g. "Visa ending in 1111".
     */
    public String getCardLabel() {
        return (cardType == null ? "Card" : cardType.getName()) + " ending in " + lastDigits();
    }

    /**
     * e.g. "************1111".
     */
    public String getMaskedNumber() {
        String last = lastDigits();
        StringBuilder sb = new StringBuilder();
        for (int i = cardNumber == null ? 0 : cardNumber.length() - last.length(); i > 0; i--) {
            sb.append('*');
        }
        return sb.append(last).toString();
    }

    private String lastDigits() {
        return cardNumber == null ? "" : cardNumber.substring(Math.max(0, cardNumber.length() - 4));
    }
}
