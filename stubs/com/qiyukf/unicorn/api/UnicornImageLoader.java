// Stand-in for the QiYu customer-service SDK's image loader, so the project's code runs without
// the QiYu SDK; see README.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Loads the images the service page shows; the app hands one to Unicorn.init.
 */
public interface UnicornImageLoader {

    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
