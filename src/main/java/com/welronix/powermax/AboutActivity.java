/*
 * Shows the ABOUT asset as HTML in a TextView built in code, with tappable links, after replacing
 * its {VERSION} placeholder with the package's version name and build code. onStart and onStop
 * open and close an analytics session around the screen.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;

import java.io.IOException;

public class AboutActivity extends Activity {
    private static final String fileName = "ABOUT";
    private static final String versionPlaceholder = "{VERSION}";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        TextView textview = new TextView(this);
        String text = "";
        try {
            text = ActivityLauncher.readStream(getAssets().open(fileName));
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // With versionName "2.1" and versionCode 45, the placeholder becomes "2.1 build 45 ",
            // including the trailing space.
            String version = String.format(" build %1$d ", info.versionCode);
            version = info.versionName.concat(version);
            text = text.replace(versionPlaceholder, version);
        } catch (IOException _ex) {
            // show the text read so far
        } catch (PackageManager.NameNotFoundException _ex) {
            // show the text read so far
        } finally {
            // Runs after either caught error as well, so a failed asset read shows an empty view
            // and a failed package lookup shows the asset with the placeholder still in it.
            textview.setText(Html.fromHtml(text));
        }
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setTextAppearance(this, R.style.RegFont);
        setContentView(textview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        state.putString(fileName, versionPlaceholder);
        super.onSaveInstanceState(state);
    }

}
