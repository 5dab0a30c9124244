/*
 * Signs users in, binds accounts and publishes posts through the Sina Weibo and Tencent QQ SDKs;
 * each non-binding sign-in ends in one encrypted backend login request. A single shared instance
 * holds the current context, the SDK tokens read from and written to local storage, and the one
 * active login listener. Each public entry point overwrites mContext first, and the login flows
 * also replace the listener, before any async callback reads them. A login either reuses a valid
 * stored session or starts SDK authorization, whose callback saves the token and then calls login,
 * which maps the server error code onto the listener. Sharing reads its text and image from a
 * Bundle and starts authorization instead when no valid session exists.
 */
package com.elbetra.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.miun.app.ApplicationController;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.example.jsonclass.json_login_receive;
import com.example.jsonclass.json_login_receive_normal;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.BindSnsInLoginAPI;
import com.elbetra.Network.UploadFileAPIControllerNoUTF;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.socialUtils.AccessTokenKeeper;
import com.elbetra.socialUtils.TenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SocialManager {

	/**
	 * Bundle keys read by ShareToQQ and ShareToWeibo: SHARE_MESSAGE_STRING holds the post text,
	 * SHARE_FILE_PATH a file path read with getString, and SHARE_IMAGE_PATH a drawable resource id
	 * read with getInt.
	 */
	public static final String SHARE_MESSAGE_STRING = "share_message_string";
	public static final String SHARE_FILE_PATH = "share_file_path";
	public static final String SHARE_IMAGE_PATH = "share_image_path";
	public static final String SHARE_IMG_BG = "";
	/** 新浪微博微博分配的 appkey */
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	/** API 中的回调页 */
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/** OAuth2.0  所需要的 Scope */
	public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,invitation_writefriendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,";

	/** 微博 Access_Token */
	public Oauth2AccessToken mAccessToken;
	 /** SSO 授权认证实例 */
    private SsoHandler mSsoHandler;
    /** 微博接口实例 */
	private StatusesAPI mStatusesAPI;
    private Context mContext;

	/**
	 * Replaced on every QQ call by the instance TenKeeper has stored, or by a newly created one
	 * when nothing is stored.
	 */
	public Tencent mTencent;
	
	/**
	 * Lazily created by getInstance; every caller shares its fields, so concurrent flows overwrite
	 * each other's context and listener.
	 */
	private static SocialManager socialManager;
	/**
	 * Receives the outcome of the most recent login request only; each login entry point replaces
	 * it, so an earlier caller whose flow is still running gets no result.
	 */
	private SocialManagerLoginListener socialManagerLoginListener;
	private SocialManagerShareListener socialManagershareListener;
	
	/**
	 * Synchronized so two threads calling this on first use cannot each build a separate instance.
	 */
	public static synchronized SocialManager getInstance() {
		// Create the shared instance on first use
		if (socialManager == null) {
			socialManager = new SocialManager();
		}
		return socialManager;

	}
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	public void setmSsoHandler(SsoHandler mSsoHandler) {
		this.mSsoHandler = mSsoHandler;
	}

	/**
	 * Static, and rebuilt by getWeiboAuth and by every Weibo entry point, so it always reflects
	 * the last context passed in.
	 */
	private static WeiboAuth mWeiboAuth;
	
	/**
	 * Builds a new WeiboAuth on each call and stores it in the static field, replacing any earlier
	 * one.
	 */
	public WeiboAuth getWeiboAuth(Context mContext){
		mWeiboAuth = new WeiboAuth(mContext, SINA_APP_KEY, SINA_REDIRECT_URL,SINA_SCOPE);
		return mWeiboAuth;
	}
	/**
	 * =========================================Tencent========================================
	 * =
	 */
	/**
	 * 
	 * 腾讯用户登入
	 */
	class BaseUiListener implements IUiListener {
		/**
		 * Every callback is empty; subclasses override only onComplete, so a QQ login that errors
		 * or is cancelled calls neither LoginSuccess nor LoginFailure.
		 */
		BaseUiListener() {
		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * The listener is stored before any SDK call because login reports to whatever listener the
	 * field holds when the backend answers.
	 */
	public void requestLoginTencentQQ(Context context, SocialManagerLoginListener socialManagerListener) {
		mContext = context;
		socialManagerLoginListener = socialManagerListener;
		// Saves the token through TenKeeper before the backend call, so the next request finds a
		// valid session and skips the SDK dialog; accountType "2" marks QQ, where Weibo passes
		// "1".
		IUiListener listener = new BaseUiListener() {
			public void onComplete(Object response) {
				super.onComplete(response);
                TenKeeper.writeAccessToken(mContext, mTencent);
                login(mTencent.getOpenId(),mTencent.getAccessToken(),"2");
			}
		};
		mTencent = TenKeeper.readAccessToken(context);
		if (mTencent == null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		// The SDK login needs an Activity; with any other context nothing starts and the listener
		// is never called.
		if (!mTencent.isSessionValid()) {
			if (context instanceof Activity) {
				mTencent.login((Activity) context, "all", listener);
				
			}

		} else {
			Toast.makeText(mContext, "has Login", Toast.LENGTH_SHORT).show();
			// A valid stored session skips the SDK dialog and goes straight to the backend login.
			login(mTencent.getOpenId(),mTencent.getAccessToken(),"2");
		}
	}

	/**
	 * ============================================Sina===============================
	 * ======
	 */

	/**
	 * 
	 * 新浪登入
	 */

	
	public void requestLoginSinaWeibo(Context context, SocialManagerLoginListener socialManagerListener){
		// A stored token that is no longer valid starts authorization with AuthListener(false),
		// which calls login on success; a valid one goes directly to login with accountType "1".
		mContext = context;
		socialManagerLoginListener = socialManagerListener;
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		mWeiboAuth = new WeiboAuth(context, SINA_APP_KEY, SINA_REDIRECT_URL,
				SINA_SCOPE);
		if (!mAccessToken.isSessionValid()) {
			if (mContext instanceof Activity) {
				mWeiboAuth.anthorize( new AuthListener(false));		
			}
		} else {
			Toast.makeText(mContext, "has Login", Toast.LENGTH_SHORT).show();
			login(mAccessToken.getUid(), mAccessToken.getToken(), "1");
		}
	}
	/**
	 * Calls the SDK logout only when the stored token is valid; otherwise requestListener is never
	 * called. The token in AccessTokenKeeper is not cleared by this method.
	 */
	public void logoutSinaAccount(Context context, RequestListener requestListener){
		mWeiboAuth = new WeiboAuth(context, SINA_APP_KEY, SINA_REDIRECT_URL,
				SINA_SCOPE);
		mAccessToken=AccessTokenKeeper.readAccessToken(context);
		if(mAccessToken.isSessionValid()){
			LogoutAPI logApi=new LogoutAPI(mAccessToken);
			logApi.logout( requestListener);
		}
	}
	/**
	 * Also overwrites mContext and mAccessToken, so later calls see the token read here.
	 */
	public boolean isSocialSinaAccLogin(Context context){
		this.mContext = context;
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		if (mAccessToken != null && mAccessToken.isSessionValid()){
			return true;	
		}else{
			return false;
		}
	}
	/**
	 * 
	 * 新浪連動
	 */

	
	public void requestLoginSinaWeiboBinding(Context context, SocialManagerLoginListener socialManagerLoginListener){
		// Always runs authorization, even when a valid token is stored, and never makes the
		// backend login call; binding happens through loginBind once the user confirms.
		mContext = context;
		// Inside this wrapper the name socialManagerLoginListener refers to the caller's
		// parameter, which shadows the field, so forwarding does not recurse into the wrapper
		// itself.
		this.socialManagerLoginListener = new SocialManagerLoginListener() {

			@Override
			public void LoginSuccess(String result) {
				// The caller receives a localized success text rather than a server response, and
				// receives it before the user answers the binding prompt.
				socialManagerLoginListener.LoginSuccess(mContext.getString(R.string.social_login_success));
				// The cast requires context to be an Activity; the authorization below also runs
				// only then.
				AlertDialog.Builder alert = new AlertDialog.Builder((Activity) context);

				alert.setTitle("");
				alert.setMessage(context.getString(R.string.binding_sns_tips));
				alert.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						CGAConstant.setCountlyAndEvent("Walking", "button_press",
								"Walking_Trophies_Detail", context);
						// Reads the token AuthListener saved just before it reported success to
						// this wrapper.
						Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);
						// The stored login name and password are copied into both the
						// userID/userSession and the userName/userPassword pairs; userID and
						// userSession are overwritten again when binding succeeds.
						SharedPreferences settings = context.getSharedPreferences(login.SHARE_PREF_KEY, 0);
						ApplicationController.userID = settings.getString("userLoginName", "");
						ApplicationController.userSession = settings.getString("userLoginPassword", "");

						SharedPreferences globalPreference;
						globalPreference = mContext.getSharedPreferences(login.SHARE_PREF_KEY, 0);
						ApplicationController.userName = globalPreference.getString("userLoginName","");
						ApplicationController.userPassword = globalPreference.getString("userLoginPassword","");

						// accountType 1 selects Weibo for the bind request, matching the "1" used
						// by the Weibo login path.
						loginBind(ApplicationController.userName,
								ApplicationController.userPassword, (Activity) context, 1,
								mAccessToken.getUid(), mAccessToken.getToken(), new APIDataResponeInterface() {

									@Override
									public void onResponse(String repSon) {
										Gson g = new Gson();
										json_login_receive_normal j = g.fromJson(repSon,
												json_login_receive_normal.class);
										Log.d("testing1111", j.getErrorCode() + "  ");

										// Only error code 0 updates state; any other code ends
										// here with no message to the user.
										if (j.getErrorCode() == 0) {
											ApplicationController
													.userID = j.getResultInfo().getUserId();
											ApplicationController
													.userSession = j.getResultInfo().getSession();
											// The "gloabl" file holds contact details and is the
											// same file loginBind reads areacode from.
											SharedPreferences ss = context.getSharedPreferences("gloabl", mContext.MODE_PRIVATE);
											SharedPreferences.Editor PEs = ss.edit();
											PEs.putString("userEmail", j.getResultInfo().getEmail());
											PEs.putString("userPhone", j.getResultInfo().getMobile());
											// isEmail is true only for a non-null, non-empty
											// email; for example, an empty email stores false.
											PEs.putBoolean("isEmail", j.getResultInfo().getEmail() != null && !j.getResultInfo().getEmail().toString().equals(""));
											PEs.commit();
											// Mirrors the whole profile, including the new userId
											// and session, into the login preferences that the
											// rest of the app reads.
											SharedPreferences settings = context.getSharedPreferences(login.SHARE_PREF_KEY, 0);
											SharedPreferences.Editor PE = settings.edit();

											PE.putString("userIcon", j.getResultInfo().getIcon());
											PE.putString("userHeight",
													j.getResultInfo().getHeight());
											PE.putString("userWeight",
													j.getResultInfo().getWeight());
											PE.putString("userEmail",
													j.getResultInfo().getEmail());
											PE.putString("userGender",
													j.getResultInfo().getGender());
											PE.putString("username",
													j.getResultInfo().getUserName());

											PE.putString("userBirthday",
													j.getResultInfo().getBirthday());

											PE.putString("userId",
													j.getResultInfo().getUserId());
											PE.putString("session",
													j.getResultInfo().getSession());
											PE.putBoolean("isEmail", j.getResultInfo().getEmail() != null && !j.getResultInfo().getEmail().toString().equals(""));
											PE.putString("userEmail", j.getResultInfo().getEmail());
											PE.putString("userPhone", j.getResultInfo().getMobile());
											PE.putInt("avatar", j.getResultInfo().getAvatar());
											PE.putInt("userTheme", j.getResultInfo().getThemeId());
											// is_activated is true only when accStatus equals 1.
											PE.putBoolean("is_activated", (j.getResultInfo().getAccStatus()==1));
											if(j.getResultInfo().getAccStatus()== 0 && j.getResultInfo().getEmail()!=null && !j.getResultInfo().getEmail().equals("")){
												PE.putBoolean("isEmail", true);
											}
											PE.commit();

										}
									}

									@Override
									public void onErrorResponse(VolleyError error) {
										Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
									}

								});
					}
				});
				// Cancelling closes the dialog without binding; the caller has already been told
				// the sign-in succeeded.
				alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;   
					}
				});

				alert.show();
			}

			@Override
			public void LoginFailure(SocialLoginFailureType type) {
				socialManagerLoginListener.LoginFailure(type);
			}
		};
		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		mWeiboAuth = new WeiboAuth(context, SINA_APP_KEY, SINA_REDIRECT_URL,
				SINA_SCOPE);
		if (mContext instanceof Activity) {
			// AuthListener(true) forwards success to the wrapper above instead of calling login.
			mWeiboAuth.anthorize( new AuthListener(true));		
		}
	}
	/**
	 * 
	 * 腾讯分享
	 */

	@SuppressWarnings("deprecation")
	public void ShareToQQ(Bundle shareBundle, Context context, SocialManagerShareListener shareListener) {
		mContext = context;
		String contentString = "";

		// A missing message leaves the text empty rather than null.
		if (shareBundle.getString(SHARE_MESSAGE_STRING) != null){
			contentString = shareBundle.getString(SHARE_MESSAGE_STRING);
		}
		// Resource id of the image to share, defaulting to share_heha_icon when the key is absent.
		int image = shareBundle.getInt(SHARE_IMAGE_PATH,R.drawable.share_heha_icon);
		// Only stores the token after login; the share itself is not resumed, so the caller must
		// call ShareToQQ again once the session is valid.
		IUiListener Loginlistener = new BaseUiListener() {
            @Override
            public void onComplete(Object response) {
            	super.onComplete(response);
                TenKeeper.writeAccessToken(mContext, mTencent);
            }
        };
		mTencent = TenKeeper.readAccessToken(context);
		if (mTencent == null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		if (!mTencent.isSessionValid()) {
			if (context instanceof Activity) {
				mTencent.login((Activity) context, "all", Loginlistener);
			}

		} else {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				String summary = contentString;
				Bundle params = new Bundle();
				// The SDK receives a file path, not a bitmap, so the drawable is decoded and
				// written as a JPEG to the external storage root under the resource id, e.g. id
				// 2130837600 becomes "2130837600.jpg".
				Bitmap bitMap = BitmapFactory.decodeResource(mContext.getResources(), image);
				
				 File mFile1 = Environment.getExternalStorageDirectory();
				 
				 String fileName = image+".jpg";
				 String sdPath = mFile1.getAbsolutePath().toString() + "/" + fileName;
				 File file = new File(sdPath);
				 // An existing file with that name is reused as is and not rewritten.
				 if(!file.exists()){
					 File mFile2 = new File(mFile1, fileName);
					 try {
						FileOutputStream outStream = new FileOutputStream(mFile2);
						bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
				        outStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
					sdPath = mFile2.getAbsolutePath();
				 }
				
				params.putInt("req_type", 1);
				params.putString("title", "");
				params.putString("summary", summary);
				params.putString("targetUrl",
						"http://google.com");
				params.putString("imageUrl", sdPath);
				params.putString("appName", "Heha");
				params.putInt("cflag", 0x00);
				// Each outcome shows a toast and reaches shareListener; both cancel and error are
				// reported as ShareFailure.
				mTencent.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						Toast.makeText(mContext, "onCancel", Toast.LENGTH_SHORT)
								.show();
						shareListener.ShareFailure();
						
					}

					@Override
					public void onComplete(Object arg0) {
						Toast.makeText(mContext, "sucess", Toast.LENGTH_SHORT)
								.show();
						shareListener.ShareSuccess("sucess");
						
					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(mContext, "error", Toast.LENGTH_SHORT)
								.show();
						shareListener.ShareFailure();
					}
				});
			}
		}
	}

	/**
	 * =========================================Sina========================================
	 * ==
	 */
	/**
	 * 新浪分享
	 */
	public void ShareToWeibo(Bundle shareBundle, Context context, SocialManagerShareListener shareListener) {
		// Picks the post text and one bitmap from the Bundle, then either uploads them or, with no
		// valid token, starts authorization instead.
		mContext = context;
		String contentString = "";
		Bitmap bitmap = null;
		
		if (shareBundle.getString(SHARE_MESSAGE_STRING) != null){
			contentString = shareBundle.getString(SHARE_MESSAGE_STRING);
		}
		
		// A file path wins when present, and its bitmap stays null if the file is missing;
		// otherwise a resource id under SHARE_IMAGE_PATH is used when it is not the -1 default;
		// the last branch chooses a drawable from the remaining keys.
		if (shareBundle.getString(SHARE_FILE_PATH) != null) {
			File imgFile = new  File(shareBundle.getString(SHARE_FILE_PATH));
			if(imgFile.exists()){
				bitmap  = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				}
		} else if (shareBundle.getInt(SHARE_IMAGE_PATH , -1) != -1) {

			int image = shareBundle.getInt(SHARE_IMAGE_PATH,
					R.drawable.share_heha_icon);
			@SuppressWarnings("deprecation")
			Drawable drawable = mContext.getResources().getDrawable(image);
			// The cast requires a bitmap-based drawable; any other drawable type throws
			// ClassCastException.
			bitmap = ((BitmapDrawable) drawable)
					.getBitmap();

		} else if (shareBundle.getString(SHARE_FILE_PATH)!= null) {

		} else {
			int image = shareBundle.getInt(SHARE_IMAGE_PATH,
					R.drawable.share_heha_icon);

			if(shareBundle.getInt(SHARE_IMG_BG) != -1){
				int bg = shareBundle.getInt(SHARE_IMG_BG);
				@SuppressWarnings("deprecation")
				Drawable drawable = mContext.getResources().getDrawable(bg);
				bitmap = ((BitmapDrawable) drawable)
						.getBitmap();
			}else{
				@SuppressWarnings("deprecation")
				Drawable drawable = mContext.getResources().getDrawable(image);
				bitmap = ((BitmapDrawable) drawable)
						.getBitmap();
			}
		}

		mAccessToken = AccessTokenKeeper.readAccessToken(context);
		mWeiboAuth = new WeiboAuth(context, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);

		// Only saves the token after authorization; the pending upload is not retried, and a
		// failure goes to whatever login listener an earlier login call left set.
		AuthListener listener = new AuthListener() {

			@Override
			public void onComplete(Bundle values) {

				// 从 Bundle 中解析 Token

				mAccessToken = Oauth2AccessToken.parseAccessToken(values);

				if (mAccessToken.isSessionValid()) {

					AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);

					Toast.makeText(mContext,mContext.getString(R.string.social_login_success),Toast.LENGTH_SHORT).show();

				} else {

					if(socialManagerLoginListener!=null){
						socialManagerLoginListener.LoginFailure(SocialLoginFailureType.SOCIALEX);
					}
				}
			}
		};
		// Success needs either a status list with total_number above zero or a single status
		// object; any other non-empty response is only shown as a toast, and an empty response
		// triggers no callback.
		RequestListener mListener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					if (response.startsWith("{\"statuses\"")) {
						// 调用 StatusList#parse 解析字符串成微博列表对象
						StatusList statuses = StatusList.parse(response);
						if (statuses != null && statuses.total_number > 0) {
							shareListener.ShareSuccess("sucess");
						}
					} else if (response.startsWith("{\"created_at\"")) {
						// 调用 Status#parse 解析字符串成微博对象
						Status status = Status.parse(response);
						shareListener.ShareSuccess("sucess");
					} else {
						Toast.makeText(mContext, response, Toast.LENGTH_LONG)
								.show();
					}
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// The error is parsed but ShareFailure carries no detail from it.
				ErrorInfo info = ErrorInfo.parse(e.getMessage());
				shareListener.ShareFailure();
			}
		};

		// Without a valid token nothing is posted during this call.
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			mWeiboAuth.anthorize(listener);
			Toast.makeText(mContext, "no token to share", Toast.LENGTH_LONG).show();
		} else {
			mStatusesAPI = new StatusesAPI(mAccessToken);
			// With no bitmap nothing is uploaded and shareListener is never called.
			if (bitmap != null) {
				mStatusesAPI.upload(contentString, bitmap, null, null, mListener);
			}
		}
	}

	/**
	 * isBindingAccount picks the path after a valid token: false runs the backend login, true
	 * reports straight to the login listener.
	 */
	class AuthListener implements WeiboAuthListener{
		
		public boolean isBindingAccount = false;
		
		public AuthListener(){}
		
		public AuthListener(boolean isBindingAccount){
			this.isBindingAccount = isBindingAccount;
		}
		@Override
		public void onComplete(Bundle values) {
			// The token is persisted before any callback, so the code those callbacks start can
			// read it back from AccessTokenKeeper.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
				Toast.makeText(mContext,mContext.getString(R.string.social_login_success),Toast.LENGTH_SHORT).show();
				if(!isBindingAccount){
					// The backend login and the profile fetch run in parallel; the fetch only
					// stores the screen name under weibo_userNickName and ignores errors.
					login(mAccessToken.getUid(), mAccessToken.getToken(), "1");				
					UsersAPI mUsersAPI=new UsersAPI(mAccessToken);
					// The uid must be numeric; any other value makes Long.parseLong throw
					// NumberFormatException.
					long uid =Long.parseLong(mAccessToken.getUid());
					mUsersAPI.show(uid, new RequestListener(){

						@Override
						public void onComplete(String response) {
							if (!TextUtils.isEmpty(response)) {
								User user = User.parse(response);
								if (user != null) {
									SharedPreferences settings;
									settings = mContext.getSharedPreferences(login.SHARE_PREF_KEY, 0);
									SharedPreferences.Editor PE = settings.edit();
									PE.putString("weibo_userNickName", user.screen_name);
									PE.commit();
								}else{
									
								}
							}else{
								
							}
						}
			
						@Override
						public void onWeiboException(WeiboException arg0) {
				
						}
					});
					// 使用当前的token获取用户信息
				}else{
					// In binding mode success is reported before the profile fetch, which then
					// saves the screen name in the same way.
					if(socialManagerLoginListener!=null){
						socialManagerLoginListener.LoginSuccess(mContext.getString(R.string.social_login_success));
					}
					UsersAPI mUsersAPI=new UsersAPI(mAccessToken);
					long uid =Long.parseLong(mAccessToken.getUid());
					mUsersAPI.show(uid, new RequestListener(){

						@Override
						public void onComplete(String response) {
							if (!TextUtils.isEmpty(response)) {
								User user = User.parse(response);
								if (user != null) {
									SharedPreferences settings;
									settings = mContext.getSharedPreferences(login.SHARE_PREF_KEY, 0);
									SharedPreferences.Editor PE = settings.edit();
									PE.putString("weibo_userNickName", user.screen_name);
									PE.commit();
								}else{
									
								}
							}else{
								
							}
						}
			
						@Override
						public void onWeiboException(WeiboException arg0) {
				
						}
					});
				}
				
			} else {
				// An invalid token parsed from the callback counts as an SDK failure (SOCIALEX).
				Toast.makeText(mContext, "fail", Toast.LENGTH_SHORT).show();
				if(socialManagerLoginListener!=null){
					socialManagerLoginListener.LoginFailure(SocialLoginFailureType.SOCIALEX);
				}
			}

		}

		@Override
		public void onCancel()  {
			// A cancelled authorization is reported as CANCEL, distinct from SDK errors.
			if(socialManagerLoginListener!=null){
				socialManagerLoginListener.LoginFailure(SocialLoginFailureType.CANCEL);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, "fail", Toast.LENGTH_SHORT).show();
			if(socialManagerLoginListener!=null){
				socialManagerLoginListener.LoginFailure(SocialLoginFailureType.SOCIALEX);
			}
		}
		
	}
	
	/**
	 * Reads areacode and the device id through mContext rather than act, so a context must already
	 * be set, as the binding flow does before calling this.
	 */
	public void loginBind(String userName, String password, Activity act, int loginSocialType, String snsID, String snsToken, APIDataResponeInterface apiDataResponeInterface){
		BindSnsInLoginAPI data = new BindSnsInLoginAPI(act);
		data.IgnoreUserParam(true);
		SharedPreferences settings = mContext.getSharedPreferences("gloabl", Context.MODE_PRIVATE);
		String areacode=settings.getString("areacode", "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userAccount",userName);
		params.put("password",password);
		// The numeric type becomes a string field, e.g. 1 becomes "1".
		params.put("accountType", loginSocialType+"");
		params.put("snsId",snsID);
		params.put("snsToken",snsToken);
		// areaCode is sent only when a non-empty value is stored.
		if(!areacode.equals(""))
			params.put("areaCode",areacode);
		String android_id = Settings.Secure.getString(mContext.getContentResolver(),
			    Settings.Secure.ANDROID_ID); 

			params.put("deviceId",android_id);
		data.setParams(params);
		data.setApiDataResponeInterface(apiDataResponeInterface);
		data.getAPIData();
	}
	/**
	 * 網路連結
	 */
	private void login(String snsId, String snsToken, String accountType) {
		// Sends the sign-in to the backend login endpoint; the result is reported through the
		// login listener field at the time the response arrives.
		UploadFileAPIControllerNoUTF up = new UploadFileAPIControllerNoUTF(
				GsonConstant.DOMAIN + "login.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

			@Override
			public void onResponse(String repSon) {
				Log.d("Testing", repSon.toString());
				Gson g = new Gson();
				json_login_receive j = g.fromJson(repSon, json_login_receive.class);
				// Maps the server code: 0 passes the raw JSON to LoginSuccess, -111 reports
				// NEEDBIND so the caller can start binding, and any other code reports APIFILURE.
				if(j.getErrorCode()== 0){
					if(socialManagerLoginListener!=null){
						socialManagerLoginListener.LoginSuccess(repSon);
					}
				}else if(j.getErrorCode()== -111){
					if(socialManagerLoginListener!=null){
						socialManagerLoginListener.LoginFailure(SocialLoginFailureType.NEEDBIND);
					}
				}else{
					if(socialManagerLoginListener!=null){
						socialManagerLoginListener.LoginFailure(SocialLoginFailureType.APIFILURE);
					}
				}
			}

			@Override
			public void onErrorResponse(Exception e) {
				// Network or upload errors are reported as APIFILURE, the same as an unknown
				// server code.
				if(socialManagerLoginListener!=null){
					socialManagerLoginListener.LoginFailure(SocialLoginFailureType.APIFILURE);
				}
			}
		});
	    try {
	        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
				    Settings.Secure.ANDROID_ID); 

	    	// All fields are joined as a query string, e.g. snsId "123", token "abc", type "1"
	    	// gives "userAccount=123&snsToken=abc&lang=…&accountType=1&deviceId=…", then
	    	// encrypted; line breaks are stripped before it is sent as the single parameter p.
	    	String chiper = EncryptionUtil.encrypt("userAccount="+snsId+"&snsToken="+snsToken+"&lang="+GsonConstant.Language+"&deviceVerNum="
					+ GsonConstant.DeviceVerNum +"&device="+GsonConstant.Device +"&accountType=" + accountType +"&deviceId="+android_id,"YOUR_ENCRYPT_KEY").replaceAll("\n", "");
			up.addParam("p", chiper);
			// With no context the request is skipped and no listener is called.
			if(mContext!=null)
				up.upload(mContext);
			} catch (Exception e) {
			e.printStackTrace();
			}
	}
	
	/**
	 * Implemented by callers of the login methods; LoginSuccess carries either the server JSON or
	 * a localized message, depending on the flow.
	 */
	public interface SocialManagerLoginListener{
		public void LoginSuccess(String result);
		public void LoginFailure(SocialLoginFailureType type);
	}
	
	/**
	 * CANCEL comes from a cancelled Weibo authorization, NEEDBIND from server code -111, SOCIALEX
	 * from SDK errors or invalid tokens, and APIFILURE from other server codes or request
	 * failures.
	 */
	public enum SocialLoginFailureType{
		CANCEL,
		NEEDBIND,
		SOCIALEX,
		APIFILURE
	}
	
	/**
	 * ShareSuccess always receives the same fixed text; ShareFailure carries no reason.
	 */
	public interface SocialManagerShareListener{
		public void ShareSuccess(String result);
		public void ShareFailure();
	}
	
}
