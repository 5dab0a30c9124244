/*
 * Stand-in for the app's customised ResideMenu library class com.special.ResideMenu.ResideMenuItem
 * (served by no registry): one row of the side menu, an icon and a title. A selected row shows its
 * title in another colour.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	private final ImageView icon;
	private final TextView title;

	public ResideMenuItem(Context context, int iconResource, String titleText) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		setClickable(true);
		icon = new ImageView(context);
		if (iconResource != 0) {
			icon.setImageResource(iconResource);
		} else {
			icon.setVisibility(GONE);
		}
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title = new TextView(context);
		title.setPadding(pad, 0, 0, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { Color.rgb(255, 200, 40), Color.WHITE }));
		title.setText(titleText);
		addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public String getTitle() {
		return title.getText().toString();
	}

	void setTitle(String text) {
		title.setText(text);
	}
}
