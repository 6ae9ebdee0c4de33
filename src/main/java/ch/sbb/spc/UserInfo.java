package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Detailed information about the user.
 */
public class UserInfo {

    /**
     * Dates are kept as raw strings and parsed on every getter call, so these patterns must match
     * both the server format and what the copy constructor writes back.
     */
    private static final String BIRTHDATE_FORMAT_STRING = "yyyy-MM-dd";
    private static final String LAST_DATA_UPDATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

    @SerializedName("givenname")
    private String firstName;
    @SerializedName("sn")
    private String lastName;
    @SerializedName("gender")
    private UserInfoGender gender;
    @SerializedName("contactEmail")
    private String contactEmail;
    @SerializedName("salutation")
    private String salutation;
    @SerializedName("birthdate")
    private String birthdate;
    @SerializedName("street")
    private String street;
    @SerializedName("postalCode")
    private String zipcode;
    @SerializedName("l")
    private String town;
    @SerializedName("c")
    private String country;
    @SerializedName("tkid")
    private String tkid;
    @SerializedName("SPIdPUID")
    private String spIdPUID;
    @SerializedName("displayLanguage")
    private String displayLanguage;
    @SerializedName("title")
    private String title;
    @SerializedName("careOf")
    private String careOf;
    @SerializedName("postbox")
    private String postbox;
    @SerializedName("ckmNumber")
    private String ckmNumber;
    @SerializedName("roles")
    private List<String> roles;
    @SerializedName("authenEmail")
    private String authenEmail;
    @SerializedName("username")
    private String userID;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("lastDataUpdate")
    private String lastDataUpdate;

    /**
     * Create new object from other UserInfo instance
     *
     * @param info other instance
     */
    UserInfo(final UserInfo info) {
        // SimpleDateFormat is not thread-safe, so new instances are created per call. Locale.US
        // keeps digits ASCII regardless of the device locale.
        final SimpleDateFormat sdfBirthdate = new SimpleDateFormat(BIRTHDATE_FORMAT_STRING, Locale.US);
        final SimpleDateFormat sdfLastDataUpdate = new SimpleDateFormat(LAST_DATA_UPDATE_FORMAT_STRING, Locale.US);
        // A null source leaves every field null.
        if (info != null) {
            this.firstName = info.getFirstName();
            this.lastName = info.getLastName();
            this.gender = info.getGender();
            this.contactEmail = info.getContactEmail();
            this.salutation = info.getSalutation();
            // The birthdate goes through a parse and format round trip. An unparsable value
            // becomes null, and a lenient value is normalised, e.g. "1980-02-30" becomes
            // "1980-03-01".
            this.birthdate = info.getBirthdate() != null ? sdfBirthdate.format(info.getBirthdate()) : null;
            this.street = info.getStreet();
            this.zipcode = info.getZipcode();
            this.town = info.getTown();
            this.country = info.getCountry();
            this.tkid = info.getTKID();
            this.spIdPUID = info.getSPIdPUID();
            this.displayLanguage = info.getDisplayLanguage();
            this.title = info.getTitle();
            this.careOf = info.getCareOf();
            this.postbox = info.getPostbox();
            this.ckmNumber = info.getCKMNumber();
            // The roles list is shared with the source object, not copied.
            this.roles = info.getRoles();
            this.authenEmail = info.getAuthenEmail();
            this.userID = info.getUserID();
            this.mobile = info.getMobile();
            this.lastDataUpdate = info.getLastDataUpdate() != null ? sdfLastDataUpdate.format(info.getLastDataUpdate()) : null;
        }
    }

    /**
     * @return firstname
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * @return lastname
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * @return {@link UserInfoGender}. Might be null in case "gender" was not sent.
     *         In case it could not be parsed to a {@link UserInfoGender}, will return {@link UserInfoGender#UNSPECIFIED}.
     */
    public UserInfoGender getGender() {
        return this.gender;
    }

    /**
     * @return contact e-mail address
     */
    public String getContactEmail() {
        return this.contactEmail;
    }

    /**
     * @return salutation
     */
    public String getSalutation() {
        return this.salutation;
    }

    /**
     * @return birthdate, or null if it is absent or not in format yyyy-MM-dd
     */
    public Date getBirthdate() {
        final SimpleDateFormat sdf = new SimpleDateFormat(BIRTHDATE_FORMAT_STRING, Locale.US);
        if (this.birthdate == null) {
            return null;
        }
        try {
            // The parser is lenient and ignores trailing text, so "1980-01-01T10:00" yields 1
            // January 1980. Parsing uses the device's default time zone.
            return sdf.parse(this.birthdate);
        } catch (final ParseException e) {
            return null;
        }
    }

    /**
     * @return street
     */
    public String getStreet() {
        return this.street;
    }

    /**
     * @return zipcode / postal code
     */
    public String getZipcode() {
        return this.zipcode;
    }

    /**
     * @return town / city
     */
    public String getTown() {
        return this.town;
    }

    /**
     * @return country
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * @return user's TKID
     */
    public String getTKID() {
        return this.tkid;
    }

    /**
     * @return user's SPIdPUID
     */
    public String getSPIdPUID() {
        return this.spIdPUID;
    }

    /**
     * @return user's display language
     */
    public String getDisplayLanguage() {
        return this.displayLanguage;
    }

    /**
     * @return user's title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return care of
     */
    public String getCareOf() {
        return this.careOf;
    }

    /**
     * @return postbox
     */
    public String getPostbox() {
        return this.postbox;
    }

    /**
     * @return CKM number
     */
    public String getCKMNumber() {
        return this.ckmNumber;
    }

    /**
     * @return user roles
     */
    public List<String> getRoles() {
        return this.roles;
    }

    /**
     * @return {@link String} representing the email address the user authenticated with
     */
    public String getAuthenEmail() {
        return this.authenEmail;
    }

    /**
     * @return current username/userID
     */
    public String getUserID() {
        return this.userID;
    }

    /**
     * @return current mobile
     */
    public String getMobile() {
        return this.mobile;
    }

    /**
     * @return the date when the user data was last updated
     */
    public Date getLastDataUpdate() {
        final SimpleDateFormat sdf = new SimpleDateFormat(LAST_DATA_UPDATE_FORMAT_STRING, Locale.US);
        if (this.lastDataUpdate == null) {
            return null;
        }
        try {
            // A value without a time part, such as "2020-01-01", fails to parse and yields null.
            return sdf.parse(this.lastDataUpdate);
        } catch (final ParseException e) {
            return null;
        }
    }

}
