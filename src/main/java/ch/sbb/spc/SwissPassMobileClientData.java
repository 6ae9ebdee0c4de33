/*
 * Gson fills the private fields by reflection from the JSON keys named in @SerializedName, and the
 * getters only read them back, so any key missing from the JSON leaves its field null.
 */
package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the security element's "customer": the card holder's data shown beside the QR code.
 */
class SwissPassMobileClientData {

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    /**
     * The birthday stays the JSON text; no date parsing or format check happens here.
     */
    @SerializedName("birthday")
    private String birthday;

    @SerializedName("gender")
    private String gender;

    /**
     * Card and customer numbers are kept as strings, so leading zeros survive.
     */
    @SerializedName("baseCardNumber")
    private String baseCardNumber;

    @SerializedName("customerNumber")
    private String customerNumber;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getBaseCardNumber() {
        return baseCardNumber;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }
}
