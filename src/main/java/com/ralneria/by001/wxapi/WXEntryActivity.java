package com.ralneria.by001.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taltanix.lib.wxapi.BaseWXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXEntryActivity extends BaseWXEntryActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The base class closes the activity on every request. WeChat delivers a launch as a request
     * (LaunchFromWX.Req), which also opens LaunchActivity by explicit component in a new task.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        if (baseReq.getType() == ConstantsAPI.COMMAND_LAUNCH_BY_WX) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.ralneria.by001", "org.cocos2dx.javascript.LaunchActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
