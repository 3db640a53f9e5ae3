/*
 * Wraps a file as an OkHttp request body that copies it to the network sink in 4 KB chunks and
 * reports to an optional callback after each chunk. Content type and length both come from the
 * file itself, so the file must not change between contentLength and writeTo. Each writeTo call
 * reopens the file and counts from zero.
 */
package com.valbetec.dms.model.upload;

import com.valbetec.dms.listeners.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file and reports how much of it has been written, as a percentage.
 * The callback runs on the thread that sends the request.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 4096;

    private File file;
    private ProgressCallback callback;

    /**
     * A body without progress reports.
     *
     * @param file File to be sent
     */
    public ProgressRequestBody(File file) {
        this(file, null);
    }

    /**
     * @param file     File to be sent
     * @param callback Receives the percentage written after every chunk, onFinish once the whole
     *                 file is written and onError if reading or writing fails
     */
    public ProgressRequestBody(File file, @Nullable ProgressCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        // Guessed from the file name's extension, application/octet-stream when unknown.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // written * 100 / total is computed in long, so it cannot overflow even for large files.
        // An empty file never enters the loop, so a total of 0 is never divided by.
        long total = contentLength();
        long written = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                // For example 8192 of 20480 bytes gives 40.
                if (callback != null)
                    callback.onProgressUpdate((int) (written * 100 / total));
            }
        } catch (IOException e) {
            // The callback hears of the failure first, then the exception is rethrown so that the
            // request itself fails.
            if (callback != null)
                callback.onError();
            throw e;
        }
        // Reached only when the whole file was copied without an exception.
        if (callback != null)
            callback.onFinish();
    }
}
