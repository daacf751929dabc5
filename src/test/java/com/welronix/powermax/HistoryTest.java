/*
 * Exercises the history screens from the main screen. With no changes, HistoryList shows an
 * empty-history popup and finishes when it is dismissed. After the mode goes on and off, the list
 * holds two entries, and tapping one opens HistoryInfoActivity, which shows the text passed in its
 * histinfo extra. Clearing from the menu finishes the list and starts a new one, which is empty
 * again.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyButtonListsChangesShowsInfoAndClears() {
        PowerMaxAct act = startMain();
        tap(act, R.id.buttonhist);
        Intent open = nextStarted();
        assertEquals(HistoryList.class.getName(), open.getComponent().getClassName());
        HistoryList empty = Robolectric.buildActivity(HistoryList.class, open).setup().get();
        assertEquals(act.getString(R.string.histemptypopup), Shadows.shadowOf(dialog()).getMessage().toString());
        AppTest.clickButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(empty.isFinishing());

        tap(act, R.id.statusicon);
        tap(act, R.id.statusicon);
        tap(act, R.id.buttonhist);
        HistoryList list = Robolectric.buildActivity(HistoryList.class, nextStarted()).setup().get();
        // Two rows, one for each toggle.
        assertEquals(2, list.getListView().getAdapter().getCount());
        // populateItems lays out the rows first, so the click at position 1 has a view to land on.
        Shadows.shadowOf(list.getListView()).populateItems();
        Shadows.shadowOf(list.getListView()).performItemClick(1);
        Intent info = nextStarted();
        assertEquals(HistoryInfoActivity.class.getName(), info.getComponent().getClassName());
        String text = info.getStringExtra("histinfo");
        // The text starts with the elapsed time, shown as moments ago. for a change just made, and
        // ends with the short-sample line.
        assertTrue(text, text.startsWith(act.getString(R.string.histtolifestring) + "moments ago."));
        assertTrue(text, text.endsWith(act.getString(R.string.formatperfdatashort)));
        HistoryInfoActivity shown = Robolectric.buildActivity(HistoryInfoActivity.class, info).setup().get();
        assertEquals(text, ((TextView) shown.findViewById(R.id.textspview)).getText().toString());
        tap(shown, R.id.back);
        assertTrue(shown.isFinishing());

        Shadows.shadowOf(list).clickMenuItem(R.id.histmenuclr);
        AppTest.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        // Confirming the clear restarts HistoryList, so it reopens on the empty popup.
        Intent again = nextStarted();
        assertEquals(HistoryList.class.getName(), again.getComponent().getClassName());
        Robolectric.buildActivity(HistoryList.class, again).setup();
        assertEquals(act.getString(R.string.histemptypopup), Shadows.shadowOf(dialog()).getMessage().toString());
    }
}
