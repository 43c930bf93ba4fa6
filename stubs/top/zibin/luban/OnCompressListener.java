// Stand-in for the Luban image-compression library's listener (a small working replacement, since
// no registry serves the library); see README.
package top.zibin.luban;

import java.io.File;

/**
 * Told on the main thread: onStart first, then onSuccess with the compressed file or onError.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
