package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.welronix.control.ActivityLauncher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.pretty.time.PrettyTime;

/**
 * This class provides the list of power mode changes in PowerMax's history,
 * and plugs each stored stat into the history entry fields
 */
public class HistoryList extends ListActivity {

  /**
   * Restricted query Cursor
   */
  private transient Cursor cursor;

  /**
   * Database Helper
   */
  private transient HistoryDatabase dbHelper;

  /**
   * Cursor Column indexes
   */
  private int extraDataColumn, eventColumn, timeColumn, battColumn, sourceColumn;

  /**
   * Time-dependant message composer
   */
  private static final PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

  /**
   * History List Adapter data list
   */
  private List entries;

  /**
   * Preferences
   */
  private transient SharedPreferences prefs;
  /**
   * The same preference file as prefs, opened through PowerMaxAct.getPowerMaxPrefs. It decides
   * whether ads are shown.
   */
  private transient SharedPreferences appPrefs;

  // Restricted query Strings
  private static final String[] DB_COLS = new String[] {
      "EVENT", "TIMEDATE", "EXTRADATA", "BATTDATA", "CHANGESRC"};
  /**
   * Only GoLife and GoNorm rows are listed, newest first, and at most 100 of them.
   */
  private static final String SELECTION = "EVENT IN ('GoLife','GoNorm')";
  private static final String ORDER_BY = "TIMEDATE DESC";
  private static final String LIMIT = "100";

  /**
   * One listener serves both dialog buttons, so it has to tell them apart by which button was
   * pressed.
   */
  private final DialogInterface.OnClickListener clearListener = new ClearHistoryListener(this);

  /*
   * (non-Javadoc)
   * 
   * @see android.app.ListActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Obtain database handler
    dbHelper = new HistoryDatabase(this);
    // Obtain preferences
    prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
    appPrefs = PowerMaxAct.getPowerMaxPrefs(this);
    // Obtain session count
    final LaunchCounter counter = new LaunchCounter(prefs);
    final long totalCount = counter.getCount();
    final String hist;
    // The launch count is halved with integer division, so 7 shows as 3. A count of 0 or 1 shows
    // the plain title with a leading space.
    if (totalCount > 1) {
      hist = String.format(getString(R.string.hist), (totalCount / 2));
    } else {
      hist = " " + getString(R.string.histbutton);
    }
    // Place title
    setTitle(getString(R.string.app_name) + hist);
    // Read from database
    final SQLiteDatabase database = dbHelper.getReadableDatabase();
    // The cursor is kept for the activity's lifetime because list clicks read from it by position.
    cursor = database.query("HISTORY", DB_COLS, SELECTION, null, null, null,
    		ORDER_BY, LIMIT);
    startManagingCursor(cursor);
    // Each lookup throws if the query lacks the column.
    extraDataColumn = cursor.getColumnIndexOrThrow("EXTRADATA");
    eventColumn = cursor.getColumnIndexOrThrow("EVENT");
    timeColumn = cursor.getColumnIndexOrThrow("TIMEDATE");
    battColumn = cursor.getColumnIndexOrThrow("BATTDATA");
    sourceColumn = cursor.getColumnIndexOrThrow("CHANGESRC");
    setContentView(R.layout.historyscreen);

    // Add Google Ads for the lite app
    if (StatusNotifier.migrateLiteApp(appPrefs)) {
      // Create the ad and fetch a new ad request
      final AdView adView = new AdView(this,
          AdSize.BANNER, getString(R.string.google_ads_code));
      // The ad is pinned to the bottom of the history layout.
      final RelativeLayout layout = (RelativeLayout) findViewById(R.id.thehistorylist);
      final RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

      // Configure an ad view
      adView.setLayoutParams(layoutParams);
      layout.addView(adView);
      // Display the ads
      adView.setVisibility(View.VISIBLE);
      adView.loadAd(AdvertisingActivity.buildAdRequest(prefs,
          this));
    }

    // Check that there are events to show
    if (cursor.getCount() > 0) {
      // Proceed
      entries = new ArrayList();
      // Obtain remainder battery charge percent
      int batteryPercent, changeSource;
      // Iterate over all rows
      cursor.moveToFirst();
      // A battery value that cannot be read becomes -1, and a source that cannot be read becomes
      // 0.
      while (!cursor.isAfterLast()) {
        try {
          batteryPercent = cursor.getInt(battColumn);
        } catch (final Exception e) {
          batteryPercent = -1;
        }
        try {
          changeSource = cursor.getInt(sourceColumn);
        } catch (final Exception e) {
          changeSource = 0;
        }
        // Add the entry to the list
        final HistoryEntry entry =
            new HistoryEntry(
                cursor.getString(eventColumn).contentEquals(PowerState.Lifeline.toString()),
                cursor.getLong(timeColumn), cursor.getString(extraDataColumn),
                batteryPercent, changeSource);
        // The list order matches the cursor order, so a list position is also a cursor position in
        // onListItemClick.
        entries.add(entry);
        cursor.moveToNext();
      }

      // The adapter holds the entries list, not the cursor.
      final HistoryAdapter adapter =
          new HistoryAdapter(this, R.id.itemtext, entries);
      setListAdapter(adapter);
    } else {
      // Notify the user about no events to show
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The dialog cannot be cancelled, so the user must press its button.
      builder.setMessage(R.string.histemptypopup).setCancelable(false)
          .setNeutralButton(R.string.histemptyok, new CloseHistoryListener(this));
      final AlertDialog alert = builder.create();
      alert.show();
    }
  }

  /**
   * Closes the database helper after the managed cursor's activity is done with it.
   */
  @Override
  protected void onDestroy() {
    // Close connection to database
    dbHelper.close();
    // Inherited behaviour
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Flurry
    FlurryAgent.setCaptureUncaughtExceptions(false);
    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
    FlurryAgent.onPageView();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Flurry
    FlurryAgent.onEndSession(this);
  }

  /**
   * Back goes through closeScreen so the custom transition is applied.
   */
  @Override
  public void onBackPressed() {
    closeScreen();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.histmenu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.histmenubak:
        closeScreen();
        return true;
      case R.id.histmenuclr:
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setMessage(R.string.histmenuclear)
            .setCancelable(false)
            .setIcon(R.drawable.powermax_icon)
            .setPositiveButton(R.string.btinterviewyes, clearListener)
            .setNegativeButton(R.string.btinterviewno, clearListener);
        builder.show();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The transition is set after finish() so it applies to this exit.
   */
  private void closeScreen() {
    // Close this activity
    finish();
    // Set a custom animation
    ActivityLauncher.setTransition(this,
        R.anim.appear, R.anim.disappear);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.app.ListActivity#onListItemClick(android.widget.ListView,
   * android.view.View, int, long)
   */
  @Override
  protected void onListItemClick(final ListView l, View v, final int position, final long id) {
    // Produce a click sound
    v.playSoundEffect(SoundEffectConstants.CLICK);

    // Avoid over-scrolling
    if (cursor.moveToPosition(position)) {
      // Create new Intent
      final Intent intent = new Intent(this, HistoryInfoActivity.class);
      // Identifier for handling HistoryInfoActivity
      intent.setAction("com.welronix.powermax.SessionInfoActivity.FROM_H");

      // Obtain current event
      final boolean isLifeline =
          cursor.getString(eventColumn).contentEquals(PowerState.Lifeline.toString());
      // The text is chosen by the clicked row's event before the cursor is moved.
      String conversionString = getString(isLifeline ? R.string.histtolifestring
          : R.string.histtonormstring);
      // Set status, and compute date
      final Date stored = new Date(cursor.getLong(timeColumn));
      // Read before the cursor is moved, so it always belongs to the clicked row.
      int changeSource = cursor.getInt(sourceColumn);
      // Obtain preceding event if event is Lifeline
      if (isLifeline) {
        // Rows are newest first, so moveToPrevious goes to the next newer entry. On the first row
        // the clicked row itself is used.
        if (!cursor.moveToPrevious()) {
          cursor.moveToFirst();
        }
      }
      // Obtain preceding event PowerEntry
      final PowerEntry eventInfo = PowerEntry.parse(cursor.getString(extraDataColumn));
      // Generate the text, and append
      final String eventText = eventInfo.describe(this);
      String via;
      // Code 10 means locale and 20 means automation. Any other value just ends the sentence with
      // a period.
      switch (changeSource) {
        default:
          via = ".";
          break;
        case 10:
          via = getString(R.string.via_locale);
          break;
        case 20:
          via = getString(R.string.via_automation);
          break;
      }
      // The message is built as: change text, relative time, source, a blank line, then the event
      // description.
      intent.putExtra(
          "histinfo",
          conversionString.concat(prettyTime.format(stored)).concat(via)
              .concat("\n\n").concat(eventText));
      // Start the new intent
      final boolean startSuccess =
          ActivityLauncher.launch(this, intent);
      // If the screen fails to open, the error is logged and the user sees a dialog instead.
      if (!startSuccess) {
        // Activity could not be started
        FlurryAgent.onError("HistoryList:startActivity", "sessioninfo", "");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.histerror)
            .setNeutralButton(R.string.helpinterviewdismiss, new DismissListener(this));
        builder.show();
      }
    }
  }
}
