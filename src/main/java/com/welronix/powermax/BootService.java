/*
 * Background service that stays alive while battery watching or a scheduled automatic action is
 * needed, and otherwise stops itself in onCreate. onCreate loads the PowerMaxAct preferences into
 * a StatusNotifier and AutoSettings, may post a DeferredActionTask and registers a
 * BatteryReceiver. onStartCommand reacts to REGISTER, UNREGISTER, PENDACT and CLEAR intents.
 * Helper objects built with this service read its package-private fields. Foreground start, notify
 * and cancel all use notification id 1009, so they replace one another.
 */
package com.welronix.powermax;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.welronix.control.ActivityLauncher;
import com.welronix.control.PrefsUtils;

public class BootService extends Service {

    /**
     * Removed from handler when CLEAR is handled, so it cannot run after the foreground notice is
     * cleared.
     */
    final Runnable delayedCheck = new DelayedStopTask(this);

    /**
     * Flushed on destroy and on low memory.
     */
    StatsStore statsStore = null;

    private TelephonyManager telephony;

    StatusNotifier settings;

    private final IBinder binder = new BootBinder(this);
    
    SharedPreferences prefs;
    Handler handler;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle an action sent to the service
        if (intent != null) {
            // After a START_STICKY restart the intent may be null, hence the check above; an
            // intent without an action does nothing.
            String action = intent.getAction();
            if (action != null) {
                // These are separate ifs, but the four action names differ, so at most one branch
                // runs.
                if (action.contentEquals("REGISTER")) {
                    startScreenWatch(new AutoSettings(prefs));
                }
                if (action.contentEquals("UNREGISTER")) {
                    stopScreenWatch();
                }
                if (action.contentEquals("PENDACT")) {
                    try {
                        // Level 0 is passed because the AUTOACTLOCK notice shows no level.
                        // Notification 1 is cancelled once the foreground notice is up, and any
                        // failure is swallowed.
                        startForeground(1009, buildNotification(0, ActivationCause.AUTOACTLOCK));
                        notificationManager.cancel(1);
                    } catch (Throwable e) {
                    }
                }
                if (action.contentEquals("CLEAR")) {
                    // cancelForeground sends this action.
                    foregroundActive = false;
                    handler.removeCallbacks(delayedCheck);
                    stopForeground(true);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // If the wake lock, preferences or StatusNotifier cannot be set up, the service stops at
        // once and leaves telephony, handler and notificationManager null.
        try {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "POWERMAX_SERVICE");
            WidgetApp.requestUpdate(this);
            // prefs must be set before StatusNotifier, AutoSettings and the note-state methods use
            // it.
            prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
            settings = new StatusNotifier(this, prefs);
        } catch (Exception e) {
            stopSelf();
            return;
        }

        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        final SettingsPrefs config = settings.getNoteSettings();

        final AutoSettings autoPrefs = new AutoSettings(prefs);

        final boolean isPhone = settings.isPhoneMode();

        if (isPhone) {
            settings.updateStatusNote();
        }

        startScreenWatch(autoPrefs);

        handler = new Handler();

        // The service setting alone decides whether to keep watching, unless an automatic action
        // is scheduled below.
        boolean shouldWatch = config.getService();

        if (isPhone && autoPrefs.isAutoOn()) {
            // Scheduled only when no change is under way and isAirplaneModeOn is false, the same
            // check AlarmReceiver makes.
            if (!settings.isChanging() && !BootService.isAirplaneModeOn(this)) {
                // Give it 10s before activating.
                handler.postDelayed(
                    new DeferredActionTask(this, autoPrefs),
                    10000);
                // A scheduled action keeps the service running even with the service setting off.
                // For example, phone mode with auto on, no change under way and airplane mode off
                // posts DeferredActionTask and registers the battery receiver.
                shouldWatch = true;
            }
        }

        if (shouldWatch) {
            phoneHome = new PhoneHome(this);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state as soon as it is registered.
            IntentFilter listenerFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            listenerFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            registerReceiver(batteryReceiver, listenerFilter);
        } else {
            // Shut down.
            stopSelf();
        }
    }

    public void startScreenWatch(AutoSettings autoPrefs) {
        // Registers only when auto-unplugged is enabled and no receiver exists yet, so a repeated
        // REGISTER adds no second registration.
        if (autoPrefs.isAutoUnplugged() && screenReceiver == null) {
            IntentFilter unplugfilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            unplugfilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenReceiver(this);
            registerReceiver(screenReceiver, unplugfilter);
        }
    }

    public void stopScreenWatch() {
        try {
            // stopForeground runs even when no screen receiver is registered; unregistering an
            // unknown receiver throws IllegalArgumentException, which is ignored.
            stopForeground(true);
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (IllegalArgumentException silent) {
        }
    }

    private BroadcastReceiver screenReceiver = null;

    final boolean shouldShowNote(Context ctx) {
        BatteryState batteryState = new BatteryState(ActivityLauncher.getBatteryIntent(ctx), -1);
        // A plugType other than 0 counts as plugged in, and a null TelephonyManager counts as no
        // call.
        boolean plugged = batteryState.plugType != 0;
        boolean inCall = telephony != null
            && telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        // True only when none of these hold: foreground already active, plugged in, in a call,
        // phone mode, a change in progress, or isAirplaneModeOn.
        return !foregroundActive && !plugged && !inCall
            && !settings.isPhoneMode() && !settings.isChanging() && !isAirplaneModeOn(ctx);
    }

    /**
     * volatile, so a write from one thread is seen by others; it is cleared by CLEAR and by
     * cancelForeground.
     */
    volatile boolean foregroundActive = false;
 
    long lastScreenLaunchTime = 0;

    long eventTime = 0;

    public static boolean launchWidgetIntent(Context ctx, boolean isActionOff, int changeSource) {
        // Broadcasts the PowerMaxAct action, shows the automatic-action notice, then starts the
        // WidgetApp activity intent. NEW_TASK is needed because ctx may be a receiver or service
        // context rather than an activity.
        ctx.sendBroadcast(new Intent("com.welronix.powermax.PowerMaxAct"));
        NotificationManager notificationManager = (NotificationManager) ctx.
            getSystemService(Context.NOTIFICATION_SERVICE);
        StatusNotifier.showAutoNote(ctx, notificationManager, isActionOff);
        Intent background = WidgetApp.createActivityIntent(ctx, false, changeSource);
        background.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        background.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        background.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return ActivityLauncher.launch(ctx, background);
    }

    public static boolean isAirplaneModeOn(Context context) {
        try {
            return ActivityLauncher.isAirplaneModeOn(context);
        } catch (Settings.SettingNotFoundException thisShouldNotHappen) {}
        // A missing airplane-mode setting is treated as off.
        return false;
    }

    protected void notifyStatus(int batteryLevel, ActivationCause cause) {
        if (notificationManager != null) {
            try {
                // Skipped when onCreate failed early and left notificationManager null.
                notificationManager.notify(1009, buildNotification(batteryLevel, cause));
            } catch (Throwable thr) {
                // Notifications may not work
            }
        }
    }
    
    protected void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(1009);
        }
    }
    
    private Notification buildNotification(int batteryLevel, ActivationCause cause) {
        final Intent activityIntent;
        // Only BATTLOW opens through WidgetApp's activity intent, with change source 2. Other causes
        // open PowerMaxAct directly.
        if (cause == ActivationCause.BATTLOW) {
            activityIntent = WidgetApp.createActivityIntent(
                this, false, 2);
        } else {
            activityIntent = new Intent(
                this, PowerMaxAct.class);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).
            setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.welronix_widget_i)).
            setAutoCancel(true).
            setContentIntent(PendingIntent.getActivity(this, 0,
                activityIntent, 0));
        // Causes other than the three listed get no ticker, title, text or small icon.
        switch (cause) {
            case BATTLOW:
                builder.setTicker(getString(R.string.autoactticker)).
                setContentTitle(String.format(
                    getString(R.string.autoactnotedetailtemplate),
                    batteryLevel)).
                setContentText(getString(R.string.autoactnotedetaillicense)).
                setSmallIcon(R.drawable.icon_status_i);
                break;
            case AUTOACTSOONLOW:
                builder.
                setTicker(getString(R.string.autoacttsoon)).
                setContentTitle(getString(R.string.autoacttsoon)).
                setContentText(getString(R.string.autoactnotedetaillite)).
                setSmallIcon(R.drawable.icon_status_autoact);
                break;
            case AUTOACTLOCK:
                builder.setTicker(getString(R.string.autoacttlock)).
                setContentTitle(getString(R.string.autoacttlock)).
                setContentText(getString(R.string.autoactnotedetaillite)).
                setSmallIcon(R.drawable.icon_status_autoact);
                break;
            default:
                break;
        }
        return builder.getNotification();
    }
    
    private Boolean noteState = null;
    
    void setNoteState(boolean value) {
        // Cached in memory and written to prefs, so getNoteState reads the file only before the
        // first set or get.
        noteState = value;
        PrefsUtils.apply(prefs.edit().
            putBoolean(NOTE_STATE, noteState));
    }

    final void cancelForeground() {
        if (foregroundActive) {
            Intent clear = new Intent(this, BootService.class);
            clear.setAction("CLEAR");
            startService(clear);
            // Also set false at once, because the CLEAR intent is handled later in onStartCommand.
            foregroundActive = false;
        }
    }

    static final String NOTE_STATE = "iNoteSt";

    final boolean getNoteState() {
        // A value never stored reads as false.
        if (noteState == null) {
            noteState = prefs.getBoolean(NOTE_STATE, false);
        }
        return noteState;
    }

    @Override
    public void onDestroy() {
        // statsStore is null here when onLowMemory has already flushed it.
        if (statsStore != null) {
            statsStore.flushStats(true);
        }
        if (batteryReceiver != null) {
            // batteryReceiver is registered only when onCreate kept watching; otherwise unregister
            // throws IllegalArgumentException, which is ignored.
            try {
                unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException ex) {
                // no big deal
            }
        }
        stopScreenWatch();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (statsStore != null) {
            try {
                statsStore.flushStats(true);
            } catch (Exception _oops) {
                // guess it wasn't all that important
            }
            // Dropped after flushing, so onDestroy does not flush it a second time.
            statsStore = null;
        }
        super.onLowMemory();
    }

    /**
     * Created in onCreate only when the service keeps watching; null otherwise.
     */
    PhoneHome phoneHome;

    long lastCheck;

    PowerManager.WakeLock wakeLock;

    /**
     * Built with this service when the service object is constructed; registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
 
 }
