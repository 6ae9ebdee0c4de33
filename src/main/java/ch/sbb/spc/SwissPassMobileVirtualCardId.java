/*
 * Gson model holding one virtual card id under the JSON key virtualCardId; the no-argument
 * constructor lets Gson create it before filling the field.
 */
package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

final class SwissPassMobileVirtualCardId {

    @SerializedName("virtualCardId")
    private String virtualCardId;

    public SwissPassMobileVirtualCardId(String virtualCardId) {
        this.virtualCardId = virtualCardId;
    }

    public SwissPassMobileVirtualCardId() {
    }

    public String getId() {
        return virtualCardId;
    }

    public void setId(String virtualCardId) {
        this.virtualCardId = virtualCardId;
    }
}
