/*
 * Checks a server address typed by the user. The text is normalized into a base URL, the shared
 * base URL in ModelHelper is switched to it, and that server is asked to confirm the domain. On a
 * success code the new base URL stays, the static destroy methods of PreviewModelImpl and
 * WorkflowFilePreviewModelImpl run, and the listener receives the URL. Any other outcome puts the
 * old base URL back. The switch must happen before getSdApiService builds the service, so that the
 * request goes to the candidate server.
 */
package com.valbetec.dms.model;

import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.interfaces.DomainValidationModel;
import com.valbetec.dms.model.retrofits.DomainValidationRetrofit;
import com.valbetec.dms.pojos.BasicResponse;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DomainValidationModelImpl implements DomainValidationModel {

    @Override
    public void validateDomain(String url, final SimpleCallbackListener listener) {
        // Checked first, so an offline device neither touches the base URL nor builds a request.
        if(!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }
        // Null means the text cannot form a URL, for example one with a space in the host, which
        // fails the toURI check.
        final String baseUrl = preValidateDomain(url);
        if(baseUrl != null) {
            // Stored before the check, since the service is built from it. Every failure below
            // restores the previous value.
            final String previousUrl = ModelHelper.getInstance().getBaseUrl();
            try {
                ModelHelper.getInstance().setBaseUrl(baseUrl);
                // Any exception thrown while building or enqueuing the call is caught below, which
                // restores the old base URL and reports an invalid URL.
                ValbeTecRetrofit.getSdApiService(DomainValidationRetrofit.class, false, true)
                        .checkDomain().
                        enqueue(new Callback<BasicResponse>() {
                            @Override
                            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                                BasicResponse result = response.body();
                                if(result != null) {
                                    if(result.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                                        // Set again, so the new value holds even if the shared
                                        // base URL was changed while the request was in flight.
                                        ModelHelper.getInstance().setBaseUrl(baseUrl);
                                        // Runs only after the server confirms the domain, so a
                                        // rejected address leaves both preview models untouched.
                                        PreviewModelImpl.destroy();
                                        WorkflowFilePreviewModelImpl.destroy();
                                        listener.onSuccess(baseUrl);
                                    } else {
                                        // A server that answers with a non-success code has its
                                        // header message passed on, and the old base URL returns.
                                        ModelHelper.getInstance().setBaseUrl(previousUrl);
                                        listener.onFailure(result.getHeader().getMessage());
                                    }
                                } else {
                                    // A null body, as for a non-2xx status, is reported like a
                                    // connection failure.
                                    ModelHelper.getInstance().setBaseUrl(previousUrl);
                                    listener.onFailure("Failed To Connect");
                                }
                            }

                            @Override
                            public void onFailure(Call<BasicResponse> call, Throwable t) {
                                ModelHelper.getInstance().setBaseUrl(previousUrl);
                                listener.onFailure("Failed To Connect");
                            }
                        });
            } catch (Exception e) {
                ModelHelper.getInstance().setBaseUrl(previousUrl);
                listener.onFailure("Invalid URL");
            }
        } else {
            // Nothing was changed yet, so no restore is needed.
            listener.onFailure("Invalid URL");
        }
    }

    private String preValidateDomain(String url) {
        // A prefix test only: "httpfoo.com" counts as having a scheme, then fails URL parsing with
        // no protocol, so null is returned.
        if(url.startsWith("http")) {
            try {
                // The result is discarded; only the exceptions matter, as a validity check.
                new URL(url).toURI();

            } catch (URISyntaxException | MalformedURLException e) {
                return null;
            }
        }
        else {
            // No scheme was given, so HTTPS is assumed; plain HTTP works only if the user types
            // it.
            url = "https://" + url;
            try {
                new URL(url).toURI();

            } catch (URISyntaxException | MalformedURLException e) {
                return null;
            }
        }
        // HttpUrl.parse accepts only http and https and returns null otherwise; its string form,
        // with a trailing slash for an empty path, is what gets stored.
        final HttpUrl baseUrl = HttpUrl.parse(url);
        if(baseUrl != null) {
            return baseUrl.toString();
        }
        return null;
    }
}
