/*
 * Builds a dialog pinned to the bottom of the screen, with its buttons made in code. A vertical
 * panel holds one full-width button per title, then a cancel button set apart by a margin. Builder
 * collects the titles, listener and outside-touch setting, and show() builds and displays the
 * dialog in one step. Only the isCancel flag tells the dismiss listener whether a title button
 * closed the sheet.
 */
package com.zenmeria.WristbandSDK;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom sheet of buttons: one per "other" title (index 0, 1, ...) and a cancel button. The
 * listener hears the button pressed and, once the sheet closes, whether it was cancelled.
 */
public class ActionSheetDialog extends Dialog {

	public interface ActionSheetListener {
		void onOtherButtonClick(ActionSheetDialog actionSheet, int index);

		void onDismiss(ActionSheetDialog actionSheet, boolean isCancel);
	}

	/**
	 * Starts true, so every close other than a title button reports a cancel: the cancel button,
	 * Back, or a touch outside. Nothing sets it back to true.
	 */
	private boolean isCancel = true;

	private ActionSheetDialog(final Builder builder) {
		super(builder.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout panel = new LinearLayout(builder.context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		// 8 dp in pixels, for example 16 px at density 2.0. It also serves as the gap above the
		// cancel button.
		int pad = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < builder.otherButtonTitles.length; i++) {
			final int index = i;
			Button b = new Button(builder.context);
			b.setText(builder.otherButtonTitles[i]);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before dismiss(), because the dismiss listener runs afterwards and
					// reports this flag. The listener therefore hears onOtherButtonClick first,
					// then onDismiss with false.
					isCancel = false;
					if (builder.listener != null) {
						// The index is the title's position in the array given to
						// setOtherButtonTitles.
						builder.listener.onOtherButtonClick(ActionSheetDialog.this, index);
					}
					dismiss();
				}
			});
			panel.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		Button cancel = new Button(builder.context);
		cancel.setText(builder.cancelButtonTitle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		panel.addView(cancel, lp);
		setContentView(panel);
		setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
		getWindow().setGravity(Gravity.BOTTOM);
		// A transparent window background leaves only the grey panel visible. Together with the
		// bottom gravity and the full-width layout, this makes the sheet span the screen's foot.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Runs for every way the dialog closes, so onDismiss is called exactly once per close.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (builder.listener != null) {
					builder.listener.onDismiss(ActionSheetDialog.this, isCancel);
				}
			}
		});
	}

	public static Builder createBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence cancelButtonTitle = "";
		private String[] otherButtonTitles = new String[0];
		private boolean cancelableOnTouchOutside = true;
		private ActionSheetListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(int resId) {
			// The resource is turned into text at once with the builder's context. If this is
			// never called, the cancel button shows an empty label.
			cancelButtonTitle = context.getString(resId);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			// Only read when show() builds the dialog, so calling this after show() does not
			// change the sheet.
			otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheetDialog show() {
			ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.show();
			return dialog;
		}
	}
}
