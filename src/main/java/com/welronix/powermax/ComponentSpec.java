package com.welronix.powermax;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Describes a component whose package and class names are
 * given as string resource IDs.
 * They can be loaded from the resource bundle using the accessor method.
 */
public class ComponentSpec {
    /**
     * Drawable shown while no provider icon is known.
     */
    public final int hintImageResId;

    /**
     * String shown while no provider label is known.
     */
    public final int hintTextResId;
    
    /**
     * Icon id of the installed provider, in its own package; 0 when none was found.
     */
    public int providerIconResId = 0;
    
    /**
     * Label of the installed provider; null when none was found.
     */
    public CharSequence providerLabel = null;

    /**
     * The position in the list, used for sorting.
     */
    public final int order;

    private final int packageResId;
    private final int classResId;
    
    /**
     * Creates a new info object for a component.
     * The string resources for packages and classes are given as integers.
     *  
     * @param hintImageResId the drawable shown while no provider icon is known
     * @param hintTextResId the string shown while no provider label is known
     * @param packageResId resource ID of the package name
     * @param classResId resource ID of the class name
     * @param order the position in the list, used for sorting
     */
    public ComponentSpec(int hintImageResId, int hintTextResId, int packageResId, int classResId, int order) {
        this.hintImageResId = hintImageResId;
        this.hintTextResId = hintTextResId;
        this.packageResId = packageResId;
        this.classResId = classResId;
        this.order = order;
    }

    /**
     * Returns the ComponentName for this component specification.
     * This looks up the package and class names from their resources.
     *
     * @param context the context determining resource lookups
     * @return the ComponentName object
     */
    public ComponentName toComponentName(Context context) {
        // Both IDs are looked up through the given context's resources on every call, so the
        // caller picks which resources apply.
        return new ComponentName(context.getString(packageResId), context.getString(classResId));
    }

    /**
     * Returns the widget-pick request for this component, made as WidgetHolder.startPick makes it:
     * a widget id allocated under the holder's host id 1969.
     *
     * @param activity the activity that starts the pick
     * @return the pick Intent
     * @throws PackageManager.NameNotFoundException when the component's receiver is not installed
     */
    public Intent toIntent(PermissionsActivity activity) throws PackageManager.NameNotFoundException {
        activity.getPackageManager().getReceiverInfo(toComponentName(activity), 0);
        final Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new AppWidgetHost(activity, 1969).allocateAppWidgetId());
        return pickIntent;
    }
}
