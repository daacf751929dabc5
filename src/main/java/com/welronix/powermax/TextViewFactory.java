/*
 * Supplies the views a ViewSwitcher swaps between: each call makes a new TextView in the given
 * context, styled with styleRes and scrollable vertically by touch with a scroll bar.
 */
package com.welronix.powermax;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class TextViewFactory implements ViewSwitcher.ViewFactory {
	private final Context context;
	private final int styleRes;

	@Override
	public View makeView() {
		TextView viewer = new TextView(context);
		viewer.setTextAppearance(context, styleRes);
		viewer.setVerticalScrollBarEnabled(true);
		viewer.setMovementMethod(new ScrollingMovementMethod());
		return viewer;
	}

	TextViewFactory(Context context, int styleRes) {
		super();
		this.context = context;
		this.styleRes = styleRes;
	}
}
