/*
 * Stores small values in the app's private SharedPreferences file, named after the package, with
 * an in-memory map in front of it for strings. Each method opens the preferences lazily on first
 * use. Strings are written to both layers and read from memory first, while booleans skip the map
 * and go straight to preferences.
 */
package com.taltanix.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltanix.lib.Core;

import java.util.HashMap;

/*
    可选内容缓存：仅供简单的存取
*/
public class SimpleCacheManager {

    private SimpleCacheManager() {
    }

    public static final SimpleCacheManager getInstance() {
        return SimpleCacheManagerHolder.simpleCacheManager;
    }

    private static final class SimpleCacheManagerHolder {
        private static final SimpleCacheManager simpleCacheManager = new SimpleCacheManager();
    }

    private SharedPreferences sp;
    /**
     * Holds only strings written by putString or found in preferences by getString. Nothing
     * removes entries, so a cached value keeps being returned even if the preferences file is
     * changed by other means.
     */
    private HashMap<Object, Object> memCaches = new HashMap<Object, Object>();

    /**
     * String类型数据缓存
     */
    public void putString(String key, String value) {
        if (sp == null) {
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(),
                    Context.MODE_PRIVATE);
        }
        memCaches.put(key, value);
        sp.edit().putString(key, value).commit();//此处选择同步缓存
    }

    /**
     * String类型数据缓存获取
     */
    public String getString(String key, String defValue) {
        if (memCaches.containsKey(key)) {
            return (String) memCaches.get(key);
        }

        if (sp == null) {
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(),
                    Context.MODE_PRIVATE);
        }
        String cacheStr = sp.getString(key, defValue);
        // Only keys that exist are cached, so a default is never stored. For example,
        // getString("k", "x") on an absent key returns "x" and leaves the map empty, and after
        // putString("k", "y") the next read returns "y".
        if (sp.contains(key)) {
            memCaches.put(key, cacheStr);
        }
        return cacheStr;
    }

    /**
     * boolean类型数据缓存
     */
    public void putBoolean(String key, boolean value) {
        if (sp == null) {
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(),
                    Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * boolean类型数据缓存获取
     */
    public boolean getBoolean(String key, boolean defValue) {
        if (sp == null) {
            sp = Core.getInstance().getApplication().getSharedPreferences(Core.getInstance().getApplication().getPackageName(),
                    Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }

}
