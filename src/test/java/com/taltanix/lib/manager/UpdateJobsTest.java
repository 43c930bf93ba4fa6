/*
 * Tests the update flow: update info and state, APK download through DownloadService and
 * DownloadTask, the hand-off to the installer, the update dialog, the hotfix progress bar and
 * exit. Before each test, external storage is pointed at one temporary directory per JVM, and
 * SimpleCacheManager's caches are emptied so that saved download progress starts blank. service()
 * builds a DownloadService and registers its binder for bindService. deliver() hands the next
 * recorded start intent to onStartCommand, because Robolectric only records startService calls.
 * The last tests drive DownloadTask directly to check range resume, the success cache and single
 * success reporting.
 */
package com.taltanix.lib.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.ralneria.by001.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.bean.UpdateInfo;
import com.taltanix.lib.core.R;
import com.taltanix.lib.download.DownloadCallback;
import com.taltanix.lib.download.DownloadService;
import com.taltanix.lib.download.DownloadTask;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.security.Permission;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** issue 8: update info and state, APK download and install, the update dialog, hotfix bar, exit. */
public class UpdateJobsTest extends GameTestBase {

    /** One external storage for the JVM: DownloadService.DOWNLOAD_PATH and FileProvider keep the first. */
    private static Path storage;

    @Before
    public void fixStorage() throws Exception {
        // The directory is created lazily on first use and then reused by every later test.
        if (storage == null) {
            storage = Files.createTempDirectory("by001-ext");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // a new process: the download's cache starts from this test's empty preferences
        Field caches = SimpleCacheManager.class.getDeclaredField("memCaches");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(SimpleCacheManager.getInstance())).clear();
        setField(SimpleCacheManager.getInstance(), "sp", null);
    }

    private static String apkUrl() {
        return server.url() + "/download/by001_inner.apk";
    }

    private byte[] apk() throws Exception {
        // These are the bytes the server serves, used as the expected file content.
        try (InputStream in = new URL(apkUrl()).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The service as Android runs it: one instance, bound and started by the intents the app sent. */
    private DownloadService service() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // bindService for DownloadService now connects to this instance's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), service.onBind(null));
        return service;
    }

    private static void deliver(DownloadService service) {
        // The intent the app started is handed over by hand, with start id 1.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        service.onStartCommand(intent, 0, 1);
    }

    /** Lets the given time pass on the main looper's clock (delayed posts), then the real time too. */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle(20);
    }

    private static void awaitInstall() {
        // Polls for up to 10 s, 100 ms of looper time per pass, ignoring any started activity that
        // is not ACTION_VIEW. The APK must be offered through the file provider's content URI
        // under external/downloads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            later(100);
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                assertEquals("application/vnd.android.package-archive", intent.getType());
                assertEquals("content://com.ralneria.by001.fileprovider/external/downloads/by001_inner.apk",
                        intent.getData().toString());
                return;
            }
        }
        fail("the APK was not handed to the installer");
    }

    @Test
    public void updateInfoAndState() {
        assertNotNull(game.findViewById(android.R.id.content).findViewWithTag("SplashScreen"));
        // State 1 holds before any info arrives. The hotfix bar is opened so the test can check
        // that the update info closes it.
        assertEquals(1, JsToJava.getUpdateState());
        JsToJava.hotfixProgress(10);
        JsToJava.getUpdateInfo();
        String info = script("onSuccess('24'");
        // The default info has force 9 and the inner APK URL. The splash is gone once the info has
        // been handled.
        assertTrue(info, info.contains("\"force\":9") && info.contains("by001_inner.apk"));
        assertNull(game.findViewById(android.R.id.content).findViewWithTag("SplashScreen"));
        later(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The finally block restores the server's default info so later tests see force 9 again.
        server.setUpdateInfo(2, "2.0", "new");
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            idle(1000);
            assertEquals(2, JsToJava.getUpdateState());
        } finally {
            server.setUpdateInfo(9, "1.0", "");
        }
    }

    @Test
    public void notForcedDownloadsInBackgroundAndInstalls() throws Exception {
        DownloadService service = service();
        // "0" means not forced: a toast, then a notification whose id is the layout resource id.
        JsToJava.updateApp("0", apkUrl());
        assertEquals("后台下载中...", ShadowToast.getTextOfLatestToast());
        deliver(service);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(R.layout.notification_item));
        awaitInstall();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // After the download completes, the notification gains a content intent.
        assertNotNull(shadowOf(notifications).getNotification(R.layout.notification_item).contentIntent);
        assertArrayEquals(apk(), Files.readAllBytes(new File(DownloadService.DOWNLOAD_PATH, "by001_inner.apk").toPath()));
    }

    @Test
    public void forcedShowsProgressAndInstallButton() throws Exception {
        DownloadService service = service();
        // "1" means forced: a progress dialog with an install button, and no notification.
        JsToJava.updateApp("1", apkUrl());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        View install = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        install.performClick();
        // Pressing install before the download finishes only shows a toast.
        assertEquals("请等待下载完成~", ShadowToast.getTextOfLatestToast());
        deliver(service);
        awaitInstall();
        assertEquals(100, dialog.getProgress());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNull(shadowOf(notifications).getNotification(R.layout.notification_item));
        // After completion, the same button starts the installer.
        install.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPermissionAsksThenResumesAndEmptyUrlIsRefused() {
        // Without storage permission no service starts, and the game asks with request code 1002.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JsToJava.updateApp("0", apkUrl());
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(1002, shadowOf(game).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting through the callback starts the service with the URL that was held back.
        game.onRequestPermissionsResult(1002, asked, granted);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(apkUrl(), start.getStringExtra(DownloadService.DOWN_LOAD_URL));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadService service = service();
        // An empty URL still starts the service, which answers with an error toast.
        JsToJava.updateApp("0", "");
        deliver(service);
        idle(100);
        assertEquals("下载地址错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDialogForcedHasNoCancelAndStartsDownload() {
        UpdateInfo info = new UpdateInfo();
        // Force 1 gives a dialog that cannot be cancelled and has its negative button hidden. The
        // positive button starts the service with DOWN_TYPE true.
        info.setForce(1);
        info.setVersion("2.0");
        info.setUrl(apkUrl());
        service();
        UpdateManager.getInstance().handleUpdate(game, info);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(apkUrl(), start.getStringExtra(DownloadService.DOWN_LOAD_URL));
        assertTrue(start.getBooleanExtra(DownloadService.DOWN_TYPE, false));

        // Force 2 makes the same dialog cancelable and shows the negative button.
        info.setForce(2);
        UpdateManager.getInstance().handleUpdate(game, info);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void hotfixBarMovesForwardAndClosesAbove100() {
        JsToJava.hotfixProgress(50);
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在更新文件...", shadowOf(bar).getTitle());
        // After 50 the bar shows at least 30, and a later 20 does not pull it below that. Any
        // value above 100 sets it to 100, then closes it 300 ms later.
        assertTrue(bar.getProgress() >= 30);
        JsToJava.hotfixProgress(20);
        assertTrue(bar.getProgress() >= 30);
        JsToJava.hotfixProgress(101);
        assertEquals(100, bar.getProgress());
        later(300);
        assertFalse(bar.isShowing());
        // the bar's ticker thread ends with it
        for (int i = 0; i < 100 && ticking(); i++) {
            idle(20);
        }
        assertFalse(ticking());
    }

    private static boolean ticking() {
        // Any live thread with a frame in a nested or anonymous class of JsToJava counts as the
        // ticker.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(JsToJava.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void exitAndUpdateExitFinishAndEndProcess() {
        // The exit code is trapped, so the JVM keeps running while the activity finishes. setUp
        // then starts a fresh game for the second call.
        assertEquals(0, trapExit(JsToJava::exit));
        assertTrue(game.isFinishing());
        setUp();
        assertEquals(0, trapExit(JsToJava::updateExit));
        assertTrue(game.isFinishing());
    }

    // ---- the rules the download rests on

    /** A task over the server stand-in that counts its successes. */
    private static void run(String url, int threads, long length, AtomicInteger successes) {
        // init starts the task. onSuccess is the only callback that is counted.
        new DownloadTask(DownloadService.DOWNLOAD_PATH, "rule.apk", url, threads, length, new DownloadCallback() {
            public void onFailure(Exception e) { fail(e.toString()); }
            public void onSuccess(File file) { successes.incrementAndGet(); }
            public void onProgress(long p, long total) { }
            public void onPause(long p, long total) { }
        }).init();
    }

    private static void awaitSuccesses(AtomicInteger successes, int count) {
        // Waits up to 10 s. The extra 200 ms of idle lets a duplicate success be counted before
        // the exact-count assert.
        long end = System.currentTimeMillis() + 10000;
        while (successes.get() < count && System.currentTimeMillis() < end) {
            idle(20);
        }
        idle(200);
        assertEquals(count, successes.get());
    }

    @Test
    public void rangesResumeFromSavedProgressAndSuccessIsCached() throws Exception {
        byte[] apk = apk();
        long length = apk.length;
        String url = apkUrl();
        File file = new File(DownloadService.DOWNLOAD_PATH, "rule.apk");
        file.getParentFile().mkdirs();
        // an earlier run, cut off: range 1 had 1000 bytes written (left as zeros to tell them apart)
        long block = length / 3;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The file is sized so that range 1's first 1000 bytes exist on disk.
            raf.setLength(block + 1000);
        }
        // The saved value is the total length, a dash and the bytes written, here 1000 for range
        // 1.
        DownloadTask.saveThreadProgress(url, length, 1, length + "-1000");
        AtomicInteger successes = new AtomicInteger();
        run(url, 3, length, successes);
        awaitSuccesses(successes, 1);
        byte[] got = Files.readAllBytes(file.toPath());
        byte[] expected = apk.clone();
        // Those 1000 bytes stay zero, which shows the resume skipped them rather than fetching
        // them again.
        Arrays.fill(expected, (int) block, (int) block + 1000, (byte) 0);
        assertArrayEquals(expected, got);
        assertEquals(block, DownloadTask.getThreadProgress(url, length, 1));
        assertEquals(length - 2 * block, DownloadTask.getThreadProgress(url, length, 2));

        // done before: success at once, from the saved path, no download
        run(url, 3, length, successes);
        // A task that already succeeded reports success within the run call itself, with no
        // waiting.
        assertEquals(2, successes.get());
        // the file is gone: the saved progress is not trusted, the whole file comes again
        assertTrue(file.delete());
        run(url, 3, length, successes);
        awaitSuccesses(successes, 3);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Ranges that end together are counted without loss: the task reports success once. */
    @Test
    public void manyRangesAllDoneReportSuccessOnce() throws Exception {
        // 300 ranges of 4k bytes each, all saved as complete, so every range finishes at once. The
        // loop over k repeats this with ten lengths, and each must give exactly one success.
        int threads = 300;
        File file = new File(DownloadService.DOWNLOAD_PATH, "rule.apk");
        file.getParentFile().mkdirs();
        for (int k = 1; k <= 10; k++) {
            long length = threads * 4L * k;
            Files.write(file.toPath(), new byte[(int) length]);
            for (int i = 0; i < threads; i++) {
                // Each range's saved progress, 4 * k, equals its full size.
                DownloadTask.saveThreadProgress(apkUrl(), length, i, length + "-" + 4 * k);
            }
            AtomicInteger successes = new AtomicInteger();
            run(apkUrl(), threads, length, successes);
            awaitSuccesses(successes, 1);
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the target's own class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private void setUp() {
        try {
            // A checked failure from startGame is rethrown as an assertion error, so a test can
            // call this without declaring exceptions.
            startGame();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int trapExit(Runnable call) {
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // This manager allows every permission except exit. It records the code and throws, so the
        // call returns instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            call.run();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager comes back even when the call throws something else.
            System.setSecurityManager(before);
        }
        // -1 means no exit was attempted.
        return status[0];
    }
}
