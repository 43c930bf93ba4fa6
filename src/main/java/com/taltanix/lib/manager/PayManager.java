/*
 * Starts a payment by opening a screen class found by name. The caller's listener is kept in the
 * singleton and can be read back through getPayResultListener.
 */
package com.taltanix.lib.manager;

import android.text.TextUtils;

import com.taltanix.lib.pay.PayResultListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PayManager {

    private PayResultListener payResultListener;

    private PayManager() {

    }

    public static PayManager getInstance() {
        return PayManagerHolder.payManager;
    }

    public PayResultListener getPayResultListener() {
        return payResultListener;
    }

    public void pay(String params, PayResultListener payResultListener) {
        // Empty params or a null listener return silently, and any earlier listener stays in
        // place.
        if (TextUtils.isEmpty(params) || payResultListener == null) {
            return;
        }
        this.payResultListener = payResultListener;

        // Calls static startPayAct(String) on the class found by name. If the class or method is
        // missing, or the call throws, the stack trace is printed and this method never calls the
        // listener.
        try {
            Class<?> payActClz = Class.forName("com.taltanix.lib.ui.PayAct");
            Method startPayAct = payActClz.getMethod("startPayAct",String.class);
            startPayAct.invoke(null,params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    private static final class PayManagerHolder {
        private final static PayManager payManager = new PayManager();
    }


}
