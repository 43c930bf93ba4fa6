/*
 * Extends the androidx FileProvider and adds no behaviour; its constructor only calls super.
 */
package com.taltanix.lib;

import androidx.core.content.FileProvider;

public class FishFileProvider extends FileProvider {
    public FishFileProvider() {
        super();
    }
}
