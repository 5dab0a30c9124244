/*
 * Receives WeChat SDK callbacks in a short-lived activity. onCreate builds the IWXAPI and passes
 * the launching intent to handleIntent, which calls back onReq or onResp. onNewIntent does the
 * same for intents that reach an instance already running, so it relies on api having been set in
 * onCreate. onReq just closes the activity, while onResp shows the outcome as a toast before
 * closing.
 */
package com.ralbero.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.pelraro.libcore.Logger;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	Bitmap bitmap = null;
	File imgFile = null;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		Logger.log("1");
		api.handleIntent(this.getIntent(), this);
		Logger.log("2");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("signal3");
		// Replacing the stored intent keeps getIntent() in step with the intent now being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.log("signal1");
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// Error codes other than these three leave result empty, so an empty toast is shown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "OK";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "Cancel";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "Denied";
			break;
		default:
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
