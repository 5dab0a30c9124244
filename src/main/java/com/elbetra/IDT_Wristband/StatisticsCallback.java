/*
 * Last link of the logout upload chain, run after statistics are updated. It starts the database
 * upload in one of two modes. In background mode it tells the caller at once and uploads without a
 * callback; otherwise it hands the caller's callback to the upload, so the caller hears only after
 * uploading.
 */
package com.elbetra.IDT_Wristband;

import android.content.Context;

import com.elbetra.tool.FunctionCallBack;

class StatisticsCallback implements FunctionCallBack {
    final UploadAndStatisticsCallback outer;
    
	StatisticsCallback(UploadAndStatisticsCallback o, boolean z, MainActivity activity, FunctionCallBack back, Context context)
	{
		this.outer=o;
		this.backendUploadDB=z;
		this.activity=activity;
		this.functionCallBack=back;
		this.context=context;
	}

	private final boolean backendUploadDB;
	private final MainActivity activity;
	private final FunctionCallBack functionCallBack;
	private final Context context;


	@Override
	public void onFinish(String response)
	{
		// Background mode hides the HUD and reports "" before the upload starts, so the upload's
		// own outcome is never reported to the caller.
		if(backendUploadDB)
		{
			if(activity!=null)
			{
				activity.hideLoadingHUD();
			}
			if (functionCallBack != null)
			{
				functionCallBack.onFinish("");
			}
			MainActivity.upLoadDB(context, null);
		}
		else
		{
			MainActivity.upLoadDB(context, functionCallBack);
		}
	}

	@Override
	public void onError(Exception ex)
	{
		if (functionCallBack != null)
		{
			// The caller receives ex.
			functionCallBack.onError(ex);
		}
		if(activity!=null)
		{
			activity.hideLoadingHUD();
		}
	}
}
