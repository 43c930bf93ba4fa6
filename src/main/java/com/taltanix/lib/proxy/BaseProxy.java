/*
 * Lets the library call a channel manager that may or may not be compiled in, with subclasses
 * naming only that manager's class. The first Proxy call of any kind triggers one reflective
 * lookup in getRemoteProxy(), and the result (the manager or null) is cached in the two fields.
 * Every override then passes its arguments through unchanged, or returns quietly when the cache
 * holds null. Callers need no presence check and no init order, because the lookup happens on
 * whichever call comes first.
 */
package com.taltanix.lib.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.plugin.Proxy;

import java.lang.reflect.Method;

/**
 * Forwards every Proxy call to the channel's manager, named by getRemoteClassName() and reached
 * through its static getInstance(). When that class is not in the build the calls do nothing.
 */
public abstract class BaseProxy implements Proxy {

    /**
     * Cached manager instance; null both before the first lookup and after a failed one, so it is
     * read only together with loaded.
     */
    private Proxy remoteProxy;
    /**
     * Set once and never cleared, so the lookup runs at most once per proxy object.
     */
    private boolean loaded;

    /**
     * Full name of the channel manager class this proxy forwards to.
     */
    public abstract String getRemoteClassName();

    /**
     * Loads the remote manager on first use; null when it is absent.
     */
    protected synchronized Proxy getRemoteProxy() {
        // The method is synchronized, so two threads making their first calls at once still run
        // the lookup only once and both see the same result.
        if (!loaded) {
            // Set before the attempt, so a missing class is not searched for again on every later
            // call; the null result is final for this object.
            loaded = true;
            try {
                // Resolves the name through the loader of this class, so the manager must be
                // packaged in the same app build.
                Class<?> remoteClass = Class.forName(getRemoteClassName());
                // Needs a public method named getInstance with no parameters; a different
                // signature throws NoSuchMethodException and ends in the catch below.
                Method getInstance = remoteClass.getMethod("getInstance");
                // The null target means getInstance must be static. A returned object that does
                // not implement Proxy throws ClassCastException, which is also caught.
                remoteProxy = (Proxy) getInstance.invoke(null);
            } catch (Exception e) {
                // Any reflective failure is only printed; no exception reaches the caller of the
                // Proxy method.
                e.printStackTrace();
                remoteProxy = null;
            }
        }
        // Example: getRemoteClassName() names a class absent from the build, so the first call
        // prints the stack trace and returns null. Each later call returns null at once without
        // retrying.
        return remoteProxy;
    }

    @Override
    public void initApplication(Application app) {
        // Every override below repeats this pattern: fetch the cached manager (triggering the
        // lookup on the very first call) and skip the call when it is null.
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.initApplication(app);
        }
    }

    @Override
    public void bindMainActivityLifeCircle(int code, Activity context) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.bindMainActivityLifeCircle(code, context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onNewIntent(intent);
        }
    }

    /**
     * With no manager the payResultListener is never called, so a caller waiting on it gets no
     * result at all.
     */
    @Override
    public void pay(String payCode, PayResultListener payResultListener) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.pay(payCode, payResultListener);
        }
    }

    /**
     * As with pay, a missing manager means loginResultLisenter receives no callback of any kind.
     */
    @Override
    public void login(Activity context, int type, LoginResultLisenter loginResultLisenter) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.login(context, type, loginResultLisenter);
        }
    }

    @Override
    public void autoLogin(Activity context, LoginResultLisenter loginResultLisenter) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.autoLogin(context, loginResultLisenter);
        }
    }

    @Override
    public void logout() {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.logout();
        }
    }

    @Override
    public void reportUserInfo(String userInfo) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.reportUserInfo(userInfo);
        }
    }

    @Override
    public void onRegister(int registerChannel, Boolean newRegister) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onRegister(registerChannel, newRegister);
        }
    }

    @Override
    public void onLoginSuccess(String userId) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onLoginSuccess(userId);
        }
    }

    /**
     * Arguments are passed through as given; the amount stays a float and is neither checked nor
     * converted here.
     */
    @Override
    public void onOrderCreated(String orderNo, String currency, float amount) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onOrderCreated(orderNo, currency, amount);
        }
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onConfigurationChanged(context, newConfig);
        }
    }

    @Override
    public void onRestoreInstanceState(Activity context, Bundle savedInstanceState) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onRestoreInstanceState(context, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onSaveInstanceState(context, outState);
        }
    }

    @Override
    public void attachBaseContext(Application app, Context base) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.attachBaseContext(app, base);
        }
    }

    @Override
    public void onLowMemory(Application app) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onLowMemory(app);
        }
    }

    @Override
    public void onTrimMemory(Application app, int level) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onTrimMemory(app, level);
        }
    }

    @Override
    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onAppConfigurationChanged(app, newConfig);
        }
    }

    @Override
    public void onTerminate(Application app) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onTerminate(app);
        }
    }

    @Override
    public void onKeyBackDown(Activity context) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onKeyBackDown(context);
        }
    }

    /**
     * The permission arrays are handed over as they are, so the manager sees exactly what the
     * activity received.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void bindToThirdAccount(Activity context, LoginResultLisenter loginResultLisenter) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.bindToThirdAccount(context, loginResultLisenter);
        }
    }

    @Override
    public void enterSDKPage(int type) {
        Proxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.enterSDKPage(type);
        }
    }
}
