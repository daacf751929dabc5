package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToggleWidgetTest.ProviderWidgetManager.class)
public class ToggleWidgetTest {

    /** Host fix: Robolectric drops updates sent to a provider's ComponentName; pass them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Host fix: Robolectric binds services without creating them; hand out BootService's own binder. */
    static void bindBootService(Application app) {
        bindBootService(app, Robolectric.buildService(BootService.class).get());
    }

    static void bindBootService(Application app, BootService service) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BootService.class),
                service.onBind(null));
    }

    /** Lets the main looper and the app's background tasks run until done holds (at most 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The toggle has ended: the mode is as asked, the change flag cleared and its wake lock let go. */
    static void waitForMode(boolean on) throws InterruptedException {
        SharedPreferences prefs = prefs();
        waitFor(() -> prefs.getBoolean("phonemode", false) == on && !prefs.contains("changingnow")
                && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    static SharedPreferences prefs() {
        return AppTest.app().getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
    }

    /** EULA accepted and the mode switched on and off once on the main screen, as a first user does. */
    static void useMainScreenOnce(Application app) throws InterruptedException {
        AppTest.acceptEula();
        bindBootService(app);
        SharedPreferences prefs = prefs();
        View icon = Robolectric.buildActivity(PowerMaxAct.class).setup().get().findViewById(R.id.statusicon);
        icon.performClick();
        waitForMode(true);
        icon.performClick();
        waitForMode(false);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** A widget placed on the home screen under id, configured by its configurator, which accepts it */
    static void place(ShadowAppWidgetManager widgets, Class<?> provider, int layout,
            Class<? extends Activity> configurator, int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(AppTest.app(), provider);
        info.initialLayout = layout;
        widgets.addBoundWidget(id, info);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(AppTest.app(), configurator).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity shown = Robolectric.buildActivity(configurator, configure).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        assertEquals(id, shadowOf(shown).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void textPicksProfileIconTogglesModeConfigureDrawsNewWidget() throws Exception {
        Application app = AppTest.app();
        useMainScreenOnce(app);
        SharedPreferences prefs = prefs();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetApp.class, R.layout.widget);
        assertEquals(app.getString(R.string.buttonrg3), text(widgets.getViewFor(id), R.id.WidgetText));

        // the text opens the profile chooser; pick the first profile (MAX)
        widgets.getViewFor(id).findViewById(R.id.WidgetText).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectorActivity.class.getName(), chooser.getComponent().getClassName());
        Activity selector = Robolectric.buildActivity(SelectorActivity.class, chooser).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(ProfileType.MAX.toString(), prefs.getString("selector", ""));
        assertTrue(selector.isFinishing());
        assertEquals(app.getString(R.string.buttonrg1), text(widgets.getViewFor(id), R.id.WidgetText));

        // the icon opens InstatiateActivity, which switches the mode on and animates the widget
        widgets.getViewFor(id).findViewById(R.id.WidgetIcon).performClick();
        Intent toggle = shadowOf(app).getNextStartedActivity();
        assertEquals(InstatiateActivity.class.getName(), toggle.getComponent().getClassName());
        Activity instantiate = Robolectric.buildActivity(InstatiateActivity.class, toggle).setup().get();
        waitForMode(true);
        assertTrue(prefs.getBoolean("phonemode", false));
        assertEquals(1, prefs.getInt("lchsrc", 0));
        assertTrue(instantiate.isFinishing());
        View shown = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.active), text(shown, R.id.WidgetText));
        assertEquals(R.drawable.welronix_widget_on_green_trim,
                shadowOf(((ImageView) shown.findViewById(R.id.WidgetIcon)).getDrawable()).getCreatedFromResId());

        // a widget placed now is configured by WidgetAppInfo, drawn at once and accepted
        place(widgets, WidgetApp.class, R.layout.widget, WidgetAppInfo.class, 77);
        assertEquals(app.getString(R.string.active), text(widgets.getViewFor(77), R.id.WidgetText));
        assertTrue(widgets.getViewFor(77).findViewById(R.id.WidgetIcon).performClick());
        assertEquals(InstatiateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
