/*
 * Holds one carrier id, mapped by Gson to the JSON key carrierId; it can be built empty and filled
 * through setId.
 */
package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

final class SwissPassMobileCarrierId {

    @SerializedName("carrierId")
    private String carrierId;

    public SwissPassMobileCarrierId() {
    }

    public SwissPassMobileCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getId() {
        return carrierId;
    }

    public void setId(String carrierId) {
        this.carrierId = carrierId;
    }
}
