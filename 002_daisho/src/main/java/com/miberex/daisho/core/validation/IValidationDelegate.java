package com.miberex.daisho.core.validation;

/**
 *  Interface that must be implemented in order to validate objects.
 *
 */
public interface IValidationDelegate {
    
    /** Validates the value stored in the object
     *  @param objectId An optional identifier for the object to indicate which
     *         object is being validated in case of an error.
     *  @return A boolean value indicating whether the operation completed successfully.
     */
    boolean validate(String objectId);
}
