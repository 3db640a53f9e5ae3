/*
 * Logs a user in with a name and password, logs in again from stored credentials, and loads the
 * company logo. On a success code, login stores the password through a credentials manager chosen
 * by Android version. It then saves the username, the Set-Cookie value and the user details
 * through ModelHelper before calling onLoginSuccess. A wrong-credentials reply also reports the
 * remaining attempts when it contains a user object. Auto-login reads the saved name and password
 * back and calls login, so both paths share the same response handling.
 */
package com.valbetec.dms.model;

import android.os.Build;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.LoginListener;
import com.valbetec.dms.model.abstracts.AbstractCredentialsManager;
import com.valbetec.dms.model.core.AesCredentialsManager;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.RsaCredentialsManager;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.LoginModel;
import com.valbetec.dms.model.retrofits.LoginRetrofit;
import com.valbetec.dms.pojos.LoginResponse;
import com.valbetec.dms.pojos.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginModelImpl implements LoginModel {
    @Override
    public void login(final String userName, final String password, final LoginListener loginListener) {
        if(!ModelHelper.getInstance().isNetworkConnected()) {
            loginListener.onLoginFailed("No Internet!");
            return;
        }
        ValbeTecRetrofit.getSdApiService(LoginRetrofit.class, false, true)
                .loginUserWithCredentials(userName, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse result = response.body();
                if(result != null) {
                    // Three outcomes: success, wrong credentials and everything else; only success
                    // writes anything to storage.
                    switch (result.getHeader().getCode()) {
                        case SDResponseCodes.SD_SUCCESS:
                            AbstractCredentialsManager manager;
                            // API 23 (M) and later use the AES manager, and older devices the RSA
                            // one; autoLoginWIthSavedCredentials makes the same choice, so it
                            // reads from the manager that stored the password.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                manager = AesCredentialsManager.getInstance(ValbeTec.getValbeTecContext());
                            } else {
                                manager = RsaCredentialsManager.getInstance(ValbeTec.getValbeTecContext());
                            }
                            // The password given to this call is stored, so a later auto-login
                            // replays exactly what just succeeded.
                            manager.securePassword(password); // saving password
                            ModelHelper.getInstance().saveUsernameToPrefs(userName); // saving username to shared prefs
                            // OkHttp's Headers.get returns only the last Set-Cookie value, or null
                            // if there is none, and that whole header string is stored as the
                            // session.
                            String sessionCookie = response.headers().get("Set-Cookie");
                            // saving session cookie to shared prefs
                            ModelHelper.getInstance().saveSessionIdToPrefs(sessionCookie);

                            final User user = result.getUser();
                            // The user details are saved before the listener runs, so the success
                            // handler can already read them from prefs.
                            ModelHelper.getInstance().saveUserDetailsToPrefs(user);

                            loginListener.onLoginSuccess(user);
                            break;
                        case SDResponseCodes.SD_INVALID_USERNAME_OR_PASSWORD:
                            if(result.getUser() != null) {
                                int maxRetryCount = result.getUser().getMaxLoginRetryCountForLock();
                                int loginAttempts = result.getUser().getLoginAttempts();
                                // Example: a lock limit of 5 with 3 attempts gives 2 remaining;
                                // nothing clamps the value, so it can be zero or negative.
                                int remainingLoginCount = maxRetryCount - loginAttempts;

                                loginListener.onLoginFailed(result.getHeader().getMessage(), remainingLoginCount);
                            } else {
                                // Without a user object no count is known, so the one-argument
                                // failure is used.
                                loginListener.onLoginFailed(result.getHeader().getMessage());
                            }
                            break;
                        default:
                            loginListener.onLoginFailed(result.getHeader().getMessage());
                    }
                } else {
                    // A null body, as for a non-2xx status, gets a fixed text.
                    loginListener.onLoginFailed("Login Failed");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion errors, where no response exists.
                loginListener.onLoginFailed("Failed To Connect");
            }
        });
    }

    @Override
    public void autoLoginWIthSavedCredentials(final LoginListener loginListener) {
        AbstractCredentialsManager manager;
        // Same version check as in login, so the password is read back from the manager that
        // stored it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = AesCredentialsManager.getInstance(ValbeTec.getValbeTecContext());
        } else {
            manager = RsaCredentialsManager.getInstance(ValbeTec.getValbeTecContext());
        }
        // containsKey is checked first, so no password read is tried when nothing was stored.
        if(manager.containsKey()) {
            String userName = ModelHelper.getInstance().getUsernameFromPrefs();
            String password = manager.getPassword();
            // equals is called on the username directly, so this relies on getUsernameFromPrefs
            // returning a string; an empty name or a null password counts as no saved credentials.
            if(!userName.equals("") && password != null) {
                login(userName, password, loginListener);
            } else {
                // No request is sent in this case; the failure text is empty.
                loginListener.onLoginFailed("");
            }
        } else {
            loginListener.onLoginFailed("");
        }
    }

    @Override
    public void getCompanyLogo(final ImageCallbackListener listener) {
        // The logo is under the public API path of the current base URL, so it follows whichever
        // server domain validation last set.
        String url = ModelHelper.getInstance().getBaseUrl() + "/server/public/api/v7/company/getLogo";
        ModelHelper.getInstance().loadImage(url, listener, true, false, null);
    }
}
