/*
 * Public entry point that holds one static instance and passes each request on to TaskManager.
 * initialize must be called first: it builds the instance, and the constructor checks its
 * arguments and runs TaskManager.init. getInstance throws until then. Each request method rejects
 * a null listener, and for some methods other arguments, before delegating to the matching static
 * TaskManager call, whose result reaches the caller through the listener.
 */
package ch.sbb.spc;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.internal.$Gson$Preconditions;

public class OAuthClient implements Client {
    /**
     * Replaced on each initialize call, which also runs TaskManager.init again.
     */
    private static OAuthClient oAuthClient;

    private OAuthClient(@NonNull Context context, @NonNull Settings settings) {
        // checkNotNull throws NullPointerException, so a null argument stops the constructor
        // before TaskManager.init runs.
        $Gson$Preconditions.checkNotNull(context);
        $Gson$Preconditions.checkNotNull(settings);
        TaskManager.init(context, settings);
    }

    public synchronized static void initialize(@NonNull Context context,
                                               @NonNull Settings settings) {
        oAuthClient = new OAuthClient(context, settings);
    }

    /**
     * Throws IllegalStateException until initialize has been called at least once.
     */
    public static Client getInstance() {
        if (oAuthClient == null) {
            throw new IllegalStateException(
                    "Must Initialize OAuthClien before using getInstance()");
        }
        return oAuthClient;
    }

    @Override
    public void requestLogin(@NonNull Scope scope, @NonNull RequestListener<TokenResponse> listener) {
        $Gson$Preconditions.checkNotNull(scope);
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.login(scope, listener);
    }

    @Override
    public void requestToken(boolean forceRefresh, @NonNull RequestListener<TokenResponse> listener) {
        // forceRefresh is passed through as given; only the listener is checked.
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.getToken(forceRefresh, listener);
    }

    @Override
    public void requestUserInfo(@NonNull RequestListener<UserInfoResponse> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.getUserInfo(listener);
    }

    @Override
    public void requestAuthentication(final ReauthenticationMethod reauthenticationMethod,
                                      final String screenLockInfoText,
                                      @NonNull RequestListener<Response> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.reauthenticate(reauthenticationMethod, screenLockInfoText, listener);
    }

    @Override
    public void requestLogout(@NonNull RequestListener<Response> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.logout(listener);
    }

    @Override
    public boolean isKeyStoreAvailable() {
        return TaskManager.isKeyStoreAvailable();
    }

    @Override
    public void openSwissPass(Page page, @NonNull RequestListener<Response> listener) {
        $Gson$Preconditions.checkNotNull(page);
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.openSwisspassPage(page, listener);
    }

    @Override
    public void requestRegistration(@NonNull RequestListener<Response> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.register(listener);
    }

    @Override
    public void requestSwissPassMobileActivation(RequestListener<Response> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.activateSwissPassMobile(listener);
    }

    @Override
    public void requestSwissPassMobileDeactivation(RequestListener<Response> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.deactivateSwissPassMobile(listener);
    }

    @Override
    public void requestSwissPassMobileAccountStatus(RequestListener<SwissPassMobileAccountStatusResponse> listener) {
        $Gson$Preconditions.checkNotNull(listener);
        TaskManager.requestSwissPassMobileAccountStatus(listener);
    }

    @Override
    public boolean isSwissPassMobileAvailable() {
        return TaskManager.isSwissPassMobileAvailable();
    }
}
