package ch.sbb.spc;

/**
 * Gender of the user as sent in the userinfo "gender" claim, matched after trimming and upper-casing
 * (see UserInfoGenderDeserializer). Any other or an empty value is UNSPECIFIED.
 */
public enum UserInfoGender {
    MALE,
    FEMALE,
    UNSPECIFIED
}
