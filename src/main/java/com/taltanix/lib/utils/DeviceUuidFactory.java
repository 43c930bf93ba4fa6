/*
 * Gives one device UUID per app install. It is computed on the first construction, stored in
 * private prefs, and then held in a static field that all instances read.
 */
package com.taltanix.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Description: 设备唯一标识 com.taltanix.lib.utils.DeviceUuidFactory
 * <p>
 * 第一次生成后存入 SharedPreferences, 之后一直返回同一个 UUID. 生成时由 ANDROID_ID 得出
 * (同一设备同一签名下不变); 取不到 ANDROID_ID 或是已知的模拟器/缺陷值时用随机 UUID.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** 部分 2.2 设备共用的错误 ANDROID_ID */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * Static, so only the first constructor call uses its Context; later instances just reuse the
     * value.
     */
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Double-checked with a volatile field, so once the value is set, later constructions skip
        // the lock.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null && androidId.length() > 0 && !BAD_ANDROID_ID.equals(androidId)) {
                            // Name-based UUID: the same ANDROID_ID always maps to the same UUID.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                        } else {
                            uuid = UUID.randomUUID();
                        }
                        // apply() writes asynchronously, but the static field already holds the
                        // value.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
