/*
 * Lets image requests carry custom HTTP headers by copying a header map from the downloader extra
 * onto each connection the base downloader opens.
 */
package com.valbetec.dms.model.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader of both image loaders. The extra object set through
 * DisplayImageOptions.Builder.extraForDownloader is a Map of request headers (for example the
 * session Cookie), and each entry is sent with the request.
 */
public class ValbeTecImageDownloader extends BaseImageDownloader {

    public ValbeTecImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Also called for every redirect, so the headers follow a redirect too. A null extra
        // (no headers) sends the request as it is.
        HttpURLConnection connection = super.createConnection(url, extra);
        // Any extra that is not a Map is ignored. Keys and values are cast to String without a
        // check, so a non-String entry fails with ClassCastException inside the loop.
        if (extra instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String> headers = (Map<String, String>) extra;
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setRequestProperty replaces any header the base class already set under the same
                // name.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }
}
