/*
 * Wraps a profile answer, building an Account from its "account" object.
 */
package com.valredor.rider.model;

/**
 * MyProfile answer: {"account" {Account}}.
 */
public class ProfileResponse {
    public Account account;

    public ProfileResponse(JsonPayload json) {
        account = new Account(json.getJsonObject("account"));
    }
}
