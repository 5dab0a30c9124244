/*
 * SocialManager is a process-wide singleton that signs users in through Sina Weibo or Tencent QQ
 * and shares images to Weibo, QQ and WeChat. A sign-in first restores or obtains a platform token
 * and saves it through AccessTokenKeeper or TencentKeeper. It then calls the private login(),
 * which posts encrypted credentials to the backend and reports the outcome to the stored login
 * listener. The binding flow wraps the caller's listener so that a successful Weibo authorization
 * opens a dialog, which can link that Weibo account to the saved app account through loginBind.
 * The state is shared: setApplicationContext must run before any call that shows a toast, reads
 * preferences or reaches the backend, and each login request replaces _socialManagerLoginListener,
 * so only the latest caller hears results.
 */
package com.zenmeria.manager;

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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.BindSnsInLoginAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.socialUtils.AccessTokenKeeper;
import com.zenmeria.socialUtils.TencentKeeper;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.example.jsonclass.json_login_receive;
import com.example.jsonclass.json_login_receive_normal;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.pelraro.libsecurity.crypt.DES;
import com.sina.weibo.libsdk.openapi.LogoutAPI;
import com.sina.weibo.libsdk.openapi.StatusesAPI;
import com.sina.weibo.libsdk.openapi.UsersAPI;
import com.sina.weibo.libsdk.openapi.models.ErrorInfo;
import com.sina.weibo.libsdk.openapi.models.Status;
import com.sina.weibo.libsdk.openapi.models.StatusList;
import com.sina.weibo.libsdk.openapi.models.User;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * {@link #instance()} --to get the presence of {@link SocialManager}
 */
public class SocialManager{
	
	/**
	 * Reasons passed to LoginFailure: CANCEL when the user cancels Weibo authorization, NEEDBIND
	 * when the backend answers with error code -111, SOCIALEX when the Weibo token is invalid or
	 * the SDK throws, and APIFILURE for any other backend code or a failed request.
	 */
	public enum SocialLoginFailureType{
    	CANCEL,NEEDBIND,SOCIALEX,APIFILURE
    }
	
	//Constants Start
	public final static String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";	
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Permission list that every WeiboAuth built in this class passes to the Weibo SDK, joined
	 * here into one comma-separated string.
	 */
	public static final String SINA_SCOPE = 
            "email,"
          + "direct_messages_read,"
          + "direct_messages_write,"
          + "invitation_write"
          + "friendships_groups_read,"
          + "friendships_groups_write,"
          + "statuses_to_me_read,"
          + "follow_app_official_microblog," + "";
	//Constants End
	
	private Oauth2AccessToken _oAuth2AccessToken;
	/**
	 * Rebuilt at the start of each Weibo method with the context passed to that method, so no
	 * authorization object outlives one request.
	 */
	private WeiboAuth _weiboAuth;
	private IWXAPI _iwxApi;
	/**
	 * Lazily created by instance(); every caller shares this one object and therefore its token
	 * and listener fields.
	 */
	private static SocialManager _instance;

    /**
     * Set once by setApplicationContext and used for toasts, string resources, SharedPreferences
     * and ANDROID_ID; while it is null, login() sends nothing.
     */
    private Context _context;
	private SsoHandler _ssoHandler;
	/**
	 * Target of every login result from login() and AuthListener; each request method overwrites
	 * it, so an older caller stops receiving callbacks.
	 */
	private SocialManagerLoginListener _socialManagerLoginListener;
		
	/**
	 * Restored from TencentKeeper, or created fresh when nothing is saved, at the start of each QQ
	 * login or share.
	 */
	private Tencent _tencent;
	private SocialManagerShareListener _socialManagershareListener;
	
	//weibo
	private StatusesAPI _statusesAPI;
	
	private SocialManager() {}
    /**
     * The method is synchronized, so two threads making the first call at the same moment still
     * get the same instance.
     */
    public synchronized static SocialManager instance() {
        if (_instance == null) {
            _instance = new SocialManager();
        }

        return _instance;
    }

    /**
     * The first non-null context wins; later calls, even with a different context, have no effect.
     */
    public void setApplicationContext(Context context){
        if(_context == null)
            this._context = context;
    }
    
	public SsoHandler getSsoHandler() {
		return _ssoHandler;
	}
	public void setSsoHandler(SsoHandler mSsoHandler) {
		this._ssoHandler = mSsoHandler;
	}

	/**
	 * Each call builds a new WeiboAuth from the stored _context and replaces the cached field.
	 */
	public WeiboAuth getWeiboAuth() {
		_weiboAuth = new WeiboAuth(this._context, SINA_APP_KEY, 
				SINA_REDIRECT_URL, SINA_SCOPE);
		
		return _weiboAuth;
	}
	
	public Oauth2AccessToken getoAuth2AccessToken() {
		return _oAuth2AccessToken;
	}
	public Tencent getTencent() {
		return _tencent;
	}
	
	//QQ登入雖然是另外的api，但是參數結構跟微博一樣 
	public void requestLoginTencentQQ(Context context,SocialManagerLoginListener socialManagerListener){
		
		// Stored first so that both the immediate path and the asynchronous QQ callback report to
		// this caller; "2" is the account type for QQ, while the Weibo paths send "1".
		_socialManagerLoginListener = socialManagerListener;
		
		// On success the listener saves the QQ session and then runs the backend login; onError
		// and onCancel keep BaseUiListener's empty bodies, so the caller's listener hears nothing
		// in those cases.
		IUiListener Loginlistener = new BaseUiListener(){
			@Override
			public void onComplete(Object response) {
		        super.onComplete(response);		        
		        TencentKeeper.writeAccessToken(_context, _tencent);
		        login(_tencent.getOpenId(),_tencent.getAccessToken(),"2");
			}
		};
		
		// A saved session is tried first, and a new Tencent instance is created only when the
		// keeper returns null.
		_tencent = TencentKeeper.readAccessToken(context);
		if(_tencent == null)
			_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		
		// With no valid session and a context that is not an Activity, nothing happens and no
		// callback fires.
		if(!_tencent.isSessionValid()){
			if(context instanceof Activity)
			 _tencent.login((Activity)context, "all", Loginlistener);
		}else{
			// A still-valid session skips the QQ login screen and goes straight to the backend
			// login.
			Toast.makeText(_context, "has Login", Toast.LENGTH_SHORT).show();
			
			login(_tencent.getOpenId(),_tencent.getAccessToken(),"2");
		}
		
	}
	
	/**
	 * Empty defaults for the three IUiListener callbacks, so anonymous subclasses override only
	 * the ones they need.
	 */
	class BaseUiListener implements IUiListener {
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
	 * Starts a non-binding Weibo authorization only when the cached token is invalid; it relies on
	 * _oAuth2AccessToken having been loaded earlier, for example by isSocialSinaAccLogin or
	 * requestLoginSinaWeibo.
	 */
	public void requestWeiboToken(Context context){
		_weiboAuth = new WeiboAuth(context, SINA_APP_KEY, 
				SINA_REDIRECT_URL, SINA_SCOPE);
		if (!_oAuth2AccessToken.isSessionValid()) {
			if (context instanceof Activity){
				Logger.log("isvalid");
				_weiboAuth.anthorize(new AuthListener(false));
			}
			
		}else{
			Logger.log("weibo is valid session");
		}
	}
	
	/**
	 * Loads the saved Weibo token; if it is invalid and the context is an Activity, it authorizes
	 * with AuthListener(false), whose onComplete saves the token and calls login, otherwise it
	 * logs in directly with the saved uid and token.
	 */
	public void requestLoginSinaWeibo(Context context, SocialManagerLoginListener socialManagerListener){
		_socialManagerLoginListener = socialManagerListener;
		_oAuth2AccessToken = AccessTokenKeeper.readAccessToken(context);
		_weiboAuth = new WeiboAuth(context, SINA_APP_KEY, 
				SINA_REDIRECT_URL, SINA_SCOPE);
		if (!_oAuth2AccessToken.isSessionValid()) {
			if (context instanceof Activity)
				_weiboAuth.anthorize(new AuthListener(false));
		}else{
			Toast.makeText(_context, "has Login", Toast.LENGTH_SHORT).show();
			
			login(_oAuth2AccessToken.getUid(),_oAuth2AccessToken.getToken(),"1");
		}
	}
	
	/**
	 * The logout request is sent only when the saved session is valid; otherwise logoutListener is
	 * never called.
	 */
	public void logoutSinaAccount(Context context,RequestListener logoutListener){
		_weiboAuth = new WeiboAuth(context, SINA_APP_KEY,
				SINA_REDIRECT_URL, SINA_SCOPE);
		_oAuth2AccessToken = AccessTokenKeeper.readAccessToken(context);

		if (_oAuth2AccessToken.isSessionValid()) {
			LogoutAPI logApi = new LogoutAPI(_oAuth2AccessToken);
			logApi.logout(logoutListener);
		}
	}
	
	/**
	 * Besides answering, this refreshes the cached _oAuth2AccessToken from storage; the null check
	 * covers a keeper that returns no token.
	 */
	public boolean isSocialSinaAccLogin(Context context) {
		_oAuth2AccessToken = AccessTokenKeeper.readAccessToken(context);
		if (_oAuth2AccessToken != null && _oAuth2AccessToken.isSessionValid())
			return true;
		else {
			return false;
		}

	}
	
	/**
	 * Always starts a fresh Weibo authorization, even when a valid token is saved, and uses
	 * AuthListener(true), which hands success to the wrapper below instead of logging in to the
	 * backend.
	 */
	public void requestLoginSinaWeiboBinding(final Context context, final SocialManagerLoginListener socialManagerLoginListener){
		_socialManagerLoginListener = new SocialManagerLoginListener() {
			@Override
			public void LoginSuccess(String LoginSuccess) {
				// The caller hears success before the dialog appears; the string passed in is
				// ignored and a localized message is sent instead, and context must be an Activity
				// for the cast that follows.
				socialManagerLoginListener.LoginSuccess(_context.getString(R.string.social_login_success));
				
				AlertDialog.Builder alert = new AlertDialog.Builder((Activity) context);
				alert.setTitle("");
				alert.setMessage(context.getString(R.string.binding_sns_tips));

				alert.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						
						// An analytics event is recorded each time the user confirms binding.
						CGAConstant.setCountlyAndEvent("Walking", "button_press","Walking_Trophies_Detail", context);
						
						
						// Reread from storage, where AuthListener wrote the new token just before
						// calling LoginSuccess.
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						
						final SharedPreferences settings = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
						ApplicationController.userID = settings.getString("userLoginName", "");
			            
						 String password = 
				            																		settings.getString("userLoginPassword", "");
							
						 // The stored password may be DES-encrypted; when decrypt returns null,
						 // the raw stored value is used as the session and password.
						 String decoded = 
									DES.decrypt(password, "YOUR_DES_KEY");
								if(decoded!=null){
									ApplicationController.userSession = decoded;
								}else{
									ApplicationController.userSession =password;
								}
								   
							// Reads the same preferences file again, so userName equals the
							// userLoginName read above and userPassword ends up equal to the
							// decoded-or-raw value placed in userSession.
							SharedPreferences loginPreferences = _context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
							ApplicationController.userName = loginPreferences.getString("userLoginName", "");
							ApplicationController.userPassword = loginPreferences.getString("userLoginPassword", "");
							if(decoded!=null){
								ApplicationController.userPassword= decoded;
							}else{
								ApplicationController.userPassword = password;
							}
								
						
						 // Account type 1 is Weibo, matching the "1" that login() sends; the Weibo
						 // uid and token become snsId and snsToken.
						 loginBind(ApplicationController.userName, ApplicationController.userPassword, (Activity) context, 1, mAccessToken.getUid(), mAccessToken.getToken(),new APIDataResponeInterface() {
								
								@Override
								public void onResponse(String response) {
									Gson g = new Gson();
									// Only errorCode 0 saves anything; every other code is only
									// logged, and a transport error shows a "fail" toast.
									json_login_receive_normal j = g.fromJson(response, json_login_receive_normal.class);
									Logger.log(j.getErrorCode()+"  ");
									
									//登入成功
									if(j.getErrorCode() == 0){
										ApplicationController.userID = j.getResultInfo().getUserId() ;
										
										ApplicationController.userSession = j.getResultInfo().getSession();
										// Email and phone also go to the "gloabl" file, the same
										// file loginBind reads the area code from.
										SharedPreferences ss = 
												context.getSharedPreferences("gloabl",	Context.MODE_PRIVATE);
						                SharedPreferences.Editor PEs = ss.edit();
						                PEs.putString("userEmail", j.getResultInfo().getEmail()); // 用戶的email
						                PEs.putString("userPhone", j.getResultInfo().getMobile()); // 用戶的電話
						                PEs.putBoolean("isEmail", !StringUtil.isNullOrEmpty(j.getResultInfo().getEmail()));
						                PEs.commit();
					               
									
									// The profile returned by the bind call replaces the app's
									// saved user fields, including userId and session, which are
									// also set in ApplicationController above.
									SharedPreferences settings = 
													context.getSharedPreferences(
															CGAConstant.GENERAL_SHARE_PREF_KEY,
															Context.MODE_PRIVATE);
              	                
									SharedPreferences.Editor PE = settings.edit();
									PE.putString("userIcon", j.getResultInfo().getIcon() ); // 用戶的圖片
									PE.putString("userHeight", j.getResultInfo().getHeight() ); // 用戶的身高
									PE.putString("userWeight", j.getResultInfo().getWeight() ); // 用戶的體重
									PE.putString("userEmail", j.getResultInfo().getEmail() ); // 用戶的email
									PE.putString("userGender", j.getResultInfo().getGender() ); // 用戶的性別
									PE.putString("username", j.getResultInfo().getUserName() ); // 用戶的Name
									PE.putString("userBirthday", j.getResultInfo().getBirthday() ); // 用戶的生日
									PE.putString("userId", j.getResultInfo().getUserId() ); 
									PE.putString("session", j.getResultInfo().getSession() ); 
									PE.putBoolean("isEmail", !StringUtil.isNullOrEmpty(j.getResultInfo().getEmail()));
									PE.putString("userEmail", j.getResultInfo().getEmail());
									PE.putString("userPhone", j.getResultInfo().getMobile());
									
									PE.putInt("avatar", j.getResultInfo().getAvatar());
									PE.putInt("userTheme", j.getResultInfo().getThemeId());
									// is_activated is true only when accStatus is exactly 1; for
									// example, 0 or 2 stores false.
									PE.putBoolean("is_activated", (j.getResultInfo().getAccStatus() == 1) ? true : false); // 是否activate									
									if (j.getResultInfo().getAccStatus() == 0){
										if (!StringUtil.isNullOrEmpty(j.getResultInfo().getEmail()))PE.putBoolean("isEmail", true);               	                					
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
				// Cancelling just closes the dialog, and no binding happens, although the caller
				// has already received LoginSuccess.
				alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				alert.show();
			}
            
			@Override
			public void LoginFailure(SocialLoginFailureType Type) {

				socialManagerLoginListener.LoginFailure(Type);
			}
		};
		// With a non-Activity context no authorization starts and neither listener is ever called.
		_oAuth2AccessToken = AccessTokenKeeper.readAccessToken(context);
		_weiboAuth = new WeiboAuth(context, SINA_APP_KEY,
				SINA_REDIRECT_URL, SINA_SCOPE);
		if (context instanceof Activity)
			_weiboAuth.anthorize(new AuthListener(true));
			
		
	}

	
	/**
	 * Shares text and a drawable resource to QQ. Without a valid session it only starts QQ login,
	 * whose listener saves the session, and shareListener is not called, so the caller must share
	 * again afterwards.
	 */
	public void shareToQQ(Bundle shareBundle,Context context,final SocialManagerShareListener shareListener){
		
		String contentString = "";
		if(shareBundle.getString(SHARE_MESSAGE_STRING) != null)
			contentString = shareBundle.getString(SHARE_MESSAGE_STRING);
		// The image is a drawable resource id; when the bundle has none, share_heha_icon is used.
		int localImage = shareBundle.getInt(SHARE_IMAGE_PATH, R.drawable.share_heha_icon);
		
		IUiListener Loginlistener = new BaseUiListener(){
			@Override
			public void onComplete(Object response) {
		        super.onComplete(response);		        
		        TencentKeeper.writeAccessToken(_context, _tencent);
			}
		};
		
		_tencent = TencentKeeper.readAccessToken(context);
		if(_tencent == null)
			_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		
		if(!_tencent.isSessionValid()){
			if(context instanceof Activity)
			 _tencent.login((Activity)context, "all", Loginlistener);
		}else{
			if(context instanceof Activity){
				final Activity activity = (Activity) context;
			
			    final String summary = contentString;
			    
				 // The resource is written as a JPEG named after its id at the external storage
				 // root, so id 12345 becomes 12345.jpg; an existing file of that name is reused
				 // without being rewritten, and write errors are only printed while the path is
				 // still passed on.
				 Bitmap bitMap = BitmapFactory.decodeResource(_context.getResources(), localImage);
				 File mFile1 = Environment.getExternalStorageDirectory();
				 
				 String fileName = "" + localImage + ".jpg";
				 String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;
				 
				 File file = new File(sdPath);
				 if(!file.exists()){
					 File mFile2 = new File(mFile1, fileName);//穿件文件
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
	
				 }else
					 sdPath = file.getAbsolutePath();
				 
				 Bundle params = new Bundle();
				 params.putInt("req_type", 1);
				 params.putString("title", "");
				 params.putString("summary", summary);
				 params.putString("targetUrl", "http://google.com");
				 // QQ receives the local file path here rather than a web address; targetUrl is
				 // fixed and the title is empty.
				 params.putString("imageUrl", sdPath);//分享的图片URL
				 params.putString("appName", "DemoApp");
				 params.putInt("cflag", 0x00);
				 
				 // Completion maps to ShareSuccess, while error and cancel both map to
				 // ShareFailure, each after a toast.
				 _tencent.shareToQQ(activity, params, new IUiListener(){
					
					@Override
					public void onError(UiError arg0) {
						Toast.makeText(_context, "error", Toast.LENGTH_SHORT).show();
						shareListener.ShareFailure();
					}
					
					@Override
					public void onComplete(Object arg0) {
						Toast.makeText(_context, "sucess", Toast.LENGTH_SHORT).show();
						shareListener.ShareSuccess("sucess");
					}
					
					@Override
					public void onCancel() {
						Toast.makeText(_context, "onCancel", Toast.LENGTH_SHORT).show();
						shareListener.ShareFailure();
					}
				});
			}
		}
		
	}

	/**
	 * Callback for Weibo authorization. isBindingAccount chooses between the backend login (false)
	 * and handing success to the stored listener (true), and both branches then fetch the Weibo
	 * profile to save the nickname.
	 */
	class AuthListener implements WeiboAuthListener {
		
		public boolean isBindingAccount = false;
		
		/**
		 * Leaves isBindingAccount false; the subclass in shareToWeibo uses this constructor.
		 */
		public AuthListener() {
	    	
	    }
	
	    public AuthListener(boolean isBindingAccount) {
			super();
			this.isBindingAccount = isBindingAccount;
		}
	
		@Override
	    public void onComplete(Bundle values) {
	        // 从 Bundle 中解析 Token
	        _oAuth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
	        // The parsed token replaces the cached one even when it is invalid.
	        if (_oAuth2AccessToken.isSessionValid()) {
	            // 保存 Token 到 SharedPreferences
	        	AccessTokenKeeper.writeAccessToken(_context, _oAuth2AccessToken);
	            Toast.makeText(_context, 
	            		_context.getString(R.string.social_login_success), Toast.LENGTH_SHORT).show();
	            
	            // The uid must be a numeric string, because Long.parseLong throws on anything else
	            // after the backend login has already started.
	            if(!isBindingAccount){
	            //後台連接登入Api
	             	login(_oAuth2AccessToken.getUid(),_oAuth2AccessToken.getToken(),"1");
	            	
	            	UsersAPI mUsersAPI = new UsersAPI(_oAuth2AccessToken);

	                long uid = Long.parseLong(_oAuth2AccessToken.getUid());
	                mUsersAPI.show(uid, new RequestListener(){
	                    @Override
	                    public void onComplete(String response) {
	                	
	                        // The nickname is stored only when the response is non-empty and
	                        // parses to a User; profile errors are ignored.
	                        if (!TextUtils.isEmpty(response)) {
	      	        		  	User user = User.parse(response);
	      	                    if (user != null) {
	      	                    	SharedPreferences settings = 
	  										_context.getSharedPreferences(
	  												CGAConstant.GENERAL_SHARE_PREF_KEY,
	  												Context.MODE_PRIVATE);
	  					
	  								SharedPreferences.Editor PE = settings.edit();
	  								PE.putString("weibo_userNickName", user.screen_name);
	  								PE.commit();
	      	                    }
	      	                }
	                    }
	                
					@Override
					public void onWeiboException(WeiboException arg0) {
						
					}
	                });

	            }else{
	            	// In binding mode the success goes to the stored listener, which is the
	            	// wrapper built by requestLoginSinaWeiboBinding, and no backend login is made
	            	// here.
	            	if(_socialManagerLoginListener != null)
		            	_socialManagerLoginListener.LoginSuccess(_context.getString(R.string.social_login_success));
	            	
	            	UsersAPI mUsersAPI = new UsersAPI(_oAuth2AccessToken);

	                long uid = Long.parseLong(_oAuth2AccessToken.getUid());
	                mUsersAPI.show(uid, new RequestListener(){
	                    @Override
	                    public void onComplete(String response) {
	                	
	                        if (!TextUtils.isEmpty(response)) {
	      	        		  	User user = User.parse(response);
	      	                    if (user != null) {
	      	                    	SharedPreferences settings = 
	  										_context.getSharedPreferences(
	  												CGAConstant.GENERAL_SHARE_PREF_KEY,
	  												Context.MODE_PRIVATE);
	  					
	  								SharedPreferences.Editor PE = settings.edit();
	  								PE.putString("weibo_userNickName", user.screen_name);
	  								PE.commit();
	      	                    }
	      	                }
	                    }
	                
					@Override
					public void onWeiboException(WeiboException arg0) {
						
					}
	                });

	            	
	            }
	        } else {
	            // A token that parses but is not valid is reported as SOCIALEX.
	            Toast.makeText(_context, 
	            		"fail", Toast.LENGTH_SHORT).show();
	            
	            if(_socialManagerLoginListener != null)
            		_socialManagerLoginListener.LoginFailure(SocialLoginFailureType.SOCIALEX);
	        }
	    }
	
	    /**
	     * Cancelling the Weibo screen reports CANCEL to whichever login listener was set last.
	     */
	    @Override
	    public void onCancel() {
	       
	    	if(_socialManagerLoginListener != null)
        		_socialManagerLoginListener.LoginFailure(SocialLoginFailureType.CANCEL);
	    }
	
	    @Override
	    public void onWeiboException(WeiboException e) {
	    	Toast.makeText(_context, "fail", Toast.LENGTH_SHORT).show();
	    	
	    	if(_socialManagerLoginListener != null)
        		_socialManagerLoginListener.LoginFailure(SocialLoginFailureType.SOCIALEX);
	    }
	    
	}
	
	/**
	 * Bundle keys read by the share methods: message text, an image file path, and an image given
	 * as a drawable resource id.
	 */
	public static final String SHARE_MESSAGE_STRING = "share_message_string";
	public static final String SHARE_IMG_BG = "";
	
	public static final String SHARE_IMAGE_PATH = "share_image_path";
	
	public static final String SHARE_FILE_PATH = "share_file_path";
	
	/**
	 * Picks an image from the file path first, then from a resource id, then from the background
	 * resource, then from the default icon, and uploads it with the text when the saved token is
	 * valid. Without a valid token it authorizes and stops, so the share is not resumed
	 * afterwards.
	 */
	public void shareToWeibo (
			final Bundle shareBundle, final Context context,
			final SocialManagerShareListener shareListener) {

		Bitmap bitMap = null;
		String contentString = "";
		if (shareBundle.getString(SHARE_MESSAGE_STRING) != null)
			contentString = shareBundle.getString(SHARE_MESSAGE_STRING);
		
		// A file path that points to a missing file leaves bitMap null, and then nothing is
		// uploaded and shareListener is not called.
		if (shareBundle.getString(SHARE_FILE_PATH) != null) {
			File imgFile = new File(shareBundle.getString(SHARE_FILE_PATH));
			if (imgFile.exists()) {
				bitMap = (BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			}
		}else if(shareBundle.getInt(SHARE_IMAGE_PATH,-1) != -1){
			int localImage = shareBundle.getInt(SHARE_IMAGE_PATH, R.drawable.share_heha_icon);
			 
			Drawable drawable = _context.getResources().getDrawable(localImage);
			bitMap = ((BitmapDrawable)drawable).getBitmap();
		}else if(shareBundle.getString(SHARE_FILE_PATH) == null){
			int localImage = shareBundle.getInt(SHARE_IMAGE_PATH, R.drawable.share_heha_icon);
			if (shareBundle.getInt(SHARE_IMG_BG,-1) != -1){
				localImage = shareBundle.getInt(SHARE_IMG_BG);
				Drawable drawable = _context.getResources().getDrawable(localImage);
				bitMap = ((BitmapDrawable)drawable).getBitmap();
			}else {
				Drawable drawable = _context.getResources().getDrawable(localImage);
				bitMap = ((BitmapDrawable)drawable).getBitmap();
			}
		}
		
		_oAuth2AccessToken = AccessTokenKeeper.readAccessToken(context);
		_weiboAuth = new WeiboAuth(context, SINA_APP_KEY,
				SINA_REDIRECT_URL, SINA_SCOPE);
		
		// Overrides only onComplete, so authorization here saves the token without a backend login
		// or profile fetch; the inherited onCancel and onWeiboException still report to the last
		// login listener.
		AuthListener listener = new AuthListener() {
			
	        @Override
	        public void onComplete(Bundle values) {
	            // 从 Bundle 中解析 Token
	            _oAuth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
	            
	            if (_oAuth2AccessToken.isSessionValid()) {
	                // 保存 Token 到 SharedPreferences
	                AccessTokenKeeper.writeAccessToken(_context, _oAuth2AccessToken);
	                Toast.makeText(_context, 
	                		_context.getString(R.string.social_login_success), Toast.LENGTH_SHORT).show();
	            } else if(_socialManagerLoginListener != null) {
	                _socialManagerLoginListener.LoginFailure(SocialLoginFailureType.SOCIALEX);
	            }
	        }
	    };
		
		
		// Dispatches on the response prefix: a status list counts as success only when
		// total_number is above 0, a single created status counts as success, other non-empty text
		// is shown in a toast, and an empty response does nothing.
		RequestListener mListener = new RequestListener() {

			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					if (response.startsWith("{\"statuses\"")) {
						StatusList statuses = StatusList.parse(response);
						if (statuses != null && statuses.total_number > 0) {
							shareListener.ShareSuccess("sucess");
						}
					} else if (response.startsWith("{\"created_at\"")) {
						Status.parse(response);
						shareListener.ShareSuccess("sucess");
					} else {
						Toast.makeText(_context, response, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// The parsed error is not used; the caller only receives ShareFailure.
				ErrorInfo.parse(e.getMessage());
				shareListener.ShareFailure();
			}

			
		};

		// An upload needs both a valid token and a decoded image.
		if(_oAuth2AccessToken != null && _oAuth2AccessToken.isSessionValid()){
			_statusesAPI = new StatusesAPI(_oAuth2AccessToken);
			if  (bitMap!=null) 
				_statusesAPI.upload(contentString,bitMap, null, null, mListener);
		}

		else{
				// Authorization runs in the background of the toast, and the pending share is
				// dropped.
				_weiboAuth.anthorize(listener);
            
				Toast.makeText(_context, "no token to share", Toast.LENGTH_LONG).show();
		}
		
	}

	
	/**
	 * Sends the social uid and token to the backend login.do as one encrypted parameter "p". The
	 * response code 0 gives LoginSuccess with the raw response, -111 gives NEEDBIND, any other
	 * code gives APIFILURE, and a request error also gives APIFILURE.
	 */
	private void login(String snsId, String snsToken, String accountType){
		
		WalkingApiRequest up;
		
		up = new WalkingApiRequest(GsonConstant.DOMAIN+ "login.do");
		
		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
			
			@Override
			public void onResponse(String response) {
				Logger.log(response.toString());
				Gson g = new Gson();
				json_login_receive j = g.fromJson(response, json_login_receive.class);

				//登入成功
				if(j.getErrorCode() == 0){
					if(_socialManagerLoginListener != null)
						_socialManagerLoginListener.LoginSuccess(response);
				}else if(j.getErrorCode() == -111){ 
					if(_socialManagerLoginListener != null)
						_socialManagerLoginListener.LoginFailure(SocialLoginFailureType.NEEDBIND);
				}else{
					if(_socialManagerLoginListener != null)
						_socialManagerLoginListener.LoginFailure(SocialLoginFailureType.APIFILURE);
				}
			}
			
			@Override
			public void onErrorResponse(Exception error) {
				if(_socialManagerLoginListener != null)
					_socialManagerLoginListener.LoginFailure(SocialLoginFailureType.APIFILURE);
				
			}
			
		});
		 try
         {
			 // With no context the request is not sent, and an exception while building or
			 // encrypting is only printed, so in both cases no listener is notified.
			 if (_context != null)
			 {
				 String android_id = Settings.Secure.getString(_context.getContentResolver(),Settings.Secure.ANDROID_ID); 
				 // The plaintext is a query string of account, token, app language, device
				 // version, device, account type and ANDROID_ID; the result has its newlines
				 // stripped so that it travels as a single line.
				 String chiper =EncryptionUtil.encrypt(
						 "userAccount="+ snsId + 
						 "&snsToken="+ snsToken + 
						 "&lang="+ PrefsHandler.instance().getAppLanguage() + 
						 "&deviceVerNum="+ GsonConstant.DeviceVerNum + 
						 "&device="+ GsonConstant.Device + 
						 "&accountType="+ accountType+
						 "&deviceId="+android_id, "YOUR_ENCRYPTION_KEY").replaceAll("\n", "");
				 up.addParam("p", chiper);

				up.execute(_context);
			 }
         }
         catch (Exception e) {
         	e.printStackTrace();
         }
	}
	
	/**
	 * Posts an image to the WeChat Timeline scene after checking that WeChat is installed and
	 * supports the API; otherwise it shows a toast and stops. The image is chosen in the same
	 * order as in shareToWeibo.
	 */
	public void shareToWeChat(final Bundle shareBundle, final Context context) {
		_iwxApi = WXAPIFactory.createWXAPI(context, WeChat_APP_ID, true);
		
	    _iwxApi.registerApp(WeChat_APP_ID);
	    
	    if(!_iwxApi.isWXAppInstalled() || !_iwxApi.isWXAppSupportAPI()){  
	       Toast.makeText(context, context.getResources().getString(R.string.Wechat_noInstallWechat), Toast.LENGTH_LONG).show();  
	    }else{
	    	String contentString = "";
			if (shareBundle.getString(SHARE_MESSAGE_STRING) != null)
				contentString = shareBundle.getString(SHARE_MESSAGE_STRING);

			Bitmap bitMap = null;
			Logger.log(shareBundle.getString(SHARE_FILE_PATH) + "");
			if (shareBundle.getString(SHARE_FILE_PATH) != null) {
				File imgFile = new File(shareBundle.getString(SHARE_FILE_PATH));
				if (imgFile.exists()) {
					bitMap = (BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
				}
			}else if(shareBundle.getInt(SHARE_IMAGE_PATH,-1) != -1){
				int localImage = shareBundle.getInt(SHARE_IMAGE_PATH, R.drawable.share_heha_icon);
				 
				Drawable drawable = _context.getResources().getDrawable(localImage);
				bitMap = ((BitmapDrawable)drawable).getBitmap();
			}else if(shareBundle.getString(SHARE_FILE_PATH) == null){
				int localImage = shareBundle.getInt(SHARE_IMAGE_PATH, R.drawable.share_heha_icon);
				if (shareBundle.getInt(SHARE_IMG_BG,-1) != -1){
					localImage = shareBundle.getInt(SHARE_IMG_BG);
					Drawable drawable = _context.getResources().getDrawable(localImage);
					bitMap = ((BitmapDrawable)drawable).getBitmap();
				}else {
					Drawable drawable = _context.getResources().getDrawable(localImage);
					bitMap = ((BitmapDrawable)drawable).getBitmap();
				}
			}
			
			// halve the image until it fits in 600 KB
			int MAX_IMAGE_SIZE = 600;
			// For example, a 1000x1000 ARGB_8888 bitmap holds 4,000,000 bytes, more than 614,400,
			// so it becomes 500x500 (1,000,000 bytes) and then 250x250 (250,000 bytes), where the
			// loop stops.
			while(bitMap.getByteCount()>MAX_IMAGE_SIZE*1024)
				bitMap = Bitmap.createScaledBitmap(bitMap, bitMap.getWidth()/2, bitMap.getHeight()/2, true);
		
	       WXImageObject imgObj = new WXImageObject(bitMap);  
	  
	       WXMediaMessage msg = new WXMediaMessage();  
	       msg.mediaObject = imgObj;  
	  
	       // The thumbnail is cut from the size-capped bitmap before that bitmap may be recycled
	       // below.
	       Bitmap thumbBmp = Bitmap.createScaledBitmap(bitMap, 150, 150, true); 
	       // A drawable's bitmap is shared with the resources' cache; only one decoded from the
	       // share's file is the share's own to recycle.
	       if (shareBundle.getString(SHARE_FILE_PATH) != null)
	           bitMap.recycle();  
	       msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  
	  
	       SendMessageToWX.Req req = new SendMessageToWX.Req();  
	       // The transaction id is "img" followed by the current milliseconds, which keeps
	       // requests sent at different moments distinct.
	       req.transaction = buildTransaction("img");  
	       req.message = msg;  
	       req.scene = SendMessageToWX.Req.WXSceneTimeline;  
	  
	       _iwxApi.sendReq(req);  
	    } 
	    
	}
	
	private String buildTransaction(final String type) {  
	     // A null type yields just the millisecond count.
	     return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	} 


	/**
	 * LoginSuccess receives either the raw backend response from login() or a localized success
	 * message from the binding path.
	 */
	public interface SocialManagerLoginListener{
		void LoginSuccess(String LoginSuccess);
    	void LoginFailure(SocialLoginFailureType LoginFailure);
    }
	
	/**
	 * ShareSuccess always receives the literal "sucess" from the share callbacks.
	 */
	public interface SocialManagerShareListener{
		void ShareSuccess(String ShareSuccess);
		void ShareFailure();
    }
	
	
    /**
     * Links a social account to the app account by sending the credentials, the account type, the
     * social id and token, and ANDROID_ID; areaCode is added only when the "gloabl" preferences
     * hold a non-empty value, and the result goes straight to the given interface.
     */
    public void loginBind(String userName,String password,Activity act,int loginSocialType ,String snsID,String snsToken,APIDataResponeInterface apiDataResponeInterface){
		BindSnsInLoginAPI data = new BindSnsInLoginAPI(act);
		data.ignoreUserParam(true);
				
		SharedPreferences share = _context.getSharedPreferences("gloabl", Context.MODE_PRIVATE);
    	String areacode = share.getString("areacode", "");

		HashMap<String, String> params = new HashMap<String, String>();
    	params.put("userAccount", userName);
    	params.put("password", password);
    	params.put("accountType", "" + loginSocialType);
    	params.put("snsId", snsID);
    	params.put("snsToken", snsToken);
    	
    	if(!areacode.equals("")){
    	
	    	params.put("areaCode", areacode);
    	}
		
		String android_id = Settings.Secure.getString(_context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		params.put("deviceId", android_id);

    	data.setParams(params);
    	data.setApiDataResponeInterface(apiDataResponeInterface);
    	data.getAPIData();
	}
    
}
