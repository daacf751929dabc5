/*
 * Keeps a launch count and a first-seen timestamp in shared preferences, mirrored in a cookie file
 * that SaveCounterTask writes. The constructor restores both, from the file when the preferences
 * lack them, and saves again whenever it had to restore or reset; increment bumps the count and
 * saves each time.
 */
package com.welronix.powermax;

import android.content.SharedPreferences;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

import org.acra.ACRA;

import com.welronix.control.ActivityLauncher;

public final class LaunchCounter {
    private final SharedPreferences prefs;
    private long count;
    private final long stamp;

    public LaunchCounter(final SharedPreferences prefs) {
        boolean changed = false;
        this.prefs = prefs;
        // Defaults of -2 and -1 serve as missing markers checked just below.
        long sttmp = prefs.getLong("gostamp", -2);
        count = prefs.getLong("gocount", -1);

        // missing preferences: fall back to the copy kept in the cookie file
        if(-1 == count || -2 == sttmp) {
            try (FileInputStream fis = new FileInputStream(ActivityLauncher.getFilePath("cookie"))) {
                final ObjectInputStream ois = new ObjectInputStream(fis);
                // Read in the order SaveCounterTask writes them: count, then stamp.
                count = (Long) (ois.readObject());
                sttmp = (Long) (ois.readObject());
                ois.close();
                changed = true;
            } catch (FileNotFoundException | EOFException | StreamCorruptedException e) {
                // No file, an empty one or a bad stream header restarts at 0 with now as the
                // stamp.
                count = 0L;
                sttmp = System.currentTimeMillis();
                changed = true;
            } catch (Exception e) {
                // Other failures, e.g. a value of the wrong type, are reported silently to ACRA
                // before the same reset.
                ACRA.getErrorReporter().handleSilentException(e);
                count = 0L;
                sttmp = System.currentTimeMillis();
                changed = true;
            }
        }
        this.stamp = sttmp;
        if(changed) {
            final SaveCounterTask saver = new SaveCounterTask(prefs);
            saver.execute(count, stamp);
        }
    }

    public long increment(){
        count++;
        final SaveCounterTask saver = new SaveCounterTask(prefs);
        saver.execute(count, stamp);
        return count;
    }

    public long getCount() {
        return count;
    }

    public long getStamp() {
        return stamp;
    }

}
