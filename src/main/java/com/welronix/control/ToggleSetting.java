/*
 * Holds one on/off flag read through a ToggleStore that is chosen on the first refreshState call
 * and kept afterwards; reset and setEnabled use that store, so refreshState must run first.
 */
package com.welronix.control;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

public class ToggleSetting {

    private Context context;
    private ToggleStore store;
    private boolean enabled;
    
    public boolean refreshState(Context ctx) {
        context = ctx.getApplicationContext();
        if (store == null) {
            try {
                // If building a ProviderStore throws anything, the sync settings query decides the
                // store: ResolverStore on a null cursor, CursorStore otherwise, and NoOpStore if
                // either constructor throws.
                store = new ProviderStore(context);
            } catch (Throwable e) {
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(ToggleStore.SYNC_SETTINGS_URI, new String[]{"name", "value"}, null, null, null);
                try {
                    if (cursor == null) {
                        store = new ResolverStore(cr);
                    } else {
                        store = new CursorStore(cr, cursor);
                    }
                } catch (Exception ex) {
                    store = new NoOpStore();
                }
            }
        }
        store.init();
        enabled = store.isEnabled();
        return enabled;
    }

    public void reset() {
        store.flush();
    }

    public void setEnabled(boolean wanted) {
        store.setEnabled(wanted);
        enabled = wanted;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
