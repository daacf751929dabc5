/*
 * Adds and strips the fixed token PowerMax on single strings and on comma-separated lists. The
 * list methods split with StringTokenizer, trim each item, pass it to the single-string method and
 * rejoin the items with bare commas. A null list becomes PowerMax when adding and an empty string
 * when removing, and removing from PowerMax itself also yields an empty string.
 */
package com.welronix.control;

import java.util.StringTokenizer;

final class SuffixCodec {

    private static final String END_TOKEN = "PowerMax";
    // left without a suffix when requested
    private static final String MMS_TOKEN = "mms";

    public static String addSuffix(String string) {
        if (string == null) {
            // A null input yields just the token, so the result is never null.
            return END_TOKEN;
        }
        return string.concat(END_TOKEN);
    }

    public static String removeSuffix(String string) {
        // Strips one trailing token only: "aPowerMaxPowerMax" becomes "aPowerMax", and "abc" is
        // returned unchanged.
        if (string.endsWith(END_TOKEN)) {
            return string.substring(0, string.length() - END_TOKEN.length());
        }
        return string;
    }
    
    /**
     * Tokens are trimmed, and empty ones are dropped because StringTokenizer skips repeated
     * commas. With keepMms, "a, mms,,b" gives "aPowerMax,mms,bPowerMax". A null list gives the
     * bare suffix.
     */
    public static String addSuffixToList(String list, boolean keepMms) {
        if (list != null) {
            StringBuilder builder = new StringBuilder(list.length());
            StringTokenizer tokens = new StringTokenizer(list, ",");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim();
                // Trimming comes first, so " mms " still matches; with keepMms false every token
                // is suffixed, mms included.
                if (!keepMms || !MMS_TOKEN.equals(token)) {
                    token = addSuffix(token);
                }
                builder.append(token);
                // A comma is written only between tokens, so "a,b," gives "aPowerMax,bPowerMax"
                // with no trailing comma.
                if (tokens.hasMoreTokens()) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
        return END_TOKEN;
    }

    public static String removeSuffixFromList(String list) {
        if (list != null) {
            StringBuilder builder = new StringBuilder(list.length());
            StringTokenizer tokens = new StringTokenizer(list, ",");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim();
                token = removeSuffix(token);
                builder.append(token);
                if (tokens.hasMoreTokens()) {
                    builder.append(",");
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }
}
