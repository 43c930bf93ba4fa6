package com.taltanix.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.by001.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.core.R;
import com.taltanix.lib.dialog.SelectPhotoDialog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** issue 5: nickname, avatar from camera or album, default avatar, shipping info. */
public class ProfileJobsTest extends GameTestBase {

    /** One external storage for the JVM, as FileProvider keeps the first. */
    private static Path storage;

    @Before
    public void login() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("by001-ext");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // each test's game activity is new: the photo sheet is then made again for it
        JsToJava.visitorLogin();
        script("onSuccess('3'");
    }

    private static JSONObject user() {
        return JSON.parseObject(JsToJava.getUserInfo());
    }

    private static JSONObject msg(String script) {
        String json = script.substring(script.indexOf("','") + 3, script.length() - 2);
        return JSON.parseObject(json);
    }

    /** Opens the photo sheet through the bridge and taps one of its rows; returns the intent started. */
    private Intent pick(int row) {
        JsToJava.updateAvatar();
        idle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof SelectPhotoDialog && sheet.isShowing());
        sheet.findViewById(row).performClick();
        assertFalse(sheet.isShowing());
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void updateNickNameStoresItOnTheServerAndInTheCachedUser() {
        JsToJava.updateNickName("渔夫★");
        assertEquals("修改成功", msg(script("onSuccess('11'")).getString("msg"));
        assertEquals("渔夫★", user().getString("nickName"));
        assertFalse(user().getBooleanValue("updateNickName"));
    }

    @Test
    public void emojiRuleRejectsSurrogatesAndControlCharsButNotOtherSymbols() {
        String before = user().getString("nickName");
        for (String nick : new String[]{"😀", "ab😀", "a\u0001b"}) {
            JsToJava.updateNickName(nick);
            assertEquals("cc.Proxy.onFailed('11','昵称不支持emoji表情哦~')", script("'11'"));
        }
        idle(300);
        assertEquals(before, user().getString("nickName"));
        // characters of the basic plane, tabs included, are not taken for emoji
        JsToJava.updateNickName("❤\t中");
        script("onSuccess('11'");
        assertEquals("❤\t中", user().getString("nickName"));
    }

    @Test
    public void updateAvatarFromTheAlbumUploadsTheCompressedPicture() throws Exception {
        Intent intent = pick(R.id.tv_choose_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        assertEquals("image/*", intent.getType());
        File picked = image(new File(app().getFilesDir(), "album.png"));
        shadowOf(game).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String url = msg(script("onSuccess('12'")).getString("msg");
        assertTrue(url, url.startsWith(server.url() + "/avatar/u") && url.endsWith(".jpg"));
        assertEquals(url, user().getString("headImg"));
    }

    @Test
    public void updateAvatarFromTheCameraUploadsThePhotoTaken() throws Exception {
        Intent intent = pick(R.id.tv_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes through the app's file provider
        assertEquals("content://com.ralneria.by001.fileprovider/external/by/", output.toString().replaceAll("[^/]*$", ""));
        image(storage.resolve(output.getPath().substring("/external/".length())).toFile());
        shadowOf(game).receiveResult(intent, Activity.RESULT_OK, null);
        String url = msg(script("onSuccess('12'")).getString("msg");
        assertEquals(url, user().getString("headImg"));
    }

    @Test
    public void cancelledPicksAndAnEmptyCompressedFileSendNothing() throws Exception {
        String before = user().getString("headImg");
        File picked = image(new File(app().getFilesDir(), "album.png"));
        Intent album = pick(R.id.tv_choose_photo);
        shadowOf(game).receiveResult(album, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(picked)));
        Intent camera = pick(R.id.tv_take_photo);
        shadowOf(game).receiveResult(camera, Activity.RESULT_FIRST_USER, null);
        idle(1500);
        assertTrue(Cocos2dxJavascriptJavaBridge.takeScripts().isEmpty());

        // the compressed file turns out empty before its listener hears of it
        File cache = app().getCacheDir();
        for (File old : cache.listFiles()) {
            old.delete();
        }
        album = pick(R.id.tv_choose_photo);
        shadowOf(game).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File compressed = null;
        for (long end = System.currentTimeMillis() + 5000; compressed == null && System.currentTimeMillis() < end; ) {
            File[] files = cache.listFiles((dir, name) -> name.startsWith("luban_"));
            compressed = files != null && files.length > 0 && files[0].length() > 0 ? files[0] : null;
        }
        Thread.sleep(300);
        try (RandomAccessFile file = new RandomAccessFile(compressed, "rw")) {
            file.setLength(0);
        }
        idle(1500);
        assertTrue(Cocos2dxJavascriptJavaBridge.takeScripts().isEmpty());
        assertEquals(before, user().getString("headImg"));
    }

    @Test
    public void updateLocalAvatarTakesTheServersDefaultPicture() {
        JsToJava.updateLocalAvatar("3");
        String url = msg(script("onSuccess('20'")).getString("msg");
        assertEquals(server.url() + "/avatar/default/3.png", url);
        assertEquals(url, user().getString("headImg"));
    }

    @Test
    public void receiveInfoComesBackWithEachFieldInItsPlace() {
        JsToJava.updateUserReceiveInfo("北京市 1号", "张三", "13800000000");
        script("onSuccess('8'");
        JsToJava.queryUserReceiveInfo();
        JSONObject info = msg(script("onSuccess('7'"));
        assertEquals("北京市 1号", info.getString("receiverAddress"));
        assertEquals("张三", info.getString("receiverName"));
        assertEquals("13800000000", info.getString("receiverMobile"));
    }
}
