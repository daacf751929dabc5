package com.welronix.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches WallpaperManager only through reflection. If any lookup fails, manager is null and every
 * call below does nothing, because invoking through a null Method throws inside the catch.
 */
public class WallpaperHelper {
    private Object manager;
    private Method setResourceMethod;
    private Method setBitmapMethod;
    private Method clearMethod;
    private Method getDrawableMethod;
    private Method getInfoMethod;
    
    public WallpaperHelper(Context ctx) {
        Class<?> mgrcls;
        try {
            mgrcls = Class.forName("android.app.WallpaperManager");
            Method getInstanceMethod = mgrcls.getDeclaredMethod("getInstance", Context.class);
            // getInstance is static, so the receiver argument passed to invoke is ignored.
            manager = getInstanceMethod.invoke(mgrcls, ctx.getApplicationContext());
            if (manager != null) {
                Class<?>[] sargs = {int.class};
                setResourceMethod = manager.getClass().getMethod("setResource", sargs);
                Class<?>[] bargs = {Bitmap.class};
                setBitmapMethod = manager.getClass().getMethod("setBitmap", bargs);
                clearMethod = manager.getClass().getMethod("clear");
                getDrawableMethod = manager.getClass().getMethod("getDrawable");
            }
        } catch (NoSuchMethodException _ex) {
            manager = null;
        } catch (IllegalArgumentException _ex) {
            manager = null;
        } catch (IllegalAccessException _ex) {
            manager = null;
        } catch (InvocationTargetException _ex) {
            manager = null;
        } catch (ClassNotFoundException _ex) {
            manager = null;
        } catch (NullPointerException _ex) {
            manager = null;
        }
        // Looked up separately so that a missing getWallpaperInfo leaves the other four calls
        // working.
        if (manager != null) {
            try {
                getInfoMethod = manager.getClass().getMethod("getWallpaperInfo");
            } catch (SecurityException _ex) {
                getInfoMethod = null;
            } catch (NoSuchMethodException _ex) {
                getInfoMethod = null;
            }
        } else {
            getInfoMethod = null;
        }
    }

    public void setResourceId(int resid) {
        try {
            Object[] args = {resid};
            setResourceMethod.invoke(manager, args);
        } catch (Exception _ex) {}
    }

    public void setBitmap(Bitmap bm) {
        // Checked before reflection, so a null bitmap is reported to the caller instead of being
        // swallowed below.
        if (bm == null) {
            throw new IllegalArgumentException();
        }
        try {
            Object[] args = {bm};
            setBitmapMethod.invoke(manager, args);
        } catch (Exception _ex) {}
    }

    public void clear() {
        try {
            clearMethod.invoke(manager);
        } catch (Exception _ex) {}
    }

    public boolean hasWallpaperInfo() {
        boolean success = false;
        try {
            // False when the call fails as well as when no info object comes back.
            Object info = getInfoMethod.invoke(manager);
            success = info != null;
        } catch (Exception _ex) {}
        return success;
    }

    /**
     * Whether there is a wallpaper picture to save.
     */
    public boolean hasWallpaper() {
        return getDrawable() != null;
    }

    /**
     * True when the picture is not the platform's stock wallpaper; false when either cannot be
     * read.
     */
    public boolean isCustomWallpaper() {
        boolean custom = false;
        try {
            Resources sys = Resources.getSystem();
            Bitmap stock = ((BitmapDrawable) sys.getDrawable(sys.getIdentifier("default_wallpaper", "drawable", "android"))).getBitmap();
            custom = ! ((BitmapDrawable) getDrawableMethod.invoke(manager)).getBitmap().sameAs(stock);
        } catch (Exception _ex) {}
        return custom;
    }

    public Drawable getDrawable() {
        Drawable drawable = null;
        try {
            // Null when the lookup failed or the call threw.
            drawable = (Drawable) getDrawableMethod.invoke(manager);
        } catch (Exception _ex) {}
        return drawable;
    }

    public boolean isSupported() {
        // Needs both an SDK level above 4 and a resolved manager.
        return ((ActivityLauncher.getSdkVersion() > 4) && (manager != null));
    }
}
