/*
 * Checks how the note left after a session opens SessionInfoActivity. Turning the mode on and off
 * from the main screen lets the text area start it with the FROM_T action, showing the short
 * performance string. Turning it on and off through InstatiateActivity, as the toggle widget does,
 * posts notification 1, whose content intent starts it with FROM_N. A last note built straight
 * from StatusNotifier checks that the notification carries its own histinfo extra.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SessionNoteTest {

    @Test
    public void afterReturnToNormalTextAndNotificationOpenTheNote() {
        PowerMaxAct act = startMain();
        tap(act, R.id.statusicon);
        tap(act, R.id.statusicon);
        // The shown text is compared with the resource string as it stands.
        String note = act.getString(R.string.formatperfdatashort);
        tap(act, R.id.textspaceview);
        Intent fromText = nextStarted();
        assertEquals(SessionInfoActivity.class.getName(), fromText.getComponent().getClassName());
        assertEquals("com.welronix.powermax.SessionInfoActivity.FROM_T", fromText.getAction());
        SessionInfoActivity info = Robolectric.buildActivity(SessionInfoActivity.class, fromText).setup().get();
        assertEquals(note, ((TextView) info.findViewById(R.id.textspview)).getText().toString());
        // Tapping the text closes the note screen.
        tap(info, R.id.textspview);
        assertTrue(info.isFinishing());

        // The same return to normal through the toggle widget leaves the note in the status bar
        Intent widget = new Intent("com.welronix.powermax.InstatiateActivity")
                .setClass(AppTest.app(), InstatiateActivity.class);
        // Each launch flips the mode: the first sets phonemode to true, the second returns to
        // normal and posts the completed note.
        Robolectric.buildActivity(InstatiateActivity.class, widget).setup();
        idle();
        assertTrue(act.prefs.getBoolean("phonemode", false));
        Robolectric.buildActivity(InstatiateActivity.class, widget).setup();
        idle();
        // The completed note is posted under notification id 1.
        Notification done = notes().getNotification(1);
        assertEquals(act.getString(R.string.statusbarnotecompleted), done.extras.getString(Notification.EXTRA_TITLE));
        Intent fromNote = Shadows.shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("com.welronix.powermax.SessionInfoActivity.FROM_N", fromNote.getAction());
        SessionInfoActivity tapped = Robolectric.buildActivity(SessionInfoActivity.class, fromNote).setup().get();
        assertEquals(note, ((TextView) tapped.findViewById(R.id.textspview)).getText().toString());

        // A later note opens its own session's text, not the earlier one's
        new StatusNotifier(act, act.prefs).showCompletedNote("later");
        Intent later = Shadows.shadowOf(notes().getNotification(1).contentIntent).getSavedIntent();
        assertEquals("later", later.getStringExtra("histinfo"));
    }
}
