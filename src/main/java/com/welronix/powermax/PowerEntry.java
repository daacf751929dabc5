package com.welronix.powermax;

import android.content.Context;

import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.ocpsoft.pretty.time.PrettyTime;

/**
 * One performance record that round-trips through toString and parse. Fields the type does not use
 * hold -1.
 */
public final class PowerEntry {
    public final EntryType type;
    public final int hours;
    public final int count;
    public final int minutes;
    public final int percent;

    public PowerEntry() {
        int code = -1;
        this.type = EntryType.Unknown;
        this.hours = code;
        this.count = code;
        this.minutes = code;
        this.percent = code;
    }

    public PowerEntry(final EntryType type, final int percent, final int minutes) {
        this.type = type;
        switch (type) {
            case Performance:
                this.percent = percent;
                this.minutes = minutes;
                // unknowns
                this.hours = -1;
                this.count = -1;
                break;
            // For Data, the percent and minutes arguments carry hours and count.
            case Data:
                // unknowns
                this.minutes = -1;
                this.percent = -1;
                // data
                this.hours = percent;
                this.count = minutes;
                break;
            default:
                this.hours = -1;
                this.count = -1;
                this.minutes = -1;
                this.percent = -1;
                break;
        }
    }

    /**
     * Performance gives "percent,minutes", e.g. "80,45". Data gives "-2,hours,count", e.g.
     * "-2,12,5". Others give "-1,code", e.g. Short gives "-1,-4".
     */
    @Override
    public String toString() {
        final String str;
        switch (type) {
            case Performance:
                str = String.format(Locale.US, "%d,%d", this.percent, this.minutes);
                break;
            case Data:
                str = String.format(Locale.US, "%d,%d,%d", this.type.getCode(), this.hours, this.count);
                break;
            default:
                str = String.format(Locale.US, "%d,%d", -1, type.getCode());
                break;
        }
        return str;
    }

    public boolean isDataOrPerformance() {
        return type == EntryType.Data || type == EntryType.Performance;
    }

    public String describe(final Context context) {
        String str = "";
        switch (type) {
            case Performance:
                // Minutes become an offset from the epoch, e.g. 90 minutes is 5,400,000 ms.
                final Date date = new Date(minutes * 60 * 1000L);
                final PrettyTime pt = new PrettyTime(date, Locale.getDefault());
                str = (String.format(context.getString(R.string.formatperfdata), percent, pt.format(pt.calculatePreciseDuration(new Date(0)))));
                break;
            case Data:
                try {
                    // Hours of 0 or less fall through to the Short message.
                    if (hours > 0) {
                        // With count 0, the float division gives Infinity rather than an
                        // exception, and the estimate below becomes 0.
                        final float avgHrsPerc = (1f * hours) / count;
                        final float invAvgHrsPerc;
                        // Averages under 0.1 give 0 instead of a very large value.
                        if (Float.compare(avgHrsPerc, 0.1f) < 0) {
                            invAvgHrsPerc = 0f;
                        } else {
                            invAvgHrsPerc = 100f / avgHrsPerc;
                        }
                        // whole hours plus the fractional minutes, in milliseconds
                        final Date dt = new Date(((long) invAvgHrsPerc * 60L + (long) ((invAvgHrsPerc - (int) invAvgHrsPerc) * 60f)) * 60L * 1000L);
                        // Example: hours 12 and count 5 give 2.4, and 100 / 2.4 = 41.67, so 41 *
                        // 60 + 40 = 2500 minutes.
                        final PrettyTime pt1 = new PrettyTime(dt, Locale.getDefault());
                        str = String.format(context.getString(R.string.formatperfdatahours), avgHrsPerc, count, pt1.format(pt1.calculatePreciseDuration(new Date(0))));
                        break;
                    }
                } catch (Exception ignored) {
                    str = context.getString(R.string.formatperfdatamissing);
                    break;
                }
            case Short:
                str = context.getString(R.string.formatperfdatashort);
                break;
            default:
                str = context.getString(R.string.formatperfdatamissing);
                break;
        }
        return str;
    }

    /**
     * Inverse of toString. A first token of 0 or more means Performance, and -2 means Data with a
     * third token. Otherwise the second token picks NotApplicable (-5), Short (-4) or Unknown.
     */
    public static PowerEntry parse(final String source) {
        int temp1 = -1;
        int temp2 = -1;
        int temp3 = -1;
        final StringTokenizer tok = new StringTokenizer(source, ",");
        try {
            temp1 = Integer.valueOf(tok.nextToken());
            temp2 = Integer.valueOf(tok.nextToken());
            // data splits out a third value
            if (temp1 == EntryType.Data.getCode()) {
                temp3 = Integer.valueOf(tok.nextToken());
            }
        } catch (NumberFormatException | NoSuchElementException ignore) {
            // Unparsable or missing numbers give -1,-1, which becomes Unknown.
            temp2 = -1;
            temp1 = -1;
        }

        final PowerEntry result;
        if (temp1 >= 0) {
            result = new PowerEntry(EntryType.Performance, temp1, temp2);
        } else if (temp1 == EntryType.Data.getCode()) {
            result = new PowerEntry(EntryType.Data, temp2, temp3);
        } else {
            switch (temp2) {
                case -5:
                    result = new PowerEntry(EntryType.NotApplicable, temp1, temp1);
                    break;
                case -4:
                    result = new PowerEntry(EntryType.Short, temp1, temp1);
                    break;
                default:
                    result = new PowerEntry(EntryType.Unknown, temp1, temp1);
                    break;
            }
        }
        return result;
    }
}
