package com.valredor.rider;

/**
 * Checks the form of a rewards member number; its length is checked by the caller.
 */
public class MemberNumberValidator {
    /**
     * @param numeric true when the number may hold digits only; otherwise letters are allowed too
     * @return true when every character is allowed
     */
    public static boolean isValid(String number, boolean numeric) {
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!Character.isDigit(c) && (numeric || !Character.isLetter(c))) {
                return false;
            }
        }
        return true;
    }
}
