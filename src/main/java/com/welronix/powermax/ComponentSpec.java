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
     * The position in the component list.
     */
    public final int index;

    /**
     * The flags for the component.
     */
    public final int flags;
    
    /**
     * State of this component.
     */
    public int state = 0;
    
    /**
     * Message describing the state of this component.
     */
    public CharSequence summary = null;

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
     * @param index the position in the component list
     * @param flags the flags for the component
     * @param packageResId resource ID of the package name
     * @param classResId resource ID of the class name
     * @param order the position in the list, used for sorting
     */
    public ComponentSpec(int index, int flags, int packageResId, int classResId, int order) {
        this.index = index;
        this.flags = flags; 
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
