/*
 * Tests the mobile-data widget end to end. A proxy stands in for the connectivity service and
 * keeps the data flag in mobileData, widget taps start DataWidgetActivity, and the widget's views
 * are re-read after a connectivity broadcast. With Wi-Fi on, a tap only shows a toast and leaves
 * data on; with Wi-Fi off, it turns data off and the redrawn widget shows the off icon. Finally, a
 * widget placed through DataWidgetAppInfo is checked to be drawn in the current state and to
 * accept taps.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IInterface;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The widget-manager shadow is the one ToggleWidgetTest defines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToggleWidgetTest.ProviderWidgetManager.class)
public class DataWidgetTest {

    /** The mobile-data calls of the connectivity service on the phones the app targets (gone in SDK 35). */
    public interface OldDataSwitch {
        boolean getMobileDataEnabled();

        void setMobileDataEnabled(boolean enabled);
    }

    /**
     * A one-element array lets the proxy's lambda write the flag. Being static, it outlives a test
     * and is reset by installOldDataSwitch.
     */
    static final boolean[] mobileData = { true };

    /** Host fix: a connectivity service that still answers the mobile-data calls, data on. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void installOldDataSwitch() throws Exception {
        mobileData[0] = true;
        // Loaded by name because this interface is hidden from the public SDK.
        Class icm = Class.forName("android.net.IConnectivityManager");
        // The proxy implements the hidden interface, so it can be registered as the connectivity
        // binder, and OldDataSwitch, so calls to the two old methods reach this handler.
        Object service = Proxy.newProxyInstance(OldDataSwitch.class.getClassLoader(),
                new Class<?>[] { icm, OldDataSwitch.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getMobileDataEnabled":
                        return mobileData[0];
                    case "setMobileDataEnabled":
                        // Stores the new flag, which later reads return; after a tap turns data
                        // off, mobileData[0] is false.
                        mobileData[0] = (Boolean) args[0];
                        return null;
                    // hashCode and equals are answered by identity, so the proxy can be compared
                    // and hashed like an ordinary object.
                    case "hashCode":
                        return 1;
                    case "equals":
                        return proxy == args[0];
                    default:
                        // Any other call answers false when it returns a boolean, and null
                        // otherwise.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        ShadowServiceManager.addBinderService(Context.CONNECTIVITY_SERVICE, icm, (IInterface) service);
    }

    static boolean shows(View widget, int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tapTogglesMobileDataWidgetFollowsAndConfigureDrawsNewOne() throws Exception {
        Application app = AppTest.app();
        ToggleWidgetTest.useMainScreenOnce(app);
        SharedPreferences prefs = ToggleWidgetTest.prefs();
        installOldDataSwitch();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The new widget is drawn with data on, since installOldDataSwitch reset the flag to true.
        int id = widgets.createWidget(DataWidgetApp.class, R.layout.datawidget);
        assertTrue(shows(widgets.getViewFor(id), R.id.DataWidgetIconOn));
        assertFalse(shows(widgets.getViewFor(id), R.id.DataWidgetIconOff));

        // with Wi-Fi on, a tap only explains
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // performClick returns true only when a click handler is attached, which proves the layout
        // reacts to taps.
        assertTrue(widgets.getViewFor(id).findViewById(R.id.DataWidgetLayout).performClick());
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(DataWidgetActivity.class.getName(), tap.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(DataWidgetActivity.class, tap).setup().get();
        // The activity finishes itself right after showing the explanation toast.
        assertTrue(first.isFinishing());
        assertEquals(app.getString(R.string.datawidget_wifi_toast),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertTrue(mobileData[0]);

        // Wi-Fi off: the tap turns mobile data off, the connectivity change redraws the widget
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        widgets.getViewFor(id).findViewById(R.id.DataWidgetLayout).performClick();
        Activity second = Robolectric.buildActivity(DataWidgetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The test waits until the changingnow preference is gone before checking the flag.
        ToggleWidgetTest.waitFor(() -> !prefs.contains("changingnow"));
        assertTrue(second.isFinishing());
        assertFalse(mobileData[0]);
        // The widget views are re-read only after the system's connectivity broadcast is
        // delivered.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        assertFalse(shows(widgets.getViewFor(id), R.id.DataWidgetIconOn));
        assertTrue(shows(widgets.getViewFor(id), R.id.DataWidgetIconOff));

        // a data widget placed now is configured by DataWidgetAppInfo, drawn at once and accepted
        ToggleWidgetTest.place(widgets, DataWidgetApp.class, R.layout.datawidget, DataWidgetAppInfo.class, 78);
        assertTrue(shows(widgets.getViewFor(78), R.id.DataWidgetIconOff));
        assertTrue(widgets.getViewFor(78).findViewById(R.id.DataWidgetLayout).performClick());
    }
}
