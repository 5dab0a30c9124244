/*
 * Supplies BaseAPI with the getAppProperty.do path and a parameter map, and offers static helpers
 * that act on a parsed AppProperty reply. checkForceUpdate reads the update flags and URL from the
 * reply and, through showDialog or showDialog2, shows a dialog the user cannot cancel. Confirming
 * either dialog opens the update URL in another activity and finishes the calling activity. Only
 * the forced path also clears the app property status held by ApplicationController.
 */
package com.elbetra.Network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.ApplicationController;
import android.net.Uri;

import com.ralbero.R;
import com.elbetra.Community.GsonModel.AppProperty;
import com.elbetra.tool.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class GetAppPropertyAPI extends BaseAPI {
	private static String tag = "GetAppPropertyAPI";
	HashMap<String, String> params;

	public GetAppPropertyAPI(Context c) {
		super(c);
	}

	public void setParams(HashMap<String, String> p) {
		params = p;
	}

	@Override
	String getAPIPath() {
		return "getAppProperty.do";
	}

	@Override
	void APIError() {

	}

	@Override
	Map<String, String> getRequestParams() {
		// Without a prior setParams call, an empty map is created and stored for later calls.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

	/**
	 * Builds a dialog that cannot be cancelled and has only a positive button, so the user must
	 * press it to leave the dialog.
	 */
	public static void showDialog(String message, Context context,
			DialogInterface.OnClickListener positive) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						context.getString(R.string.wristband_setting_submit),
						positive);
		if (alertDialogBuilder != null) {
			AlertDialog alertDialog = alertDialogBuilder.create();
			if (alertDialog != null) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Same as showDialog but adds a cancel button with its own listener, so the user may decline.
	 */
	public static void showDialog2(String message, Context context,
			DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(context.getString(R.string.as_cancel),
						cancel)
				.setPositiveButton(
						context.getString(R.string.wristband_setting_submit),
						positive);
		if (alertDialogBuilder != null) {
			AlertDialog alertDialog = alertDialogBuilder.create();
			if (alertDialog != null) {
				alertDialog.show();
			}
		}
	}

	public static void checkForceUpdate(final Activity context,
			AppProperty appProperty) {
		// A null reply or a reply without a result skips every dialog and only logs.
		if (appProperty != null && appProperty.result != null) {
			LogUtil.i(tag, "checkForceUpdate appProperty != null");
			// The server sends both flags as integers; only the value 1 counts as true, so 0, 2 or
			// any other value means false.
			boolean isForceUpdate = appProperty.result.getForceUpdate() == 1 ? true
					: false;
			boolean isUpdate = appProperty.result.getIsUpdate() == 1 ? true
					: false;
			final String url = appProperty.result.getUpdateUrl();
			LogUtil.i(tag, "checkForceUpdate isUpdate = " + isUpdate
					+ " isForceUpdate " + isForceUpdate + " getIsUpdate = "
					+ appProperty.result.getIsUpdate() + " url "
					+ appProperty.result.updateUrl);
			// isUpdate gates everything: with getIsUpdate() == 0 no dialog appears, even when
			// getForceUpdate() == 1. With both equal to 1 the forced dialog shows; with isUpdate 1
			// and forceUpdate 0 the optional one shows.
			if (isUpdate) {
				if (isForceUpdate) {
					String msg = context.getString(R.string.forceUpdate);
					showDialog(msg, context,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									// NEW_TASK keeps the URL activity independent of this
									// activity, which is finished on the next line.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
									context.finish();
									// Runs after finish(), so the stored property status is reset
									// whenever the forced update is accepted.
									ApplicationController
											.clearAppPropertyStatus();
								}
							});
				} else {
					// The optional update does not clear the app property status.
					String msg = context.getString(R.string.isUpdate);
					showDialog2(msg, context,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
									context.finish();
								}
							}, new DialogInterface.OnClickListener() {
								// Declining does nothing beyond closing the dialog; the activity
								// stays open.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
				}
			}
		} else {
			LogUtil.i(tag, "checkForceUpdate appProperty == null");
		}
	}
}
