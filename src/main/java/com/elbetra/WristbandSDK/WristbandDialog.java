/*
 * Shows Android dialogs in three ways: an instance-held ProgressDialog for loading, an
 * instance-held AlertDialog managed by showDialogLocal, isShow and CancelAlertDialog, and static
 * showDialog overloads that build and show an alert without keeping it. Only the held dialogs are
 * tracked, so an alert from a static showDialog cannot be queried or closed through this class.
 * showDialogLocal closes the held alert before showing a new one, so each instance holds at most
 * one alert.
 */
package com.elbetra.WristbandSDK;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WristbandDialog {
	ProgressDialog dialog;

	/**
	 * Cancel, dismiss and clear the field, so the next showLoadingDialog creates a new dialog.
	 */
	public void cancelLoadingDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	public void showLoadingDialog(Context c, String message, boolean cancelable) {
		// A call while a dialog is held does nothing, even with a new message. If the user cancels
		// it, the listener dismisses it but the field keeps its reference, so later calls still do
		// nothing until cancelLoadingDialog clears it.
		if (dialog == null) {
			dialog =ProgressDialog.show(c, "", message, true, cancelable); 
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}	
	}

	public void updateLoadingDialog(Context c, String title, String message,String ok,
			DialogInterface.OnClickListener oklistener,String cancel, DialogInterface.OnClickListener cancellistener, boolean cancelable) {
		// Any held loading dialog is replaced, not updated. A button is added only when its
		// listener is non-null, so a label with a null listener shows no button.
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
		dialog = new ProgressDialog(c);
		dialog.setCancelable(cancelable);
		if(title!=null && title != "") dialog.setTitle(title);
		if(message!=null && message != "") dialog.setMessage(message);
		if(oklistener!=null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, oklistener);
		if(cancellistener!=null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, cancellistener);
		dialog.show();
		
	}

	/**
	 * Show Dialog by the parameter.
	 * @param Message  the Message of dialog.
	 * @param context
	 * @param Cancel   the cancel button text.
	 */
	public static void showDialog(String Message, Context context , String Cancel) {
		// Not cancelable by back or outside touch; only the negative button closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		alertDialogBuilder.setMessage(Message).setCancelable(false)
				.setNegativeButton(Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});
		// create alert dialog
		if (alertDialogBuilder != null) { 
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			if (alertDialog != null)
				alertDialog.show();
		}
	}
	
	/**
	 * Show Dialog by the parameter.
	 * @param Title  the title of dialog.
	 * @param Message  the Message of dialog.
	 * @param context
	 * @param Cancel   the cancel button text.
	 */
	public static void showDialog(String Title , String Message, Context context , String Cancel) {
		// Same as the untitled form, but the title is set even when it is null.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		alertDialogBuilder.setTitle(Title);
		alertDialogBuilder.setMessage(Message).setCancelable(false)
		.setNegativeButton(Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		});
		// create alert dialog
		if (alertDialogBuilder != null) { 
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			if (alertDialog != null)
				alertDialog.show();
		}
	}
	
	public static void showDialog(String Title , String Message, Context context ,  DialogInterface.OnClickListener oklistener,String ok, boolean cancelable) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		if(Title!=null && Title != "") alertDialogBuilder.setTitle(Title);
		// Only a positive button is added, and it is added even when oklistener is null.
		alertDialogBuilder.setMessage(Message);
		alertDialogBuilder.setPositiveButton(ok, oklistener);
		alertDialogBuilder.setCancelable(cancelable);
		
		// create alert dialog
		if (alertDialogBuilder != null) { 
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			if (alertDialog != null)
				alertDialog.show();
		}
	}
	
	public static void showDialog(String Title , String Message, Context context ,  DialogInterface.OnClickListener oklistener , DialogInterface.OnClickListener cancellistener, String ok, String cancel , boolean cancelable) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		if(Title!=null && Title != "") alertDialogBuilder.setTitle(Title);
		alertDialogBuilder.setMessage(Message);
		alertDialogBuilder.setCancelable(cancelable);
		// Each button appears only with a non-null listener; with both listeners null and
		// cancelable false, the user has no control that closes the dialog.
		if(cancellistener!=null) alertDialogBuilder.setNegativeButton(cancel, cancellistener);
		if(oklistener!=null) alertDialogBuilder.setPositiveButton(ok, oklistener);
		
		// create alert dialog
		if (alertDialogBuilder != null) { 
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			if (alertDialog != null)
				alertDialog.show();
		}
	}
	
	/**
	 * The alert owned by this instance; set only by showDialogLocal.
	 */
	AlertDialog alertDialog = null;
	public boolean isShow(){
		if (alertDialog != null)
			return alertDialog.isShowing();
		else
			return false;
	}
	
	public void CancelAlertDialog(){
		if (alertDialog != null){
			// Cleared after closing, so isShow returns false and the next showDialogLocal starts
			// fresh.
			alertDialog.cancel();
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	public void showDialogLocal(String Title , String Message, Context context ,  DialogInterface.OnClickListener oklistener,String ok, boolean cancelable) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		if(Title!=null && Title != "") alertDialogBuilder.setTitle(Title);
		alertDialogBuilder.setMessage(Message);
		alertDialogBuilder.setPositiveButton(ok, oklistener);
		alertDialogBuilder.setCancelable(cancelable);
		
		// create alert dialog
		if (alertDialogBuilder != null) { 
			// The previous held alert is closed before the new one is stored, keeping isShow and
			// CancelAlertDialog on the latest alert.
			CancelAlertDialog();
			alertDialog= alertDialogBuilder.create();
			// show it
			if (alertDialog != null)
				alertDialog.show();
		}
	}
	
	public void showDialogLocal(String Title , String Message, Context context ,  DialogInterface.OnClickListener oklistener , DialogInterface.OnClickListener cancellistener, String ok, String cancel , boolean cancelable) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		if(Title!=null && Title != "") alertDialogBuilder.setTitle(Title);
		alertDialogBuilder.setMessage(Message);
		alertDialogBuilder.setCancelable(cancelable);
		if(cancellistener!=null) alertDialogBuilder.setNegativeButton(cancel, cancellistener);
		if(oklistener!=null) alertDialogBuilder.setPositiveButton(ok, oklistener);
		
		// create alert dialog
		if (alertDialogBuilder != null) { 
			// Same replace-then-show order as the single-button form, with the conditional buttons
			// of the two-button static overload.
			CancelAlertDialog();
			alertDialog = alertDialogBuilder.create();
			// show it
			if (alertDialog != null)
				alertDialog.show();
		}
	}
	
}
