/*
 * Fetches file previews from the server in several forms: metadata through Retrofit, image, SVG
 * and page bitmaps through ModelHelper's loaders, text through a direct OkHttp call, and PDFs
 * through a ModelHelper.FileDownloadTask. Each kind has a user variant and a shared variant. The
 * user variant sends fileType to the endpoint from getEndpoint or the user PDF path. The shared
 * variant sends the access id as "key" to fixed public share paths. Results and errors are
 * delivered to listeners and never returned. One lazily created instance is shared through
 * getInstance until destroy clears it.
 */
package com.valbetec.dms.model;

import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valbetec.dms.SDResponseCodes;
import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.listeners.PreviewListener;
import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.core.ModelHelper;
import com.valbetec.dms.model.core.ValbeTecRetrofit;
import com.valbetec.dms.model.core.SvgImageLoader;
import com.valbetec.dms.model.interfaces.PreviewModel;
import com.valbetec.dms.model.retrofits.FileFolderFunctionsRetrofit;
import com.valbetec.dms.model.retrofits.ShareRetrofit;
import com.valbetec.dms.pojos.PreviewResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewModelImpl implements PreviewModel {

    public static final String TAG = "Preview Model Impl";
    private static final String FALSE = "FALSE";
    private static final String TRUE = "TRUE";
    /**
     * Cleared by destroy. The next getInstance then builds a new instance with a fresh Retrofit
     * service.
     */
    private static PreviewModelImpl model;

    /**
     * Filled by calling the overridable getEndpoint while fields are initialised, before the
     * constructor body runs. A subclass override runs before the subclass's own fields are set, so
     * it must not depend on them.
     */
    private String ENDPOINT = getEndpoint();

    /**
     * Set by initiateRetrofit from the constructor. Only fetchPreviewInfo uses it; the shared
     * variant asks ValbeTecRetrofit for its own service.
     */
    private FileFolderFunctionsRetrofit apiService;

    public static PreviewModelImpl getInstance() {
        if (model == null) {
            model = new PreviewModelImpl();
        }
        return model;
    }

    public static void destroy() {
        model = null;
    }

    /**
     * Protected, so a subclass may override initiateRetrofit and getEndpoint. Both run during
     * construction.
     */
    protected PreviewModelImpl() {
        initiateRetrofit();
    }

    @Override
    public void fetchPreviewInfo(String fileId, final String fileType, final PreviewListener previewListener) {
        // Connectivity is checked before the call is built, so with no network the listener fails
        // at once and nothing is enqueued.
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            previewListener.onFailure("No Internet!");
            return;
        }

        Call<PreviewResponse> call = apiService.checkPreviewAvailability(fileId, fileType);

        call.enqueue(new Callback<PreviewResponse>() {
            @Override
            public void onResponse(Call<PreviewResponse> call, Response<PreviewResponse> response) {
                // Retrofit's body() is null for a non-2xx response or a body that failed to
                // convert, and that case is reported as a connection failure.
                PreviewResponse previewResponse = response.body();
                if (previewResponse != null) {
                    // Only the header code is compared with SD_SUCCESS. On success just the first
                    // item is passed on, so any further items are dropped.
                    if (previewResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                        previewListener.onSuccess(previewResponse.getItems().get(0));
                    } else {
                        // The server's own header message is forwarded, whereas the shared variant
                        // sends a fixed message for the same case.
                        previewListener.onFailure(previewResponse.getHeader().getMessage());
                    }
                } else {
                    previewListener.onFailure("Failed To Connect");
                }
            }

            @Override
            public void onFailure(Call<PreviewResponse> call, Throwable t) {
                // Every transport-level failure, including timeouts, is reported with the same
                // no-internet message.
                previewListener.onFailure("No Internet!");
            }
        });
    }

    @Override
    public void fetchSharedFilePreviewInfo(String fileId, String accessId, String password, final PreviewListener previewListener) {
        // A ShareRetrofit service is requested on each call, with the same two true flags that
        // initiateRetrofit passes.
        Call<PreviewResponse> call = ValbeTecRetrofit
                .getSdApiService(ShareRetrofit.class, true, true)
                .fetchSharedFilePreview(fileId, accessId, password);

        call.enqueue(new Callback<PreviewResponse>() {
            @Override
            public void onResponse(Call<PreviewResponse> call, Response<PreviewResponse> response) {
                PreviewResponse previewResponse = response.body();
                if (previewResponse != null) {
                    if (previewResponse.getHeader().getCode().equals(SDResponseCodes.SD_SUCCESS)) {
                        previewListener.onSuccess(previewResponse.getItems().get(0));
                    } else {
                        previewListener.onFailure(" Something Went Wrong");
                    }
                } else {
                    previewListener.onFailure(" Something Went Wrong");
                }
            }

            @Override
            public void onFailure(Call<PreviewResponse> call, Throwable t) {
                previewListener.onFailure("Failed To Connect");
            }
        });
    }


    @Override
    public void fetchImage(String fileId, String fileExtension, int revisionNumber, ImageCallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // Uri.Builder percent-encodes each value. For fileId "42", extension "png" and revision 3,
        // the query becomes
        // fileId=42&fileType=png&pageId=1&type=l&forPreview=TRUE&revisionNumber=3.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + ENDPOINT)
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("fileType", fileExtension)
                .appendQueryParameter("pageId", "1")
                .appendQueryParameter("type", "l")
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("revisionNumber", String.valueOf(revisionNumber))
                .build();

        Map<String, String> headers = new HashMap<>();
        // The stored session id is used unchanged as the Cookie header value. No name or prefix is
        // added here.
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());

        // The URL, listener, the flags false and true, and the headers go straight to ModelHelper,
        // which does the loading and calls the listener.
        ModelHelper.getInstance().loadImage(builtUrl.toString(), listener, false, true, headers);
    }

    @Override
    public void fetchSvg(String fileId, String fileExtension, int revisionNumber, ImageCallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // Builds the same URL as fetchImage. Only the loader differs: the response goes to loadSvg
        // instead of loadImage.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + ENDPOINT)
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("fileType", fileExtension)
                .appendQueryParameter("pageId", "1")
                .appendQueryParameter("type", "l")
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("revisionNumber", String.valueOf(revisionNumber))
                .build();

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());
        ModelHelper.getInstance().loadSvg(builtUrl.toString(), listener, false, true, headers);
    }

    @Override
    public void fetchSharedImage(String fileId, String accessId, int revisionNumber, ImageCallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // Shared images use a fixed public endpoint that is not taken from getEndpoint. The access
        // id is sent as key in place of fileType.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + "/server/public/api/v7/share/file/getImage.json")
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("key", accessId)
                .appendQueryParameter("pageId", "1")
                .appendQueryParameter("type", "l")
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("revisionNumber", String.valueOf(revisionNumber))
                .build();

        Map<String, String> headers = new HashMap<>();
        // The session cookie is still sent on this public share request.
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());

        ModelHelper.getInstance().loadImage(builtUrl.toString(), listener, false, true, headers);
    }

    @Override
    public void fetchSharedSvg(String fileId, String accessId, int revisionNumber, ImageCallbackListener listener) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // Builds the same URL as fetchSharedImage and differs only in handing it to loadSvg.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + "/server/public/api/v7/share/file/getImage.json")
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("key", accessId)
                .appendQueryParameter("pageId", "1")
                .appendQueryParameter("type", "l")
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("revisionNumber", String.valueOf(revisionNumber))
                .build();

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());

        ModelHelper.getInstance().loadSvg(builtUrl.toString(), listener, false, true, headers);
    }

    @Override
    public void fetchPage(String fileId, String fileExtension, int pageNum, int rev, ImageCallbackListener listener) {
        // Same as fetchImage except that pageId comes from pageNum. For example, pageNum 4 gives
        // pageId=4.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + ENDPOINT)
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("fileType", fileExtension)
                .appendQueryParameter("pageId", String.valueOf(pageNum))
                .appendQueryParameter("type", "l")
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("revisionNumber", String.valueOf(rev))
                .build();

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());

        ModelHelper.getInstance().loadImage(builtUrl.toString(), listener, false, true, headers);
    }

    @Override
    public void fetchSharedPage(String fileId, String accessId, int pageNum, int rev, ImageCallbackListener listener) {
        // Same as fetchSharedImage except that pageId comes from pageNum and the revision from
        // rev.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + "/server/public/api/v7/share/file/getImage.json")
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("key", accessId)
                .appendQueryParameter("pageId", String.valueOf(pageNum))
                .appendQueryParameter("type", "l")
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("revisionNumber", String.valueOf(rev))
                .build();

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());

        ModelHelper.getInstance().loadImage(builtUrl.toString(), listener, false, true, headers);
    }


    @Override
    public void fetchText(String fileId, String extension, int rev, final SimpleCallbackListener listener) {
        // A fresh OkHttpClient with default settings is built on each call, separate from the
        // Retrofit service, so the session cookie is added by hand below.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();

        HttpUrl.Builder urlBuilder
                = HttpUrl.parse(ModelHelper.getInstance().getBaseUrl() + ENDPOINT).newBuilder();

        urlBuilder.addQueryParameter("fileId", fileId);
        urlBuilder.addQueryParameter("fileType", extension);
        urlBuilder.addQueryParameter("pageId", "1");
        urlBuilder.addQueryParameter("type", "l");
        // Unlike the image and page URLs, the text request carries no forPreview parameter.
        urlBuilder.addQueryParameter("revisionNumber", String.valueOf(rev));

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs())
                .get()
                .url(url)
                .build();

        okhttp3.Call call = httpClient.newCall(request);

        // OkHttp calls this callback on its own background thread, so the listener runs off the
        // main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Every I/O failure, including timeouts and cancellation, is reported as no
                // internet.
                listener.onFailure("No Internet!");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A non-2xx response is closed before failing. On the success path, string() reads
                // the whole body into memory and closes it.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onFailure("Failed To Connect");
                } else {
                    if (response.body() != null) {
                        listener.onSuccess(response.body().string() + "");
                    } else {
                        listener.onFailure(" Something Went Wrong");
                    }
                }
            }
        });
    }

    @Override
    public void fetchSharedText(String fileId, String accessId, int rev, final SimpleCallbackListener listener) {
        OkHttpClient httpClient = new OkHttpClient.Builder().build();

        HttpUrl.Builder urlBuilder
                = HttpUrl.parse(ModelHelper.getInstance().getBaseUrl() + "/server/public/api/v7/share/file/getImage.json").newBuilder();

        urlBuilder.addQueryParameter("fileId", fileId);
        urlBuilder.addQueryParameter("key", accessId);
        urlBuilder.addQueryParameter("pageId", "1");
        urlBuilder.addQueryParameter("type", "l");
        urlBuilder.addQueryParameter("revisionNumber", String.valueOf(rev));

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .header("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs())
                .get()
                .url(url)
                .build();

        okhttp3.Call call = httpClient.newCall(request);

        // Handled the same way as fetchText: OkHttp's background thread, and the same three
        // failure messages.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                listener.onFailure("No Internet!");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onFailure("Failed To Connect");
                } else {
                    if (response.body() != null) {
                        listener.onSuccess(response.body().string() + "");
                    } else {
                        listener.onFailure(" Something Went Wrong");
                    }
                }
            }
        });
    }

    @Override
    public void fetchPdf(String fileId, String extension, int rev, final FileListener listener, boolean isMobile) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // PDFs come from their own endpoint, not from getEndpoint. type is "m" when isMobile is
        // true and "l" otherwise.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + "/server/user/api/v7/file/getPdf.json")
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("fileType", extension)
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("type", isMobile ? "m" : "l")
                .appendQueryParameter("revisionNumber", String.valueOf(rev))
                .build();

        // The session id goes to the task as a plain argument rather than in a header map, and the
        // last argument is 0L.
        ModelHelper.FileDownloadTask fileDownloadTask
                = new ModelHelper.FileDownloadTask(builtUrl.toString(),
                ModelHelper.getInstance().getSessionIdFromPrefs(), listener, 0L);

        // execute() starts the task, and the result reaches the listener through that task rather
        // than from this method.
        fileDownloadTask.execute();
    }

    @Override
    public void fetchSharedPdf(String fileId, String accessId, int rev, final FileListener listener, boolean isMobile) {
        if (!ModelHelper.getInstance().isNetworkConnected()) {
            listener.onFailure("No Internet!");
            return;
        }

        // The shared PDF uses the public share path, with the access id as key and no fileType.
        // The type choice is the same as in fetchPdf.
        Uri builtUrl = Uri.parse(ModelHelper.getInstance().getBaseUrl() + "/server/public/api/v7/share/file/getPdf.json")
                .buildUpon()
                .appendQueryParameter("fileId", fileId)
                .appendQueryParameter("key", accessId)
                .appendQueryParameter("forPreview", TRUE)
                .appendQueryParameter("type", isMobile ? "m" : "l")
                .appendQueryParameter("revisionNumber", String.valueOf(rev))
                .build();

        ModelHelper.FileDownloadTask fileDownloadTask
                = new ModelHelper.FileDownloadTask(builtUrl.toString(),
                ModelHelper.getInstance().getSessionIdFromPrefs(), listener, 0L);

        fileDownloadTask.execute();
    }

    @Override
    public void clearPreviewCache() {
        // Clears the memory cache of both loaders. ImageLoader's disk cache is not touched by this
        // call.
        ImageLoader.getInstance().clearMemoryCache();
        SvgImageLoader.getInstance().clearMemoryCache();
    }

    protected void initiateRetrofit() {
        // Called from the constructor. Like getEndpoint, an override runs before any subclass
        // field initialisers.
        this.apiService = ValbeTecRetrofit
                .getSdApiService(FileFolderFunctionsRetrofit.class, true, true);
    }

    protected String getEndpoint() {
        // Default base path for user image, SVG, page and text requests. Overriding it changes all
        // four, but not the PDF or shared paths.
        return "/server/user/api/v7/file/getImage.json";
    }

}
