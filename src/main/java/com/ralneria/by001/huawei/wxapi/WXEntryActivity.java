/*
 * WeChat callback entry activity for this package; it adds nothing, so all handling comes from
 * BaseWXEntryActivity.
 */
package com.ralneria.by001.huawei.wxapi;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taltanix.lib.wxapi.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
