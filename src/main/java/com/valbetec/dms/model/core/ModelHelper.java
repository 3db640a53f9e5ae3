/*
 * Groups app-wide helpers behind one lazily created instance: access to the "ValbeTec" shared
 * prefs, image loading through Universal Image Loader, and file downloads over OkHttp. The device
 * name, device ID and base URL are looked up once and then kept in fields, while the other prefs
 * methods read or write the prefs file on each call. There are two download paths. downloadFile
 * streams one response into memory. FileDownloadTask adds a disk cache keyed by URL hash, resuming
 * from a byte offset, and an abort flag checked between reads. Results, progress values and errors
 * reach callers only through listener callbacks.
 */
package com.valbetec.dms.model.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valbetec.dms.Constants;
import com.valbetec.dms.ValbeTec;
import com.valbetec.dms.listeners.FileListener;
import com.valbetec.dms.listeners.ImageCallbackListener;
import com.valbetec.dms.model.interfaces.CredentialsManager;
import com.valbetec.dms.pojos.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Helper class providing preferences, image loading and file download functionality
 */
public class ModelHelper {
    /**
     * Created by the first getInstance call and never reset, so the fields below live as long as
     * the process.
     */
    private static ModelHelper modelHelperInstance;
    /**
     * Null until getDeviceId first succeeds; it stays null, and is looked up again, if both
     * sources return null.
     */
    private String deviceId;
    private String deviceName;
    /**
     * Null until setBaseUrl or the first getBaseUrl call fills it.
     */
    private String BASE_URL;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private ModelHelper() {
    }

    /**
     * Gets the singleton helper instance
     *
     * @return Model Helper
     */
    public static ModelHelper getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (modelHelperInstance == null)
            modelHelperInstance = new ModelHelper();
        return modelHelperInstance;
    }

    /**
     * Retrieves the device name, encoded to Base64
     * @return Base64 encoded device name
     */
    String getDeviceName() {
        // Base64.DEFAULT ends its output with a newline, which trim removes; for example a model
        // of "AB" becomes "QUI=\n" and then "QUI=". The encoded value is cached after the first
        // call.
        if (deviceName == null)
            deviceName = Base64.encodeToString(android.os.Build.MODEL.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim();
        return deviceName;
    }

    /**
     * Returns the device ID of the device
     * @return Device id
     */
    String getDeviceId() {
        // Tries the telephony device ID first and falls back to Settings.Secure.ANDROID_ID in
        // three cases: the manager is null, it returns null, or it throws a SecurityException.
        if (deviceId == null) {
            TelephonyManager tm = (TelephonyManager) ValbeTec.getValbeTecContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (tm != null) {
                    // getDeviceId throws SecurityException when the app lacks the phone-state
                    // permission; the catch below turns that into the fallback.
                    deviceId = tm.getDeviceId();
                    if (deviceId == null) {
                        Log.e("Error Getting DeviceID", "getDeviceId() returned null, Trying the secondary method");
                        deviceId = Settings.Secure.getString(ValbeTec.getValbeTecContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                } else {
                    Log.e("Error Getting DeviceID", "Telephony Manager Object was null, Trying the secondary method");
                    deviceId = Settings.Secure.getString(ValbeTec.getValbeTecContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (SecurityException e) {
                Log.e("Error Getting DeviceID", "A security exception occurred - " + e.getMessage() + "\nTrying the secondary method");
                deviceId = Settings.Secure.getString(ValbeTec.getValbeTecContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    /**
     * Clear ALL user details including cookies etc
     */
    public void clearAllUserDetails() {
        CredentialsManager credentialsManager;
        // Picks the credentials manager by API level: the AES one on M and later, the RSA one
        // below. Its keys are cleared before the prefs entries are removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            credentialsManager = AesCredentialsManager.getInstance(ValbeTec.getValbeTecContext());
        else
            credentialsManager = RsaCredentialsManager.getInstance(ValbeTec.getValbeTecContext());
        credentialsManager.clearKeys();
        // Removes five entries in one editor, including the stored wrapped key, and leaves other
        // prefs such as BASE_URL in place. apply updates memory at once and writes to disk in the
        // background.
        ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().remove("USERNAME").remove("ENCRYPTED_PASSWORD").remove("USER_DETAILS").remove("SESSION_ID").remove("ENCRYPTED_AES_KEY").apply();
        Log.e("Credentials", "Cleared");
    }

    /**
     * Saves the user data to shared preferences
     */
    public void saveUserDetailsToPrefs(User user) {
        Gson parser = new Gson();
        // Stores the whole User as one JSON string, replacing any earlier value.
        ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putString("USER_DETAILS", parser.toJson(user)).apply();
    }

    /**
     * Reads the user details stored in shared prefs
     */
    public User getUserDetailsFromPrefs() {
        String userString = ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("USER_DETAILS", "");
        Gson parser = new Gson();
        // When nothing is stored the input is "", and Gson returns null for empty input, so
        // callers get null rather than an empty User.
        return parser.fromJson(userString, User.class);
    }

    /**
     * Retrieves the session ID stored in shared prefs
     * @return Retrieves the session ID stored in shared prefs
     */
    public String getSessionIdFromPrefs() {
        // Returns "" rather than null when no session has been saved.
        return ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("SESSION_ID", "");
    }

    /**
     * Saves the username to shared prefs
     * @param username Logged in user's name
     */
    public void saveUsernameToPrefs(String username) {
        ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putString("USERNAME", username).apply();
    }

    /**
     * Retrieves the username stored in shared prefs
     * @return Retrieves the username stored in shared prefs
     */
    public String getUsernameFromPrefs() {
        return ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("USERNAME", "");
    }

    /**
     * Saves the session ID to shared prefs
     * @param sessionId Logged in session ID
     */
    public void saveSessionIdToPrefs(String sessionId) {
        ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).edit().putString("SESSION_ID", sessionId).apply();
    }

    /**
     * Updates the base URL of the API server
     */
    public void setBaseUrl(String baseUrl) {
        // Only the in-memory field changes; the prefs entry BASE_URL is not written here.
        BASE_URL = baseUrl;
    }

    /**
     * Gets the base URL of the API server
     */
    @SuppressWarnings("unused")
    public String getBaseUrl() {
        // Prefs are read only while the field is null. A missing entry yields "", which is cached
        // and stops any further prefs reads.
        if (BASE_URL == null)
            BASE_URL = ValbeTec.getValbeTecContext().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("BASE_URL", "");
        return BASE_URL;
    }

    /**
     * Loads an image from a given url
     *
     * @param fileUrl Image url
     * @param headers Extra headers for the downloader
     */
    public void loadImage(String fileUrl, @Nullable final ImageCallbackListener listener, boolean cacheInMemory, boolean cacheOnDisk, @Nullable Map<String, String> headers) {
        // Headers go to the downloader through extraForDownloader. The two cache flags let callers
        // such as getProfileImage keep an image in memory without also caching it on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .extraForDownloader(headers)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();

        // The listener may be null, in which case the load still runs and fills any enabled
        // caches.
        SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null)
                    listener.onSuccess(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Every failure reason, decoding errors included, is reported to the listener as
                // the same "Failed To Connect" message.
                super.onLoadingFailed(imageUri, view, failReason);
                Log.e("failed URI", imageUri);
                if (listener != null)
                    listener.onFailure("Failed To Connect");
            }
        };
        // Loads with no target view; the bitmap is delivered only through the listener callback.
        ImageLoader.getInstance().loadImage(fileUrl, options, loadingListener);
    }

    public void loadSvg(String fileUrl, @Nullable final ImageCallbackListener listener, boolean cacheInMemory, boolean cacheOnDisk, @Nullable Map<String, String> headers) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .extraForDownloader(headers)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();
        SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null)
                    listener.onSuccess(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (listener != null) {
                    // Unlike loadImage, a decoding failure gets its own message so callers can
                    // tell a bad file from a failed connection.
                    if (failReason.getType().equals(FailReason.FailType.DECODING_ERROR))
                        listener.onFailure("DECODING_ERROR");
                    else
                        listener.onFailure("Failed To Connect");
                }
            }
        };

        // Uses SvgImageLoader in place of the shared ImageLoader, with the same options and
        // listener pattern as loadImage.
        SvgImageLoader.getInstance().loadImage(fileUrl, options, loadingListener);
    }


    public void clearImageMemoryCache() {
        // Affects only the shared ImageLoader's memory cache; anything cached on disk stays.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Downloads a file from a given url
     *
     * @param fileUrl Download file url
     * @param cookie  Session Cookie
     */
    public void downloadFile(String fileUrl, String cookie, final FileListener listener) {
        // A new client is built on each call, so no connection pool is shared between downloads.
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder()
                .header("Cookie", cookie)
                .get()
                .url(fileUrl)
                .build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so the listener
        // must move UI work to the main thread itself.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure before a response arrives is reported as "No Internet!".
                listener.onFailure("No Internet!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        listener.onFailure("Failed To Connect");
                    } else {
                        ResponseBody body = response.body();
                        if (body != null) {
                            InputStream inputStream = body.byteStream();
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                            double downloaded = 0;
                            // The total comes from the Thumbnail-File-Size header, not
                            // Content-Length; without it the value stays -1 and no progress is
                            // reported.
                            String contentLengthStr = response.header("Thumbnail-File-Size");
                            double contentLength = -1;
                            if (contentLengthStr != null)
                                contentLength = Double.parseDouble(contentLengthStr);

                            Log.e("content length", "" + contentLength);
                            byte[] data = new byte[4096];
                            int count;

                            // Reads in 4096-byte chunks. For example, with a header of 8192 and
                            // two full reads, progress goes 50 and then 100.
                            while ((count = inputStream.read(data, 0, 4096)) != -1) {
                                downloaded += count;
                                byteArrayOutputStream.write(data, 0, count);
                                // Without the size header there is no percentage to give.
                                if (contentLength > 0)
                                    listener.progressUpdate((int) (downloaded / contentLength * 100));
                            }
                            byteArrayOutputStream.flush();
                            byte[] fileBytes = byteArrayOutputStream.toByteArray();
                            // The whole file is held in memory and handed over as a single array.
                            listener.onSuccess(fileBytes);
                        } else {
                            // A successful status with no body counts as a failure.
                            listener.onFailure(" Something Went Wrong");
                        }
                    }
                } catch (IOException e) {
                    // OkHttp only logs an IOException thrown from here, so a connection lost
                    // mid-read is reported like one lost before the reply.
                    listener.onFailure("No Internet!");
                } finally {
                    // Releases the connection, also after an error status or an abort.
                    response.close();
                }
            }
        });
    }

    /**
     * The returned task does nothing until executed. A skipBytes of 0 allows a cache hit, and any
     * other value always goes to the network and is not cached.
     */
    public static FileDownloadTask createDownloadTask(String fileUrl, String cookie, final FileListener listener, long skipBytes) {
        // Static factory with no shared state; each call returns a fresh task that the caller must
        // execute.
        return new FileDownloadTask(fileUrl, cookie, listener, skipBytes);
    }

    /**
     * Asynchronous Task to Download the File
     */

    public static class FileDownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The URL also names the cache file through its hashCode; the cookie is sent verbatim as
         * the Cookie header.
         */
        private String fileUrl, cookie;
        private FileListener listener;
        /**
         * Volatile because abort is called from another thread while the OkHttp callback thread
         * reads the flag.
         */
        private volatile boolean aborted = false;
        /**
         * Byte offset to resume from. Zero means a full download, the only case that reads or
         * writes the cache.
         */
        private long skipBytes;

        public FileDownloadTask(String fileUrl, String cookie, final FileListener listener, long skipBytes) {
            this.fileUrl = fileUrl;
            this.cookie = cookie;
            this.listener = listener;
            this.skipBytes = skipBytes;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The cache is consulted only for full downloads. If the file exists but cannot be
            // read, control falls through to the network request.
            if (skipBytes == 0 && isFileInCache(fileUrl)) {
                byte[] fileBytesFromCache = getFileFromCache(fileUrl);
                if (fileBytesFromCache != null) {
                    // A cache hit calls onPrepare with the cached length and then onSuccess, both
                    // on the task's background thread, with no progress updates.
                    listener.onPrepare(fileBytesFromCache.length);
                    listener.onSuccess(fileBytesFromCache);
                    return null;
                }
            }

            // Same request shape as downloadFile: a fresh client, a GET, and the cookie header.
            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder()
                    .header("Cookie", cookie)
                    .get()
                    .url(fileUrl)
                    .build();
            // Enqueued rather than executed, so the callbacks below run on an OkHttp thread after
            // doInBackground has already returned.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFailure("No Internet!");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            listener.onFailure("Failed To Connect");
                        } else {
                            ResponseBody body = response.body();
                            if (body != null) {
                                BufferedSource bufferedSource = body.source();
                                // Drops the first skipBytes bytes from the body so that the stream
                                // read below starts after them. A body shorter than the offset
                                // makes skip throw, which lands in the IOException catch.
                                bufferedSource.skip(skipBytes);
                                InputStream inputStream = body.byteStream();
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                // Progress counts the skipped bytes as already done. For example,
                                // with skipBytes 1000 and a size header of 10000, a first
                                // 4096-byte read reports 50.
                                double downloaded = skipBytes;
                                String contentLengthStr = response.header("Thumbnail-File-Size");
                                double contentLength = -1;
                                if (contentLengthStr != null)
                                    contentLength = Double.parseDouble(contentLengthStr);
                                // Gets -1 when the size header is missing, and the header value
                                // itself, which counts the skipped bytes too, when present.
                                listener.onPrepare((long) contentLength);
                                byte[] data = new byte[4096];
                                int count;

                                // The flag is checked before each read, so an abort takes effect
                                // at the next chunk boundary and a read already running completes
                                // first.
                                while (!isAborted() && (count = inputStream.read(data, 0, 4096)) != -1) {
                                    downloaded += count;
                                    byteArrayOutputStream.write(data, 0, count);
                                    // Without the size header there is no percentage to give.
                                    if (contentLength > 0)
                                        listener.progressUpdate((int) (downloaded / contentLength * 100));
                                }
                                if (isAborted()) {
                                    byteArrayOutputStream.flush();
                                    // The partial bytes are not delivered. The reported count
                                    // includes skipBytes, so passing it back as skipBytes to a new
                                    // task resumes where this one stopped.
                                    listener.onCancelled((long) downloaded);
                                } else {
                                    byteArrayOutputStream.flush();
                                    byte[] fileBytes = byteArrayOutputStream.toByteArray();
                                    // The listener gets the bytes before the cache write. A failed
                                    // write is only logged. A resumed download holds only the tail
                                    // of the file, so only a full one is cached.
                                    listener.onSuccess(fileBytes);
                                    if (skipBytes == 0)
                                        writeToCache(fileUrl, fileBytes);
                                }
                            } else {
                                listener.onFailure(" Something Went Wrong");
                            }
                        }
                    } catch (IOException e) {
                        // OkHttp only logs an IOException thrown from here, so a connection lost
                        // mid-read is reported like one lost before the reply.
                        listener.onFailure("No Internet!");
                    } finally {
                        // Releases the connection, also after an error status or an abort.
                        response.close();
                    }
                }
            });
            // Returns right after enqueueing, so the AsyncTask finishes before the download does.
            return null;
        }

        public void abort() {
            // Only sets the flag; the request itself is not cancelled, and a cache hit has already
            // finished before any abort can matter.
            aborted = true;
        }

        private boolean isAborted() {
            return aborted;
        }

        private void writeToCache(String fileUrl, byte[] fileBytes) {
            // Files are kept in the cachedFiles folder under the app cache dir, which the system
            // may clear.
            File cacheDir = new File(ValbeTec.getValbeTecContext().getCacheDir(), "cachedFiles");
            if (!cacheDir.exists()) {
                // If the folder cannot be created, the write is silently skipped.
                boolean result = cacheDir.mkdirs();
                if (!result)
                    return;
            }

            // Create a file named by hashcode of fileUrl
            File cacheFile = new File(cacheDir, String.valueOf(fileUrl.hashCode()));
            // Overwrites any file already stored for the same URL hash.
            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                out.write(fileBytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Creates the cache folder as a side effect; a fresh folder is empty, so that branch can
         * only return true if the file appeared in the meantime.
         */
        private boolean isFileInCache(String fileUrl) {
            File cacheDir = new File(ValbeTec.getValbeTecContext().getCacheDir(), "cachedFiles");
            if (!cacheDir.exists()) {
                boolean result = cacheDir.mkdirs();
                return result && new File(cacheDir, String.valueOf(fileUrl.hashCode())).exists();

            } else
                return new File(cacheDir, String.valueOf(fileUrl.hashCode())).exists();
        }

        @Nullable
        private byte[] getFileFromCache(String fileUrl) {

            // Returns null both when the folder cannot be created and when the file cannot be
            // opened or read.
            File cacheDir = new File(ValbeTec.getValbeTecContext().getCacheDir(), "cachedFiles");
            if (!cacheDir.exists()) {
                boolean result = cacheDir.mkdirs();
                if (!result)
                    return null;
            }
            File cacheFile = new File(cacheDir, String.valueOf(fileUrl.hashCode()));
            // Copies the whole file into memory in 1024-byte chunks.
            try (FileInputStream in = new FileInputStream(cacheFile);
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                int read;
                byte[] buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                return out.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null tells doInBackground to fall back to the network.
            return null;
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ValbeTec.getValbeTecContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports an active network; false when the service or the active
        // network info is null.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
    }

    public void getProfileImage(String username, ImageCallbackListener listener) {
        // Builds the URL from getBaseUrl, so it is relative to whatever base URL is current; the
        // username is appended as given.
        String imageUrl = ModelHelper.getInstance().getBaseUrl() + "/server/user/api/v7/userProfileImage/get.json?loginName=" + username;
        Map<String, String> headers = new HashMap<>();
        // The stored session ID is sent as the Cookie header; it is "" if no session was saved.
        headers.put("Cookie", getInstance().getSessionIdFromPrefs());
        // Caches in memory but not on disk, so a restarted process fetches the image again.
        ModelHelper.getInstance().loadImage(imageUrl, listener, true, false, headers);
    }

    public String getContainer(Constants.FileFolderType fileFolderType)
    {

        // PARTNER_PROJECT_FILE and PROJECT_FILE share the "project" container; a null argument
        // throws at the switch.
        switch (fileFolderType)
        {
            case BACKUP_FILE:
                return  "backup";
            case PARTNER_PROJECT_FILE:
            case PROJECT_FILE:
                return  "project";
            case DEPARTMENT_FILE:
                return "department";
            case SHARE_FILE:
                return "shareSpace";
            case MYFILES_FILE:
                return "myfiles";
            default:
                // Any other folder type maps to "".
                return "";
        }
    }
}
