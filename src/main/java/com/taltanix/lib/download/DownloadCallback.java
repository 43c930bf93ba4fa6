/*
 * Callback through which a download reports failure, the finished file, progress and pause as done
 * and total amounts.
 */
package com.taltanix.lib.download;

import java.io.File;

/**
 * 下载回调接口
 */
public interface DownloadCallback {

  void onFailure(Exception e);

  void onSuccess(File file);

  void onProgress(long progress, long total);

  void onPause(long progress, long total);
}
