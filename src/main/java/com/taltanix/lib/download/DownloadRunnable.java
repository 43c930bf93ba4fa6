package com.taltanix.lib.download;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the bytes start..end (inclusive) of url into the file path/name at the same offset.
 * Progress goes to the callback as increments and is kept in DownloadTask's "total-done" form, done
 * being the bytes of this range already written, so a later task can resume.
 */
public class DownloadRunnable implements Runnable {

    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Bytes written between two saves of the progress (each save is a synchronous commit).
     */
    private static final long SAVE_STEP = 512 * 1024;

    private final String path;
    private final String name;
    private final String url;
    private final long contentLength;
    private final int threadId;
    private final long start;
    private final long end;
    private final DownloadCallback downloadCallback;

    private volatile boolean isStopped = false;

    public DownloadRunnable(String path, String name, String url, long contentLength, int threadId,
                            long start, long end, DownloadCallback downloadCallback) {
        this.path = path;
        this.name = name;
        this.url = url;
        this.contentLength = contentLength;
        this.threadId = threadId;
        this.start = start;
        this.end = end;
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        File file = new File(path, name);
        // Bytes of this range written by earlier runs; start already skips them.
        long done = DownloadTask.getThreadProgress(url, contentLength, threadId);
        if (start > end) {
            // The whole range was written before.
            downloadCallback.onSuccess(file);
            return;
        }

        Response response = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        long savedDone = done;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=" + start + "-" + end)
                    .build();
            response = DownloadDispatcher.getInstance().okHttpClient().newCall(request).execute();
            int code = response.code();
            ResponseBody body = response.body();
            if ((code != HttpStatus.SC_PARTIAL_CONTENT && code != HttpStatus.SC_OK) || body == null) {
                throw new IOException("download failed " + code + ": " + url);
            }
            inputStream = body.byteStream();
            if (code == HttpStatus.SC_OK) {
                // The server ignored the range and sends the whole file: skip to this range.
                skipFully(inputStream, start);
            }

            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(start);

            long remaining = end - start + 1;
            byte[] buffer = new byte[BUFFER_SIZE];
            while (remaining > 0) {
                if (isStopped) {
                    DownloadTask.saveThreadProgress(url, contentLength, threadId, contentLength + "-" + done);
                    downloadCallback.onPause(done, contentLength);
                    return;
                }
                int len = inputStream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (len == -1) {
                    break;
                }
                randomAccessFile.write(buffer, 0, len);
                remaining -= len;
                done += len;
                if (done - savedDone >= SAVE_STEP) {
                    DownloadTask.saveThreadProgress(url, contentLength, threadId, contentLength + "-" + done);
                    savedDone = done;
                }
                downloadCallback.onProgress(len, contentLength);
            }
            DownloadTask.saveThreadProgress(url, contentLength, threadId, contentLength + "-" + done);
            savedDone = done;
            if (remaining > 0) {
                throw new IOException("stream ended early: " + url);
            }
            downloadCallback.onSuccess(file);
        } catch (Exception e) {
            if (done != savedDone) {
                DownloadTask.saveThreadProgress(url, contentLength, threadId, contentLength + "-" + done);
            }
            downloadCallback.onFailure(e);
        } finally {
            close(randomAccessFile);
            close(inputStream);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Makes the loop end at its next read; the bytes written so far stay saved.
     */
    public void stop() {
        isStopped = true;
    }

    private static void skipFully(InputStream inputStream, long count) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (count > 0) {
            int len = inputStream.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (len == -1) {
                throw new IOException("stream ended early");
            }
            count -= len;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
