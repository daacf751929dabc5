/*
 * Immutable row of power history whose display text is built once in the constructor.
 */
package com.welronix.powermax;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.pretty.time.PrettyTime;

public final class HistoryEntry {
    public final boolean on;
    public final long time;
    public final String extra;
    public final int battery;
    public final int changeSource;
    private final String label;
    private final String relativeTime;
    /**
     * Shared formatters use the default locale captured when the class loads.
     */
    private final static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG);
    private final static PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

    HistoryEntry(final boolean on, final long time, final String extra, final int battery, final int changeSource) {
        this.on = on;
        this.time = time;
        this.extra = extra;
        this.battery = battery;
        this.changeSource = changeSource;

        final Date date = new Date(this.time);
        // Two-line label, the medium-style date above the long-style time.
        this.label = dateFormat.format(date).concat("\n").concat(timeFormat.format(date));
        // Relative phrase computed against the current time at construction, so it does not update
        // later.
        this.relativeTime = prettyTime.format(date);
    }

    String getLabel() {
        return label;
    }
}
