/*
 * Binds history entries to list rows, choosing an on or off look per entry: a fresh row inflates
 * the matching layout, while a recycled row has its state icon and background swapped instead.
 * Text colour, label, an automation marker and a battery percentage are then filled in on
 * whichever of those views the row contains.
 */
package com.welronix.powermax;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.welronix.control.ActivityLauncher;

class HistoryAdapter extends ArrayAdapter {
    private final List entries;
    private final boolean isTablet;
    private final LayoutInflater inflater;

    public HistoryAdapter(final Context context, final int resource, final List entries) {
        super(context, resource, entries);
        this.entries = entries;
        // Read once here; phones get a smaller label size in getView.
        isTablet = ActivityLauncher.isTablet(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        final HistoryEntry item = (HistoryEntry) entries.get(position);
        // A null entry returns the recycled view unchanged, which may be null.
        if (item != null) {
            final boolean powerOn = item.on;
            // A recycled row may come from either layout, so its icon and background are reset to
            // match this entry.
            if (view == null) {
                view = inflater.inflate(powerOn ? R.layout.history_on : R.layout.history_off, null);
            } else {
                ((ImageView) view.findViewById(R.id.pstateicon)).setImageResource(powerOn ? R.drawable.welronix_widget_on_green : R.drawable.welronix_widget_off);
                view.setBackgroundResource(powerOn ? R.drawable.hist_paper_flip : R.drawable.hist_paper);
            }

            // Each lookup is null-checked because a layout may lack that view.
            final ImageView autoIcon = (ImageView) view.findViewById(R.id.pautoicon);
            if (null != autoIcon) {
                // Marks changes made by Locale (10) or by automation (20 and up).
                autoIcon.setVisibility(item.changeSource >= 10 ? View.VISIBLE : View.GONE);
            }

            final TextView itemText = (TextView) view.findViewById(R.id.itemtext);
            if (null != itemText) {
                // Opaque ARGB colours: bright green for on, dark red for off.
                itemText.setTextColor(powerOn ? 0xff00e000 : 0xffa00000);
                itemText.setText(item.getLabel());
                if (!isTablet) {
                    itemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            }

            final TextView batteryText = (TextView) view.findViewById(R.id.batttext);
            if (null != batteryText) {
                // A negative battery value such as -1 hides the field, though the text is still
                // set, to "-1%" in that case; 57 shows "57%".
                batteryText.setVisibility(item.battery >= 0 ? View.VISIBLE : View.GONE);
                batteryText.setText(String.format("%1$d%%", item.battery));
            }
        }
        return view;
    }
}
