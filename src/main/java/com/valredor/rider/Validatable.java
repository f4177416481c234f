package com.valredor.rider;

import com.valredor.rider.exception.ValidationException;

/**
 * A form part that checks its own input; BaseActivity.validateAll shows the first failure.
 */
public interface Validatable {
    /**
     * @throws ValidationException naming the first invalid entry
     */
    void validate() throws ValidationException;
}
