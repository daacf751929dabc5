/*
 * Holds one battery reading and converts it to and from a comma-separated string and to localized
 * text. parse reads the leading number to pick the type and passes the values to the typed
 * constructor, which keeps only the fields that type uses and sets the rest to -1. toString writes
 * back the same layout parse reads, and describe turns the fields into a user message.
 */
package com.welronix.powermax;

import android.content.Context;

import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.ocpsoft.pretty.time.PrettyTime;

public final class PowerEntry {
    public final EntryType type;
    public final int percentUsed;
    public final int elapsedHours;
    public final int minutes;
    public final int percent;

    public PowerEntry() {
        this.type = EntryType.Unknown;
        this.percentUsed = -1;
        this.elapsedHours = -1;
        this.minutes = -1;
        this.percent = -1;
    }

    public PowerEntry(final EntryType type, final int percent, final int minutes) {
        this.type = type;
        switch (type) {
            case Performance:
                this.percent = percent;
                this.minutes = minutes;
                // unknowns
                this.percentUsed = -1;
                this.elapsedHours = -1;
                break;
            // For Data, the percent and minutes arguments carry the percent used and the
            // hours elapsed.
            case Data:
                // unknowns
                this.minutes = -1;
                this.percent = -1;
                // data
                this.percentUsed = percent;
                this.elapsedHours = minutes;
                break;
            // Unknown, Short and NotApplicable carry no numbers, so their arguments are dropped.
            default:
                this.percentUsed = -1;
                this.elapsedHours = -1;
                this.minutes = -1;
                this.percent = -1;
                break;
        }
    }

    /**
     * Performance gives "percent,minutes", e.g. "80,45". Data gives
     * "-2,percentUsed,elapsedHours", e.g. "-2,12,5". Others give "-1,code", e.g. Short gives "-1,-4".
     */
    @Override
    public String toString() {
        final String str;
        switch (type) {
            case Performance:
                str = String.format(Locale.US, "%d,%d", this.percent, this.minutes);
                break;
            case Data:
                str = String.format(Locale.US, "%d,%d,%d", this.type.getCode(), this.percentUsed, this.elapsedHours);
                break;
            default:
                // The leading -1 makes parse skip the Performance and Data branches and choose the
                // type from the second value, so "-1,-5" round-trips to NotApplicable.
                str = String.format(Locale.US, "%d,%d", -1, type.getCode());
                break;
        }
        return str;
    }

    /**
     * True only for the two types whose describe output uses numbers.
     */
    public boolean isDataOrPerformance() {
        return type == EntryType.Data || type == EntryType.Performance;
    }

    public String describe(final Context context) {
        String str = "";
        switch (type) {
            case Performance:
                // Minutes become milliseconds, e.g. 45 gives 2,700,000; the duration between that
                // instant and the epoch is then formatted as readable text.
                final Date date = new Date(minutes * 60 * 1000L);
                final PrettyTime pt = new PrettyTime(date, Locale.getDefault());
                str = (String.format(context.getString(R.string.formatperfdata), percent, pt.format(pt.calculatePreciseDuration(new Date(0)))));
                break;
            case Data:
                try {
                    // A percent used of 0 or less falls through to the Short message.
                    if (percentUsed > 0) {
                        // With 0 hours elapsed, the float division gives Infinity rather than an
                        // exception, and the estimate below becomes 0.
                        final float percentPerHour = (1f * percentUsed) / elapsedHours;
                        final float hoursPerFullCharge;
                        // Rates under 0.1% per hour, e.g. 1% over 20 hours (0.05), give an
                        // estimate of 0.
                        if (Float.compare(percentPerHour, 0.1f) < 0) {
                            hoursPerFullCharge = 0f;
                        } else {
                            hoursPerFullCharge = 100f / percentPerHour;
                        }
                        // whole hours plus the fractional minutes, in milliseconds
                        final Date dt = new Date(((long) hoursPerFullCharge * 60L + (long) ((hoursPerFullCharge - (int) hoursPerFullCharge) * 60f)) * 60L * 1000L);
                        // Example: 12% used over 5 hours gives 2.4, and 100 / 2.4 = 41.67, so 41 *
                        // 60 + 40 = 2500 minutes.
                        final PrettyTime pt1 = new PrettyTime(dt, Locale.getDefault());
                        // The format receives the hourly rate, the hours observed and the duration
                        // text; a formatting failure is caught below and shows the missing
                        // message.
                        str = String.format(context.getString(R.string.formatperfdatahours), percentPerHour, elapsedHours, pt1.format(pt1.calculatePreciseDuration(new Date(0))));
                        break;
                    }
                } catch (Exception ignored) {
                    str = context.getString(R.string.formatperfdatamissing);
                    break;
                }
            // Short is reached directly or from Data with nothing used.
            case Short:
                str = context.getString(R.string.formatperfdatashort);
                break;
            default:
                str = context.getString(R.string.formatperfdatamissing);
                break;
        }
        return str;
    }

    public static PowerEntry parse(final String source) {
        int first = -1;
        int second = -1;
        int third = -1;
        final StringTokenizer tok = new StringTokenizer(source, ",");
        try {
            // Integer.valueOf does not trim, so spaces around a number, as in "80, 45", throw and
            // give Unknown.
            first = Integer.valueOf(tok.nextToken());
            second = Integer.valueOf(tok.nextToken());
            // data splits out a third value
            if (first == EntryType.Data.getCode()) {
                // Example: "-2,12,5" gives percent used 12 over 5 hours; "-2,12" has no third
                // token and ends as Unknown.
                third = Integer.valueOf(tok.nextToken());
            }
        } catch (NumberFormatException | NoSuchElementException ignore) {
            // Unparsable or missing numbers give -1,-1, which becomes Unknown.
            second = -1;
            first = -1;
        }

        final PowerEntry result;
        // Any non-negative first value is a Performance percent, e.g. "80,45" gives 80% and 45
        // minutes; tokens after the second are ignored.
        if (first >= 0) {
            result = new PowerEntry(EntryType.Performance, first, second);
        } else if (first == EntryType.Data.getCode()) {
            result = new PowerEntry(EntryType.Data, second, third);
        } else {
            // Only -5 and -4 pick a named type; any other second value, including -1, gives
            // Unknown.
            switch (second) {
                case -5:
                    result = new PowerEntry(EntryType.NotApplicable, first, first);
                    break;
                case -4:
                    result = new PowerEntry(EntryType.Short, first, first);
                    break;
                default:
                    result = new PowerEntry(EntryType.Unknown, first, first);
                    break;
            }
        }
        return result;
    }
}
