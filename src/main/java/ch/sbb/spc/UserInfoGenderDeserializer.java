/*
 * Turns a JSON value into a UserInfoGender for Gson: the trimmed, upper-cased string must match a
 * constant name, and an empty or unmatched value yields UNSPECIFIED instead of an exception, so a
 * bad gender does not fail parsing of the whole user info.
 */
package ch.sbb.spc;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson-Deserializer that converts a given JsonElement to a {@link UserInfoGender}
 */
class UserInfoGenderDeserializer implements JsonDeserializer<UserInfoGender> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserInfoGenderDeserializer.class);

    @Override
    public UserInfoGender deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context) {
        try {
            if (!StringUtils.isEmpty(element.getAsString())) {
                // Locale.ROOT keeps upper-casing independent of the device locale; for example "
                // abc " is looked up as "ABC".
                return UserInfoGender.valueOf(element.getAsString().trim().toUpperCase(Locale.ROOT));
            }
            // empty gender value falls through to UNSPECIFIED
        } catch (final IllegalArgumentException e) {
            // Thrown by valueOf when no constant has that name.
            LOGGER.error("UserInfoGender conversion failed: ", e);
            return UserInfoGender.UNSPECIFIED;
        } catch (final JsonParseException e) {
            LOGGER.error("UserInfoGender conversion failed: ", e);
            return UserInfoGender.UNSPECIFIED;
        }
        return UserInfoGender.UNSPECIFIED;
    }
}
