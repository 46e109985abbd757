/*
 * Defines string codes for activation errors and turns a code into a localized message through
 * Messages. Most codes are resource bundle keys. getMessage drops everything from the first
 * semicolon onward, so a code may carry trailing text: "failed.login;details" looks up
 * "failed.login". A null code, or one the bundle does not contain, yields the message for
 * UNKNOWN_ERROR.
 */
package com.miberex.daisho.core.activation.common;

public class ErrorCode {

    private static final String SEMI_COLON = ";";
    //general errors
    public static final String UNKNOWN_ERROR = "ErrorCode_27";

    public static final String ARGUMENT_NULL_USERNAME  = "argument.null.username";
    public static final String ARGUMENT_NULL_PASSWORD  = "argument.null.password";
    public static final String ARGUMENT_WRONG_USERNAME = "argument.wrong.username";
    public static final String ARGUMENT_WRONG_PASSWORD = "argument.wrong.password";
    public static final String ARGUMENT_NULL_OTP = "argument.null.otp";
    public static final String ARGUMENT_WRONG_OTP = "argument.wrong.otp";
    public static final String ARGUMENT_NULL_LICENSEKEY = "argument.null.licensekey";
    public static final String ARGUMENT_WRONG_LICENSEKEY = "argument.wrong.licensekey";
    public static final String ARGUMENT_NULL_NODEID = "argument.null.nodeid";
    public static final String ARGUMENT_NULL_CERTIFICATE = "argument.null.certificate";
    public static final String ARGUMENT_WRONG_CERTIFICATE = "argument.wrong.certificate";
    public static final String ARGUMENT_NULL_EMAIL = "argument.null.email";
    public static final String ARGUMENT_NULL_PEERGROUPCERTIFICATE = "argument.null.peergroupcertificate";
    public static final String ARGUMENT_NULL_SESSIONID = "argument.null.sessionid";
    public static final String ARGUMENT_INVALID_EXPIRYTIME = "argument.invalid.expirytime";
    public static final String FAILED_SIGNING = "failed.signing";

    public static final String STATE_INVALID_NOTLICENSED = "state.invalid.notlicensed";
    public static final String STATE_INVALID_NODES = "state.invalid.nodes";
    public static final String STATE_INVALID_LOGIN = "state.invalid.login";
    public static final String STATE_INVALID_OTP = "state.invalid.otp";
    public static final String REQUEST_FILE_UNREADABLE = "request.file.unreadable";
    public static final String RESPONSE_WRITE_FAILED = "response.write.failed";

    public static final String FAILED_LICENSING = "failed.licensing";
    public static final String FAILED_REQUEST_ID = "failed.request.id";
    public static final String FAILED_REQUEST_OTP = "failed.request.otp";
    public static final String FAILED_LOGIN = "failed.login";
    public static final String FAILED_ACCOUNT_CREATION = "failed.account.creation";
    public static final String DUPLICATE_USERNAME = "duplicate.username";
    public static final String DUPLICATE_NODEID = "duplicate.nodeid";

    public static final String REQUEST_FILE_CORRUPT = "request.file.corrupt";



    public static String getMessage(String code) {
        // Example: for "state.invalid.otp;3" indexOf returns 17, and substring(0, 17) gives
        // "state.invalid.otp".
        if (code != null && code.contains(SEMI_COLON)) {
            int index = code.indexOf(SEMI_COLON);
            code = code.substring(0, index);
        }

        // Checking keyExists first keeps unknown codes from coming back as the "!key!" marker that
        // getString produces, so callers get a readable message.
        if( code == null || !Messages.keyExists(code))
            return Messages.getString(UNKNOWN_ERROR);

        return Messages.getString(code);
    }
}
