// Replacement for the Locale plug-in library's title helper (com.plugin.ui.TitleBuilder): the
// title is the host's breadcrumb followed by the given name, or the name alone.
package com.plugin.ui;

import android.content.Context;
import android.content.Intent;

public final class TitleBuilder {
    private static final String EXTRA_BREADCRUMB = "com.twofortyfouram.locale.intent.extra.BREADCRUMB";

    private TitleBuilder() {
    }

    public static String buildTitle(Context context, Intent intent, String name) {
        final String breadcrumb = intent == null ? null : intent.getStringExtra(EXTRA_BREADCRUMB);
        return breadcrumb == null || breadcrumb.length() == 0 ? name : breadcrumb + " > " + name;
    }
}
