/*
 * Static entry point that holds the Settings and turns each public operation into a chain of
 * asynchronous requests. init stores the Settings in a static field and sets up OAuthManager,
 * SwissPassMobileManager and the job library; every later request reads that field, so init must
 * run first. Most operations first queue a TOKEN request with OAuthManager and then, in the token
 * callback, queue the real request or call SwissPassMobileManager with the access token; a token
 * error goes straight to the caller's listener in that listener's response type. login and logout
 * deactivate SwissPass Mobile first when it is available, and activation ends by starting the
 * daily update job.
 */
package ch.sbb.spc;

import android.content.Context;
import android.os.Build;

import com.evernote.android.job.JobManager;

final class TaskManager {

    /**
     * Null until init runs, so any request built before then carries null settings.
     */
    private static Settings settings;

    private TaskManager() {
    }

    /**
     * Synchronized, so two init calls cannot interleave. A second call replaces the settings and
     * initializes the managers again. The parameter must not be null, because getClientId is
     * called on it.
     */
    public static synchronized void init(final Context ctx, final Settings parameter) {
        settings = parameter;
        OAuthManager.getInstance().init(ctx, settings.getClientId());
        SwissPassMobileManager.getInstance().init(ctx, settings);
        // Creates the job library's JobManager, which the daily and update-now jobs need before
        // they can be scheduled.
        JobManager.create(ctx.getApplicationContext());
    }

    /**
     * Reports whether init has stored settings; SwissPassMobileUpdater uses it to initialize only
     * once per process.
     */
    public static boolean isInitialized() {
        return settings != null;
    }

    public static Settings getSettings() {
        return settings;
    }

    /**
     * Fetches a token with forceRefresh true, then queues a SWISSPASS_PAGE request for the page
     * and forwards the page result unchanged. On a token error the caller gets a new Response with
     * the token's error code, and the token's developer error message becomes its message; other
     * fields of the token response are dropped.
     */
    public static void openSwisspassPage(final Page page, final RequestListener<Response> listener) {

        RequestListener swisspassPageRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                listener.onResult(response);
            }
        };

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    OAuthManager.getInstance().addRequest(new Request(Request.RequestType.SWISSPASS_PAGE, settings, swisspassPageRequestListener, page), true);
                } else {
                    listener.onResult(new Response(response.getErrorCode(), response.getDeveloperErrorMessage()));
                }
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);
    }

    /**
     * Uses the same token-then-request chain as openSwisspassPage, passing the reauthentication
     * method and screen lock text to a REAUTHENTICATE request.
     */
    public static void reauthenticate(final ch.sbb.spc.ReauthenticationMethod reauthenticationMethod, final String screenLockInfoText, final RequestListener<Response> listener) {
        RequestListener reauthenticateRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                listener.onResult(response);
            }
        };

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    OAuthManager.getInstance().addRequest(new Request(Request.RequestType.REAUTHENTICATE, settings, reauthenticateRequestListener, reauthenticationMethod, screenLockInfoText), true);
                } else {
                    listener.onResult(new Response(response.getErrorCode(), response.getDeveloperErrorMessage()));
                }
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);
    }

    /**
     * Requests a token first, then a USERINFO request. A token error becomes a UserInfoResponse
     * with the same code and developer message, so the listener receives its own type on both
     * paths.
     */
    public static void getUserInfo(final RequestListener<UserInfoResponse> listener) {
        RequestListener userinfoRequestListener = new RequestListener<UserInfoResponse>() {
            @Override
            public void onResult(UserInfoResponse response) {
                listener.onResult(response);
            }
        };

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    OAuthManager.getInstance().addRequest(new Request(Request.RequestType.USERINFO, settings, userinfoRequestListener, false), true);
                } else {
                    UserInfoResponse errorResponse = new UserInfoResponse(response.getErrorCode(), response.getDeveloperErrorMessage());
                    listener.onResult(errorResponse);
                }
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);
    }

    /**
     * Queues a REGISTER request directly, with no token fetched beforehand, and forwards its
     * result.
     */
    public static void register(final RequestListener<Response> listener) {
        RequestListener registerRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                listener.onResult(response);
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.REGISTER, settings, registerRequestListener), true);
    }

    public static boolean isKeyStoreAvailable() {
        return OAuthManager.getInstance().isKeyStoreAvailable();
    }

    /**
     * If SwissPass Mobile is available, it is deactivated first, and LOGOUT is queued from the
     * deactivation callback whatever that result is, so a failed deactivation still logs out. The
     * caller sees only the logout result. Otherwise LOGOUT is queued at once.
     */
    public static void logout(final RequestListener<Response> listener) {

        RequestListener logoutRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                listener.onResult(response);
            }
        };

        RequestListener deactivateListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                OAuthManager.getInstance().addRequest(new Request(Request.RequestType.LOGOUT, settings, logoutRequestListener), true);
            }
        };

        if (SwissPassMobileManager.getInstance().isSwissPassMobileAvailable()) {
            deactivateSwissPassMobile(deactivateListener);
        } else {
            OAuthManager.getInstance().addRequest(new Request(Request.RequestType.LOGOUT, settings, logoutRequestListener), true);
        }
    }

    /**
     * Passes forceRefresh through to the TOKEN request; the other public operations here use a
     * fixed value.
     */
    public static void getToken(final boolean forceRefresh, final RequestListener<TokenResponse> listener) {
        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                listener.onResult(response);
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, forceRefresh), true);
    }

    /**
     * Like logout, it deactivates an available SwissPass Mobile first and ignores the deactivation
     * result before queuing LOGIN with the scope.
     */
    public static void login(final  Scope scope, final RequestListener<TokenResponse> listener) {

        RequestListener loginRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                // Any other code, whether success or error, goes to the caller; the retry repeats
                // as long as LOGIN keeps returning the internal registration code.
                if (response.getErrorCode() == RequestListenerInternal.SPC_ERROR_INTERNAL_REGISTRATION_IN_LOGIN_REQUEST) {
                    // retry the login, SwissPassMobile gets deactivated first if it is still available
                    login(scope, listener);
                } else {
                    listener.onResult(response);
                }
            }
        };

        RequestListener deactivateListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                OAuthManager.getInstance().addRequest(new Request(Request.RequestType.LOGIN, settings, loginRequestListener, scope), true);
            }
        };

        if (SwissPassMobileManager.getInstance().isSwissPassMobileAvailable()) {
            deactivateSwissPassMobile(deactivateListener);
        } else {
            OAuthManager.getInstance().addRequest(new Request(Request.RequestType.LOGIN, settings, loginRequestListener, scope), true);
        }
    }

    /**
     * Refreshes the stored security element: it fetches a token with forceRefresh false, then
     * calls updateSecurityElement with the access token. A token error reaches the listener as a
     * Response copied from the TokenResponse.
     */
    private static void getSwissPassMobile(final RequestListener<Response> listener) {

        RequestListener securityElementUpdateListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                listener.onResult(response);
            }
        };

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    SwissPassMobileManager.getInstance().updateSecurityElement(settings, response.getAccessToken(), securityElementUpdateListener);
                } else {
                    listener.onResult(new Response(response));
                }
            }
        };

        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, false), true);
    }

    /**
     * The steps run in the reverse order of their declaration: AGB check, token, activate,
     * getSwissPassMobile, then the daily update. Any error ends the chain and reaches the caller;
     * for example, an error from showAGBIfNeeded is passed on and no token is requested.
     */
    public static void activateSwissPassMobile(final RequestListener<Response> listener) {
        // Below API 18 the listener is called synchronously with SPC_ERROR_MIN_API_LEVEL_18 and
        // nothing else runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listener.onResult(new Response(RequestListener.SPC_ERROR_MIN_API_LEVEL_18, "Android device API level must be at least 18"));
            return;
        }

        RequestListener securityElementUpdateListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    // The daily job is scheduled only after a successful security element fetch,
                    // so a failed activation leaves no background updates.
                    SwissPassMobileManager.getInstance().startDailyUpdate(settings);
                }
                listener.onResult(response);
            }
        };

        RequestListener registerRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    getSwissPassMobile(securityElementUpdateListener);
                } else {
                    listener.onResult(new Response(response));
                }
            }
        };

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    SwissPassMobileManager.getInstance().activate(settings, response.getAccessToken(), registerRequestListener);
                } else {
                    listener.onResult(new Response(response));
                }
            }
        };

        RequestListener agbRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);
                } else {
                    listener.onResult(new Response(response));
                }
            }
        };

        SwissPassMobileManager.getInstance().showAGBIfNeeded(agbRequestListener, settings.getSwissPassMobileAgbUrl());
    }

    /**
     * Stops the daily update before requesting the token, so the background job is cancelled even
     * if deactivation then fails. The token is fetched with forceRefresh true, and the listener
     * receives a Response copied from the deactivation result.
     */
    public static void deactivateSwissPassMobile(final RequestListener<Response> listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listener.onResult(new Response(RequestListener.SPC_ERROR_MIN_API_LEVEL_18, "Android device API level must be at least 18"));
            return;
        }

        SwissPassMobileManager.getInstance().stopDailyUpdate();

        RequestListener deactivateRequestListener = new RequestListener<Response>() {
            @Override
            public void onResult(Response response) {
                listener.onResult(new Response(response));
            }
        };

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    SwissPassMobileManager.getInstance().deactivate(settings, response.getAccessToken(), true, deactivateRequestListener);
                } else {
                    // deactivate without an access token if none could be obtained
                    SwissPassMobileManager.getInstance().deactivate(settings, "", true, deactivateRequestListener);
                }
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);
    }

    /**
     * The caller's listener receives the account status directly from SwissPassMobileManager.
     * Below API 18, or on a token error, it instead gets a SwissPassMobileAccountStatusResponse
     * built from the error.
     */
    public static void requestSwissPassMobileAccountStatus(final RequestListener<SwissPassMobileAccountStatusResponse> listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listener.onResult(new SwissPassMobileAccountStatusResponse(RequestListener.SPC_ERROR_MIN_API_LEVEL_18, "Android device API level must be at least 18", ""));
            return;
        }

        RequestListener tokenRequestListener = new RequestListener<TokenResponse>() {
            @Override
            public void onResult(TokenResponse response) {
                if (response.getErrorCode() == RequestListener.SPC_ERROR_NO_ERROR) {
                    SwissPassMobileManager.getInstance().checkSwissPassMobileAccountStatus(settings, response.getAccessToken(), null, listener);
                } else {
                    listener.onResult(new SwissPassMobileAccountStatusResponse(response));
                }
            }
        };
        OAuthManager.getInstance().addRequest(new Request(Request.RequestType.TOKEN, settings, tokenRequestListener, true), true);
    }

    public static boolean isSwissPassMobileAvailable() {
        return SwissPassMobileManager.getInstance().isSwissPassMobileAvailable();
    }
}
