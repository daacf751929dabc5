/*
 * Wraps the platform wallpaper manager behind plain methods. The constructor looks up the manager
 * and its methods once, and each later call invokes a stored Method and swallows any exception,
 * returning false or null where a result is expected. getDrawable backs hasWallpaper, and
 * isCustomWallpaper compares the current picture with the system default_wallpaper drawable.
 */
package com.welronix.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches WallpaperManager only through reflection. If WallpaperManager or one of its main methods
 * cannot be found, manager is null and the calls below do nothing, because invoking through a null
 * Method throws inside the catch; setBitmap still rejects a null bitmap.
 */
public class WallpaperHelper {
    /**
     * Non-null only when getInstance returned an object and all four method lookups below
     * succeeded.
     */
    private Object manager;
    private Method setResourceMethod;
    private Method setBitmapMethod;
    private Method clearMethod;
    private Method getDrawableMethod;
    /**
     * Looked up on its own, so a failed getWallpaperInfo lookup leaves the other methods usable
     * and only makes hasWallpaperInfo return false.
     */
    private Method getInfoMethod;
    
    public WallpaperHelper(Context ctx) {
        Class<?> managerClass;
        try {
            managerClass = Class.forName("android.app.WallpaperManager");
            Method getInstanceMethod = managerClass.getDeclaredMethod("getInstance", Context.class);
            // getInstance is static, so the receiver argument given to invoke is ignored.
            manager = getInstanceMethod.invoke(managerClass, ctx.getApplicationContext());
            if (manager != null) {
                setResourceMethod = manager.getClass().getMethod("setResource", int.class);
                setBitmapMethod = manager.getClass().getMethod("setBitmap", Bitmap.class);
                clearMethod = manager.getClass().getMethod("clear");
                getDrawableMethod = manager.getClass().getMethod("getDrawable");
            }
        } catch (NoSuchMethodException e) {
            manager = null;
        } catch (IllegalArgumentException e) {
            manager = null;
        } catch (IllegalAccessException e) {
            manager = null;
        } catch (InvocationTargetException e) {
            manager = null;
        } catch (ClassNotFoundException e) {
            manager = null;
        } catch (NullPointerException e) {
            manager = null;
        }
        if (manager != null) {
            try {
                getInfoMethod = manager.getClass().getMethod("getWallpaperInfo");
            } catch (SecurityException e) {
                getInfoMethod = null;
            } catch (NoSuchMethodException e) {
                getInfoMethod = null;
            }
        } else {
            getInfoMethod = null;
        }
    }

    /**
     * Any failure, including a null manager, leaves the wallpaper unchanged without reporting an
     * error.
     */
    public void setResourceId(int resid) {
        try {
            setResourceMethod.invoke(manager, resid);
        } catch (Exception e) {}
    }

    public void setBitmap(Bitmap bm) {
        if (bm == null) {
            // The null check runs before the reflective call, so it throws even when manager is
            // null.
            throw new IllegalArgumentException();
        }
        try {
            setBitmapMethod.invoke(manager, bm);
        } catch (Exception e) {}
    }

    public void clear() {
        try {
            clearMethod.invoke(manager);
        } catch (Exception e) {}
    }

    public boolean hasWallpaperInfo() {
        boolean hasInfo = false;
        try {
            Object info = getInfoMethod.invoke(manager);
            // True only when getWallpaperInfo returned an object; any failure leaves false.
            hasInfo = info != null;
        } catch (Exception e) {}
        return hasInfo;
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
            // Both casts assume BitmapDrawable; any other drawable type throws ClassCastException,
            // which the catch turns into false. sameAs compares size, config and pixel data.
            Bitmap stock = ((BitmapDrawable) sys.getDrawable(sys.getIdentifier("default_wallpaper", "drawable", "android"))).getBitmap();
            custom = ! ((BitmapDrawable) getDrawableMethod.invoke(manager)).getBitmap().sameAs(stock);
        } catch (Exception e) {}
        return custom;
    }

    public Drawable getDrawable() {
        Drawable drawable = null;
        try {
            drawable = (Drawable) getDrawableMethod.invoke(manager);
        } catch (Exception e) {}
        return drawable;
    }

    public boolean isSupported() {
        // Needs both an SDK level above DONUT and a manager found by the constructor.
        return ((ActivityLauncher.getSdkVersion() > Build.VERSION_CODES.DONUT) && (manager != null));
    }
}
