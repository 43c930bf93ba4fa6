package com.taltanix.lib.download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts downloads: asks the server for the file size, then lets a DownloadTask split the file
 * into ranges that run on this dispatcher's thread pool. One task runs per url at a time.
 */
public class DownloadDispatcher {

    /**
     * Number of ranges (threads) a file is split into.
     */
    private static final int THREAD_SIZE = 3;

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final List<DownloadTask> runningTasks = new ArrayList<>();
    private ExecutorService executorService;

    private DownloadDispatcher() {
    }

    public static DownloadDispatcher getInstance() {
        return DownloadDispatcherHolder.INSTANCE;
    }

    private static final class DownloadDispatcherHolder {
        private static final DownloadDispatcher INSTANCE = new DownloadDispatcher();
    }

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    /**
     * The client the range requests go through.
     */
    OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    /**
     * Downloads url into path/fileName. The callback hears the summed progress of all ranges, then
     * success once every range is done, or the first failure. A url already downloading is not
     * started again.
     */
    public void startDownload(final String path, final String fileName, final String url, final DownloadCallback callback) {
        synchronized (this) {
            for (DownloadTask task : runningTasks) {
                if (task.getUrl().equals(url)) {
                    return;
                }
            }
        }
        executorService().execute(new Runnable() {
            @Override
            public void run() {
                long contentLength;
                try {
                    contentLength = requestContentLength(url);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                if (contentLength <= 0) {
                    callback.onFailure(new IOException("unknown content length: " + url));
                    return;
                }
                startTask(path, fileName, url, contentLength, callback);
            }
        });
    }

    private void startTask(String path, String fileName, String url, long contentLength, final DownloadCallback callback) {
        // The task is removed from the running list when it ends either way, so a failed url can
        // be started again.
        final DownloadTask[] taskHolder = new DownloadTask[1];
        DownloadTask task = new DownloadTask(path, fileName, url, THREAD_SIZE, contentLength, new DownloadCallback() {
            @Override
            public void onFailure(Exception e) {
                recyclerTask(taskHolder[0]);
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(File file) {
                recyclerTask(taskHolder[0]);
                callback.onSuccess(file);
            }

            @Override
            public void onProgress(long progress, long total) {
                callback.onProgress(progress, total);
            }

            @Override
            public void onPause(long progress, long total) {
                callback.onPause(progress, total);
            }
        });
        taskHolder[0] = task;
        synchronized (this) {
            runningTasks.add(task);
        }
        task.init();
    }

    private long requestContentLength(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        Response response = okHttpClient.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("request failed " + response.code() + ": " + url);
            }
            return response.body().contentLength();
        } finally {
            response.close();
        }
    }

    /**
     * Drops a finished task from the running list.
     */
    public synchronized void recyclerTask(DownloadTask task) {
        runningTasks.remove(task);
    }
}
