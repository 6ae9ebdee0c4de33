/*
 * Display callbacks for a SwissPass Mobile card: QR code, customer image, customer data or error
 * state.
 */
package ch.sbb.spc;

import android.graphics.Bitmap;

interface SwissPassMobileView {
    void showQRCode(Bitmap qrcode);

    void showCustomerImage(Bitmap customerImage);

    void showCustomerData(SwissPassMobileSecurityElement securityElement);

    void showError(boolean expired, boolean invalid);
}
