/*
 * Adds three tabs, each hosting an activity with its own label and icon, then selects the tab
 * given by the TAB int extra of the starting intent. Tabs are indexed in the order they are added:
 * 0 is AboutActivity, 1 is FAQActivity and 2 is EULAActivity. An analytics session spans onStart
 * to onStop.
 */
package com.welronix.powermax;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;

/**
 * Shows an about screen with several pages, utilizing tabs
 *
 */
public class AboutScreen extends TabActivity {
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // setContentView runs before getTabHost, so the tabs attach to the host in R.layout.about.
        setContentView(R.layout.about);

        final Resources res = getResources();
        final TabHost tabHost = getTabHost();
        final Intent about = new Intent().
            setClass(this, AboutActivity.class);
        final TabHost.TabSpec aboutspec = tabHost.newTabSpec("ABOUT").
            setIndicator(
                res.getText(R.string.abouttababout),
                res.getDrawable(R.drawable.ic_tab_about)).
            setContent(about);
        tabHost.addTab(aboutspec);

        final Intent faq = new Intent().
            setClass(this, FAQActivity.class);
        final TabHost.TabSpec faqspec = tabHost.newTabSpec("FAQ").
            setIndicator(
                res.getText(R.string.abouttabFAQ),
                res.getDrawable(R.drawable.ic_tab_faq)).
            setContent(faq);
        tabHost.addTab(faqspec);

        final Intent license = new Intent().
            setClass(this, EULAActivity.class);
        final TabHost.TabSpec licensespec = tabHost.newTabSpec("eula").
            setIndicator(
                res.getText(R.string.abouttablicense),
                res.getDrawable(R.drawable.ic_tab_eula)).
            setContent(license);
        tabHost.addTab(licensespec);
        
        final Intent starting = getIntent();
        // Without the extra, tab 0, the about page, is shown; an extra of 2 opens the license tab.
        final int tab = starting.getIntExtra(AboutScreen.TAB, 0);
        tabHost.setCurrentTab(tab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        state.putString(TAB, "powermax");
        super.onSaveInstanceState(state);
    }

    /**
     * Intent extra key read in onCreate; callers put the tab index under it.
     */
    public final static String TAB = "com.welronix.powermax.AboutScreen.tab";
}
