// Stand-in for the Luban image-compression library (a small working replacement, since no
// registry serves the library); see README.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses one image: read whole, decoded with a power-of-two sample size so its long side is
 * at most MAX_SIDE pixels, then written as a JPEG of quality JPEG_QUALITY into the cache folder.
 * The work runs on a background thread; the listener is told on the main thread.
 */
public class Luban {

    /**
     * The one compression level the stand-in has.
     */
    public static final int THIRD_GEAR = 3;

    /**
     * The stub always limits the long side to 1280 pixels and encodes at quality 60, whatever the
     * image; Luban's third gear instead works out the target dimensions and quality from each
     * image's own size and aspect ratio.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /**
     * The stand-in has one level (THIRD_GEAR), so the gear changes nothing.
     */
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts the compression.
     */
    public void launch() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(compress(), null);
                } catch (Throwable e) {
                    deliver(null, e);
                }
            }
        }, "luban").start();
    }

    private void deliver(final File result, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }

    private File compress() throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no image file: " + file);
        }
        byte[] image = readAll(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("not an image: " + file);
        }
        int sampleSize = 1;
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + file);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        boolean encoded = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        bitmap.recycle();
        if (!encoded) {
            throw new IOException("cannot encode image: " + file);
        }
        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            jpeg.writeTo(stream);
        } finally {
            stream.close();
        }
        return out;
    }

    private static byte[] readAll(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
