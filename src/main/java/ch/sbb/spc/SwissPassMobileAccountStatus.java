package ch.sbb.spc;

/**
 * The status carried by SwissPassMobileAccountStatusResponse, which stays null when the response
 * holds an error.
 */
public enum SwissPassMobileAccountStatus {
    ACTIVATION_POSSIBLE,              //User can activate
    ACTIVATION_LIMIT_REACHED,         //User can not activate since the activation limit is reached
    ACCOUNT_BLOCKED,
    NO_SWISSPASSCARD,                 //User has no SwissPass card linked
    TOO_MANY_ACTIVATION
}
