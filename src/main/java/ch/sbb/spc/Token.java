package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the OAuth token answer of the token and refresh endpoints, also kept as metadata
 * JSON by TokenStore. The timestamp is the time of receipt: a new instance, as Gson makes one for
 * each answer, starts at now, and the expiry counts expires_in from there.
 */
class Token {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private Long expiresInSeconds;

    @SerializedName("scope")
    private String scope;

    @SerializedName("timestamp_millis")
    private Long timestampMillis = System.currentTimeMillis();

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Long getExpiresInSeconds() {
        return expiresInSeconds;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Long getTimestampMillis() {
        return timestampMillis;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    /**
     * Everything but the access and refresh token, which TokenStore keeps apart.
     */
    Token copyOnlyMetadata() {
        Token metadata = new Token();
        metadata.expiresInSeconds = expiresInSeconds;
        metadata.scope = scope;
        metadata.timestampMillis = timestampMillis;
        return metadata;
    }
}
