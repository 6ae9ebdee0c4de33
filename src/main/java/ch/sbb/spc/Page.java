/*
 * Pages that openSwissPass can show, carried in a Request.
 */
package ch.sbb.spc;

public enum Page {
    ACCOUNT_MANAGEMENT,

    TOKEN_MANAGEMENT,

    LOGIN_DATA_MANAGEMENT,

    LINK_CARD_MANAGEMENT,

    INFO_SWISSPASS,

    INFO_ABOS,

    CONTACT_FORM
}
