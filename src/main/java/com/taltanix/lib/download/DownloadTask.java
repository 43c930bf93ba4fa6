/*
 * Splits one HTTP download into byte ranges, one DownloadRunnable per thread, and merges their
 * callbacks into a single DownloadCallback. init first checks a cached success path, then reads
 * each thread's saved progress so ranges resume where they stopped, and submits the runnables to
 * the DownloadDispatcher executor. Per-range progress and the success marker live in
 * SimpleCacheManager, under keys built from the url and the content length. Runnable callbacks
 * synchronize on this task; the first failure stops every runnable, and the last success reports
 * the file and recycles the task.
 */
package com.taltanix.lib.download;

import android.text.TextUtils;

import com.taltanix.lib.manager.SimpleCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务对象
 */
public class DownloadTask {

    //下载地址
    private String url;

    //文件名
    private String name;

    //下载根目录
    private String downLoadPath;
    //下载线程数
    private int mThreadSize;
    //文件大小
    private long mContentLength;
    //下载成功数量
    private volatile int mSuccessNumber;

    /**
     * Filled by init and read by stopDownload; holds only the runnables init actually created.
     */
    private List<DownloadRunnable> mDownloadRunnables;
    private DownloadCallback mDownloadCallback; //下载状态回调

    /**
     * Sum of the resumed offsets plus the progress reported by runnables, changed only under the
     * task's lock once runnables run.
     */
    private long mTotalProgress;


    /**
     * Guarded by the task's monitor inside the callbacks, so only the first failure is reported
     * and triggers stopDownload; init resets it.
     */
    boolean hasFailed = false;

    public DownloadTask(String downLoadPath, String name, String url, int threadSize, long contentLength, DownloadCallback downloadCallback) {
        this.name = name;
        this.url = url;
        this.downLoadPath = downLoadPath;
        this.mThreadSize = threadSize;
        this.mContentLength = contentLength;
        mDownloadRunnables = new ArrayList<>();
        mDownloadCallback = downloadCallback;
    }

    /**
     * 初始化下载任务
     */
    public void init() {
        hasFailed = false;
        //获取下载成功的文件路径
        String filePath = getDownLoadSuccessFilePath(url, mContentLength);
        // A cached path counts as finished only if the file is still on disk; otherwise the
        // download runs again.
        File localFile = new File(downLoadPath, name);
        // 判断文件是否下载完
        if (!TextUtils.isEmpty(filePath) && localFile.exists()) {
            if (mDownloadCallback != null)
                mDownloadCallback.onSuccess(localFile);
            return;
        } else {
            // Clears the old marker, so a later init cannot skip the download before every range
            // has succeeded again.
            saveDownLoadSuccessFilePath(url, mContentLength, "");
        }
        for (int i = 0; i < mThreadSize; i++) {
            /*
             * 使用Ｉ拿到线程下载的起始位置和下载大小
             * */
            long blockSize = mContentLength / mThreadSize;
            long start = i * blockSize;
            long end = start + blockSize - 1;
            // The last range takes the remainder of the division: with 10 bytes and 3 threads,
            // blockSize is 3 and the ranges are 0-2, 3-5 and 6-9.
            if (i == mThreadSize - 1) {
                end = mContentLength - 1;
            }
            //已下载数据大小，最新开始位置
            long newStartPosition = getThreadProgress(url, mContentLength, i);
            // Saved progress counts only when the file exists; it is added to the running total
            // and shifts start, so 250 saved bytes on range 0-499 resume at 250.
            if (newStartPosition != 0 && localFile.exists()) {
                mTotalProgress += newStartPosition;
                // A saved value equal to the whole content length creates no runnable for this
                // index.
                if (newStartPosition == mContentLength) {
                    continue;
                } else {
                    start = start + newStartPosition;
                }
            } else {
                // Fresh ranges record contentLength-0, which getThreadProgress reads back as 0.
                saveThreadProgress(url, mContentLength, i, mContentLength + "-0");
            }
            //创建任务
            DownloadRunnable downloadRunnable = new DownloadRunnable(downLoadPath, name, url, mContentLength, i, start, end, new DownloadCallback() {
                @Override
                public void onFailure(final Exception e) {
                    synchronized (DownloadTask.this) {
                        if (!hasFailed) {
                            mDownloadCallback.onFailure(e);
                            //停止下载 停止别的线程继续下载
                            stopDownload();
                            //标识已经失败回调
                            hasFailed = true;
                        }
                    }
                }

                @Override
                public void onSuccess(final File localFile) {
                    // The counter is raised under the lock, but the comparison uses the local
                    // copy, so at most one callback sees the final count.
                    int successNumber;
                    synchronized (DownloadTask.this) {
                        successNumber = ++mSuccessNumber;
                    }
                    if (successNumber == mThreadSize) {
                        mDownloadCallback.onSuccess(localFile);
                        // 只有所有的线程全部完成了，才能将这个任务进行告知
                        DownloadDispatcher.getInstance().recyclerTask(DownloadTask.this);

                        // The path is stored as the success marker only when the file exists,
                        // which lets the next init finish at once.
                        if (localFile != null && localFile.exists()) {
                            saveDownLoadSuccessFilePath(url, mContentLength, localFile.getPath());
                        }
                    }
                }

                @Override
                public void onProgress(long progress, long max) {
                    // Progress is added and forwarded inside the lock, so concurrent runnables
                    // report one consistent total.
                    synchronized (DownloadTask.this) {
                        mTotalProgress += progress;
                        mDownloadCallback.onProgress(mTotalProgress, max);
                    }
                }

                @Override
                public void onPause(long progress, long max) {
                    mDownloadCallback.onPause(progress, max);
                }
            });
            mDownloadRunnables.add(downloadRunnable);
        }
        // Runnables are submitted only after all of them are in the list, so a stopDownload caused
        // by a failure walks a list that is no longer growing.
        for (DownloadRunnable downloadRunnable : mDownloadRunnables) {
            DownloadDispatcher.getInstance().executorService().execute(downloadRunnable);
        }
    }


    /**
     * The key joins the url, the content length and the word success: url u with length 100 gives
     * u100success.
     */
    public static void saveDownLoadSuccessFilePath(String url, long contentLength, String value) {
        SimpleCacheManager.getInstance().putString(url + contentLength + "success", value);
    }

    public static String getDownLoadSuccessFilePath(String url, long contentLength) {
        return SimpleCacheManager.getInstance().getString(url + contentLength + "success", "");
    }

    /**
     * The per-thread key appends a dash and the thread index: url u, length 100 and thread 2 give
     * u100-2.
     */
    public static void saveThreadProgress(String url, long contentLength, int threadId, String value) {
        SimpleCacheManager.getInstance().putString(url + contentLength + "-" + threadId, value);
    }

    public static long getThreadProgress(String url, long contentLength, int threadId) {
        String info = SimpleCacheManager.getInstance().getString(url + contentLength + "-" + threadId, "");
        if (!TextUtils.isEmpty(info)) {
            // Values have the form length-bytes, and the part after the first dash is the resumed
            // byte count, so 100-40 yields 40; a non-numeric part throws NumberFormatException.
            String[] split = info.split("-");
            return Long.valueOf(split[1]);
        }
        return 0;
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // Only the runnables created by init are stopped; before init the list is empty and this
        // does nothing.
        for (DownloadRunnable downloadRunnable : mDownloadRunnables) {
            downloadRunnable.stop();
        }
    }

    public String getUrl(){
        return url;
    }
}
