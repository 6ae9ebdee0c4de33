package ch.sbb.spc;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the security element's "photo": the photo id, sent back as photoId on the next
 * download, and the Base64 image data.
 */
class SwissPassMobileClientImage {

    @SerializedName("photoId")
    private String photoId;

    @SerializedName("photoData")
    private String photoData;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoData() {
        return photoData;
    }

    public void setPhotoData(String photoData) {
        this.photoData = photoData;
    }
}
