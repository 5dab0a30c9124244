/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk.openapi.WXAPIFactory (served by no
 * registry). WeChat itself is not rebuilt: the stand-in plays an installed WeChat that keeps each
 * message shared to it and answers "sent" the way WeChat does, by starting the app's
 * <package>.wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands the answer to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxstandin_errcode";
	private static final String EXTRA_TRANSACTION = "_wxstandin_transaction";

	/** The messages shared so far, oldest first. */
	static final List<WXMediaMessage> sharedMessages = new ArrayList<WXMediaMessage>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext(), appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String registeredAppId;

		StandInApi(Context context, String appId) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			if (TextUtils.isEmpty(appId)) {
				return false;
			}
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (registeredAppId == null || !(req instanceof SendMessageToWX.Req)
					|| ((SendMessageToWX.Req) req).message == null) {
				return false;
			}
			synchronized (sharedMessages) {
				sharedMessages.add(((SendMessageToWX.Req) req).message);
			}
			Log.d("WXAPI", "message kept for app " + registeredAppId + ", answering sent");
			Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (context.getPackageManager().resolveActivity(answer, 0) != null) {
				context.startActivity(answer);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
