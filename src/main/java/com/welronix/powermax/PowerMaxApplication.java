package com.welronix.powermax;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA, whose getErrorReporter() throws until init has run. No form key or URI is set,
 * so reports are kept on the device and sent nowhere.
 */
@ReportsCrashes(formKey = "")
public class PowerMaxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
