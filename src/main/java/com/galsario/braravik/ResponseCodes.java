/*
 * Lists the service's five-digit result codes as int constants and turns any code into a message.
 * getMessage first matches the named codes in a switch and returns fixed text. Any other code
 * falls back to a group chosen from its first and third digits: both 2 gives a success text, both
 * 3 a forwarding text, both 4 a client-failure text, and anything else "Unknown". The PATTERN_
 * strings spell out those three digit shapes as text.
 */
package com.galsario.braravik;

/**
 * The http response code for Braravik service.
 */
public class ResponseCodes {
    /**
     * Codes are five-digit ints; getMessage reads the first digit as code / 10000 and the third as
     * code % 1000 / 100, so 40422 gives 4 and 4.
     */
    public static final int UNPROCESSABLE_ENTITY= 40422;
    /**
     * 50503 and the 84xxx and 85030 codes start with 5 or 8, so each has its own case in
     * getMessage, since the digit fallback would report "Unknown" for them.
     */
    public static final int EXTERNAL_RESOURCE_UNAVAILABLE= 50503;
    public static final int EVENT_ENDED = 84034;
    public static final int EVENT_NOT_FOUND = 84044;
    public static final int USER_NOT_FOUND = 84041;
    public static final int DEVICE_NOT_FOUND_OR_INVALID = 84042;
    public static final int LICENSE_EXPIRED = 84025;
    public static final int CODE_NOT_FOUND = 84045;
    public static final int CODE_EXPIRED = 84035;
    public static final int CODE_USED = 84165;
    public static final int USER_EXCEED_MAX_CODES = 84161;
    public static final int DEVICE_EXCEED_MAX_CODES = 84162;
    public static final int MUST_BE_DIFFERENT_USERS = 84098;
    public static final int MUST_BE_SAME_USER = 84168;
    public static final int CREATOR_NOT_FOUND = 84048;
    public static final int PRODUCT_NOT_FOUND = 84036;
    public static final int NOT_DEVICE_OWNER = 84091;
    public static final int CODE_NOT_FOR_DEVICE = 84092;
    public static final int SYSTEM_UNAVAILABLE = 85030;
    /**
     * Text form of the group getMessage tests: first and third digits 2, the x places free;
     * PATTERN_3XX and PATTERN_4XX follow the same shape.
     */
    public static final String PATTERN_2XX = "2x2xx";
    /**
     * Has its own text in getMessage, so 20200 does not return the generic "Successful Responses"
     * that, for instance, 20201 would.
     */
    public static final int SUCCESS = 20200; // Successfully processed. The standard response for successfull requests
    public static final String PATTERN_3XX = "3x3xx";
    /**
     * 31301 has a case; another code such as 31302 falls back to "Forwarding Responses" because
     * its first and third digits are both 3.
     */
    public static final int EXTERNAL_AUTH_RESERVED = 31301; // Reserved for external authentication
    public static final String PATTERN_4XX = "4x4xx";
    /**
     * No case in getMessage: 42416 has first digit 4 and 416 / 100 = 4, so it returns "Client
     * Failure Responses".
     */
    public static final int CODE_42416 = 42416;
    public static final int UNAUTHORIZED_WRONG_PASSWORD = 41401;
    public static final int ACCOUNT_FORBIDDEN = 41403;
    public static final int ACCOUNT_NOT_FOUND = 41404;
    public static final int TWO_STEP_VERIFICATION = 41405;
    public static final int TOKEN_INVALID = 41406; // Token Invalid
    /**
     * Also left to the fallback: 41407 gives 4 and 4, so "Client Failure Responses".
     */
    public static final int CODE_41407 = 41407;
    public static final int ACCOUNT_CONFLICT = 41409;
    public static final int CONDITIONS_NOT_SATISFIED = 41416;


    /**
     * 40401 likewise has no case and maps to "Client Failure Responses".
     */
    public static final int CODE_40401 = 40401;

    public static final int PAYMENT_REQUIRED = 40402;
    public static final int FEATURE_DISABLED = 40403;
    public static final int ITEM_NOT_FOUND = 40404; // The item is not found.
    public static final int INVALID_OR_NOT_ACCESSIBLE = 40416;
    public static final int EXPECTATION_FAILED = 40417;
    public static final int CONDITION_CONFLICT = 40409;


    public static final int DEVICE_NOT_FOUND = 42404;


    /**
     * 43416, 43404 and 43409 all fall through the switch and are reported as "Client Failure
     * Responses".
     */
    public static final int CODE_43416 = 43416;

    public static final int CODE_43404 = 43404;
    public static final int CODE_43409 = 43409;


    /**
     * Never returns null: a listed code gives its fixed text, and any other code gets one of four
     * generic strings.
     */
    public static
    String getMessage(int code) {
        // Case labels must be distinct constants for this switch to compile, so no two listed
        // codes share a value.
        switch (code) {
            case SUCCESS:
                return "Successfully processed. The standard response for successfull requests";
            case EXTERNAL_AUTH_RESERVED:
                return "Reserved for external authentication";
            case CONDITION_CONFLICT:
                return "Condition Conflict";
            case UNAUTHORIZED_WRONG_PASSWORD:
                return "Unauthorized. User authentication failed because of using a wrong password";
            case TWO_STEP_VERIFICATION:
                return "AAccount need to proceed a 2 Step verification";
            case TOKEN_INVALID:
                return "Token Invalid";
            case EXTERNAL_RESOURCE_UNAVAILABLE:
                return "External Resource Unavailable";
            case CONDITIONS_NOT_SATISFIED:
                return "Conditions Not Satisfied";
            case ACCOUNT_CONFLICT:
                return "Account Conflict";
            case ACCOUNT_FORBIDDEN:
                return "Account forbidden. This account is disabled";
            case ACCOUNT_NOT_FOUND:
                return "Account Not Found. This account isn't in existence";
            case SYSTEM_UNAVAILABLE:
                return "System Unavailable or Unknown Error";
            case EVENT_ENDED:
                return "Event Ended";
            case EXPECTATION_FAILED:
                return "Expectation Failed. The user-agent isn't support by the backend";
            case UNPROCESSABLE_ENTITY:
                return "Unprocessable Entity. (Some entities are missing or wrong)";
            case INVALID_OR_NOT_ACCESSIBLE:
                return "Invalid or not accessible";
            case LICENSE_EXPIRED:
                return "License Expired";
            case ITEM_NOT_FOUND:
                return "Item Not Found";
            case DEVICE_NOT_FOUND:
                return "Device Not Found";
            case USER_NOT_FOUND:
                return "User Not Found or Invalid";
            case DEVICE_NOT_FOUND_OR_INVALID:
                return "Device Not Found or Invalid";
            case CODE_NOT_FOUND:
                return "Code Not Found or Invalid";
            case CODE_EXPIRED:
                return "Code Expired";
            case USER_EXCEED_MAX_CODES:
                return "User Exceed the Max Number of Codes";
            case DEVICE_EXCEED_MAX_CODES:
                return "Device Exceed the Max Number of Codes";
            case FEATURE_DISABLED:
                return "Item or Feature Disabled";
            case MUST_BE_DIFFERENT_USERS:
                return "Must be Different Users";
            case MUST_BE_SAME_USER:
                return "Must be the Same User";
            case EVENT_NOT_FOUND:
                return "Event Not Found or Invalid";
            case CODE_USED:
                return "Code Used";
            case PAYMENT_REQUIRED:
                return "Payment required or not allowed to use this product";
            case CREATOR_NOT_FOUND:
                return "Creator Not Found or Invalid";
            case PRODUCT_NOT_FOUND:
                return "Product Not Found or Invalid";
            case NOT_DEVICE_OWNER:
                return "Not Device Owner";
            case CODE_NOT_FOR_DEVICE:
                return "Code Not for the Device";
        }
        // For example, 43416 gives firstDigit = 4 and thirdDigit = 416 / 100 = 4.
        int firstDigit = code / 10000;
        int thirdDigit = code % 1000 / 100;
        // Both digits must agree: 24301 gives 2 and 3 and ends as "Unknown", as do negative codes,
        // whose quotients are zero or below.
        if (firstDigit == 2 && thirdDigit == 2) {
            return "Successful Responses";
        } else if (firstDigit == 3 && thirdDigit == 3) {
            return "Forwarding Responses";
        } else if (firstDigit == 4 && thirdDigit == 4) {
            return "Client Failure Responses";
        } else {
            // Also reached for codes that aren't five digits, such as 404, whose first digit is 0.
            return "Unknown";
        }
    }
}
