package ch.sbb.spc;

/**
 * Lets OAuthManager tell the activity that handled a custom tab redirect that the request is done,
 * or that no request with the redirect's id is pending.
 */
interface CustomTabListener {
    void onResponseProcessed();

    void onRequestNotFound(String requestId);
}
