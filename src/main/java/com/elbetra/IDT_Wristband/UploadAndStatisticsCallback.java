/*
 * Middle link of a callback chain. When the previous step finishes, it refreshes the current step
 * report in WristbandDatabase from Walking_fragment's step info and the WalkingSdkManager. It then
 * updates statistics, passing the same caller, activity and mode on to StatisticsCallback. A
 * failure at this stage goes straight back to the caller.
 */
package com.elbetra.IDT_Wristband;

import android.content.Context;
import android.util.Log;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.elbetra.WristbandSDK.WristbandDatabase;
import com.elbetra.tool.FunctionCallBack;

class UploadAndStatisticsCallback implements FunctionCallBack {
	private final Context context;
    private final FunctionCallBack functionCallBack;
    private final MainActivity activity;
    private final boolean backendUploadDB;
  
    UploadAndStatisticsCallback(Context context, FunctionCallBack back, MainActivity activity, boolean z)
    {
        this.context=context;
        this.functionCallBack=back;
        this.activity=activity;
        this.backendUploadDB=z;
    }
	@Override
	public void onFinish(String response) {
		Log.e("uploadAmap"," complete");
		WalkingSdkManager walkingSDKManager = WalkingSdkManager
				.getInstance(context);
		WristbandDatabase.updateCurrentStepReport(context,
				Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
		// The step report is written before statistics are recomputed, so the statistics include
		// it.
		MainActivity.UpdateStatisticsData(context, new StatisticsCallback(this, backendUploadDB, activity, functionCallBack, context));
	}

	@Override
	public void onError(Exception ex) {
		// On error the chain stops: the caller gets onError(ex) and the loading HUD is hidden.
		if(functionCallBack!=null)
		{
			functionCallBack.onError(ex);
		}
		if(activity!=null)
		{
			activity.hideLoadingHUD();
		}
	}
}
