/*
 * Runs the launcher activity under Robolectric with native graphics so views can really be drawn
 * into a bitmap. start builds SplashScreen, idles the looper and hands it to show, which prints
 * every visible non-empty text in the window and in a showing dialog, then lays the window out at
 * 480 by 800 and draws both into a PNG. The optional second step takes the class from the next
 * started activity's intent, builds that activity with the same intent and captures it the same
 * way.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does (README): the launcher activity, its looper run, the texts on
 * screen and in any dialog printed, a screenshot written to target/start.png. With -Dstart.accept=true the
 * EULA dialog is accepted and the screen it goes on to is shown too (target/start-next.png).
 * Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume; the idle then runs what those posted.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        show(splash, "target/start.png");
        // Boolean.getBoolean reads a JVM system property, so the flag is given with -D.
        if (Boolean.getBoolean("start.accept")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog has a positive button to press; otherwise the step goes
            // on without accepting.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // Four seconds of looper time lets delayed work posted after acceptance run before the
            // next started activity is read.
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            System.out.println("== started: " + next);
            if (next != null && next.getComponent() != null) {
                // asSubclass throws if the intent names a class that is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity main = Robolectric.buildActivity(cls, next).setup().get();
                ShadowLooper.idleMainLooper();
                show(main, "target/start-next.png");
            }
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        System.out.println("== screen " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
        // Only the latest dialog is considered; an older dialog still showing is neither printed
        // nor drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs make the window fill the 480 by 800 bitmap whatever its content size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // 440 wide leaves 20 pixels on each side of the 480 bitmap; the height is at most 800.
            d.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, 440, d.getMeasuredHeight());
            Canvas canvas = new Canvas(bitmap);
            // Centred vertically: a dialog 300 high is drawn at y = (800 - 300) / 2 = 250, and max
            // keeps the offset at 0 if the dialog measures taller than 800.
            canvas.translate(20, Math.max(0, (800 - d.getMeasuredHeight()) / 2));
            d.draw(canvas);
        }
        // FileOutputStream does not create missing directories, so target is made first, relative
        // to the working directory.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png);
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are not printed, so blank fields add no lines.
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
