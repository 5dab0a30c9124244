/*
 * A fragment where the user edits a share message under a preview image, then posts it as a group
 * comment, shares it to Weibo or QQ, or shares to Weibo and reports the result to the server. The
 * constructors fill shareType, shareBundle and the group or Nian fields. onSaveInstanceState saves
 * those fields and onCreate restores them, and onCreateView builds the preview and the editor from
 * shareBundle. The share button's handler disables the button and picks a branch by shareType.
 * Each outcome either re-enables the button or ends in back(), which pops this page once and
 * re-enables the button.
 */
package com.zenmeria.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.UpdateShareStatus;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.UpdateShareStatusAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.model.BaseReponse;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.util.HashMap;

public class ShareContentPage extends BaseFragment{

	/**
	 * Click-handler branches: DEFULAT posts a group comment when shareGroupID is set, SINA and QQ
	 * call SocialManager, and Nian shares to Weibo and then calls updateShareStatus.
	 */
	public enum ShareType {
		DEFULAT, SINA, QQ, QR, Nian
	}

	EditText share_content;
	ScrollView scrollView1;
	TextView share_btn;
	/**
	 * Drawable resource id for the preview; it is applied only when layoutType is
	 * "CNYShareLayout".
	 */
	int share_img;
	String userNianId = "";
	/**
	 * Set by the Nian share callbacks before updateShareStatus sends it.
	 */
	String shareStatus = "";
	String layoutType = "";

	View v;
	/**
	 * Checked by the click handler; no code in this class assigns it, so repeat presses are
	 * blocked by share_btn's clickable state instead.
	 */
	public boolean canClick = true;
	public ShareType shareType = ShareType.DEFULAT;
	public boolean isGroupShare = false;
	/**
	 * Lets back() pop the back stack at most once, since success callbacks, the two close buttons
	 * and updateShareStatus can each call back().
	 */
	boolean alreadyBack = false;

	/**
	 * Group-share constructor; a non-null shareGroupID is what lets the DEFULAT branch send a
	 * comment.
	 */
	public ShareContentPage(ShareType shareType, String shareGroupID, Bundle bundle) {
		super();
		this.shareType = shareType;
		this.shareGroupID = shareGroupID;
		this.isGroupShare = true;
		shareBundle = bundle;
	}

	public ShareContentPage(ShareType shareType, Bundle bundle) {
		super();
		this.shareType = shareType;
		shareBundle = bundle;

	}

	/**
	 * Used for Nian shares: nianId is reported by updateShareStatus, and img is shown when
	 * layoutType is "CNYShareLayout".
	 */
	public ShareContentPage(ShareType shareType, Bundle bundle, String nianId, String layoutType, int img) {
		super();
		this.shareType = shareType;
		shareBundle = bundle;
		userNianId = nianId;
		this.layoutType = layoutType;
		share_img = img;
	}

	public ShareContentPage(ShareType type) {
		shareType = type;
	}

	public ShareContentPage() {
		super();
	}
	/**
	 * Receives "success" or "fail" from updateShareStatus before the page closes.
	 */
	public void weibo_share_status(String interface_name) {

	}



	/**
	 * Keys read here: "share_file_path" (an image file path), "share_image_path" (a drawable id,
	 * with -1 meaning absent) and "share_message_string". Before any share the click handler
	 * overwrites "share_message_string" with the edited text.
	 */
	public Bundle shareBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only when no constructor supplied a bundle, as happens when the system
		// recreates the fragment. The keys must match the ones written in onSaveInstanceState.
		if (shareBundle == null && savedInstanceState != null) {
			shareBundle = savedInstanceState.getBundle("share_bundle");
			shareType = (ShareType) savedInstanceState.getSerializable("share_type");
			shareGroupID = savedInstanceState.getString("share_group_id");
			isGroupShare = savedInstanceState.getBoolean("is_group_share");
			userNianId = savedInstanceState.getString("user_nian_id", "");
			layoutType = savedInstanceState.getString("layout_type", "");
			share_img = savedInstanceState.getInt("share_img");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key here is read back in onCreate; renaming one on only one side loses that field
		// after recreation.
		outState.putBundle("share_bundle", shareBundle);
		outState.putSerializable("share_type", shareType);
		outState.putString("share_group_id", shareGroupID);
		outState.putBoolean("is_group_share", isGroupShare);
		outState.putString("user_nian_id", userNianId);
		outState.putString("layout_type", layoutType);
		outState.putInt("share_img", share_img);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-network dialog is only a warning; the view is still inflated and returned below.
		if (isMainActivity()) {


			if (!hasInternetConnected()) {
				Logger.log("no internet connection");

				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						getActivity());
				MyAlertDialog.setTitle(getActivity().getResources().getString(
						R.string.noNetwork));
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						startActivity(new Intent(
								WifiManager.ACTION_PICK_WIFI_NETWORK));
					}
				};
				MyAlertDialog.setPositiveButton(getActivity().getResources()
						.getString(R.string.wifiSetting), OkClick);

				MyAlertDialog.setNegativeButton(getActivity().getResources()
						.getString(R.string.cancel), null);
				MyAlertDialog.show();
			} else {
				Logger.log("internet connected");
			}
		}
		v = inflater.inflate(R.layout.share_content_fragment, container, false);
		ImageView share_image = (ImageView) v.findViewById(R.id.share_image);
		if (layoutType.equals("CNYShareLayout")) {
			share_image.setImageResource(share_img);
		}
		// A file path takes precedence over a drawable id. If the file does not exist, the image
		// set before, either the CNY resource or the layout's own image, stays in place.
		if (shareBundle.getString("share_file_path") != null) {

			File imgFile = new File(shareBundle.getString("share_file_path"));
			if (imgFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath());
				share_image.setImageBitmap(myBitmap);

			}
		} else if (shareBundle.getInt("share_image_path", -1) != -1) {
			Drawable heha_icon = getActivity()
					.getResources()
					.getDrawable(
							shareBundle.getInt("share_image_path", -1));

			share_image.setImageDrawable(heha_icon);
		}
		scrollView1 = (ScrollView) v.findViewById(R.id.scrollView1);
		share_btn = (TextView) v.findViewById(R.id.share_button);
		share_content = (EditText) v.findViewById(R.id.share_content);

		if (shareBundle.getString("share_message_string") != null) {
			if (shareType != ShareType.SINA) {
				String str_share = shareBundle
						.getString("share_message_string");
				if (str_share
						.indexOf(getResources().getString(
								R.string.add_heha_website)) != -1) {
					share_content
							.setText(str_share.substring(
									0,
									str_share
											.indexOf(getResources()
													.getString(
															R.string.add_heha_website))));
				} else {
					share_content.setText(str_share);
				}
			} else {
				share_content.setText(shareBundle
						.getString("share_message_string"));
			}
			Logger.log(shareBundle.getString("share_message_string"));
		}
		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is logged on every press, before the canClick and empty-text checks.
				CGAConstant.setCountlyAndEvent( "Walking", "button_press", "Walking_Trophy_Share_Complete", getActivity() );

				if (canClick) {
					// The button stays disabled until an outcome path turns it back on: dialog
					// confirm, Wi-Fi settings, a refused or failed request, a failed Weibo or QQ
					// share, or back().
					share_btn.setClickable(false);
					// Newlines are removed before trimming, so text such as "\n \n" counts as
					// empty and only shows the prompt.
					if (share_content.getText().toString().replaceAll("\n", "")
							.trim().length() == 0) {
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
								getActivity());
						MyAlertDialog.setTitle(getString(R.string.please_enter_sharemsg));

						MyAlertDialog.setNegativeButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										share_btn.setClickable(true);

									}
								});

						MyAlertDialog.show();
					} else if (isMainActivity()&&!hasInternetConnected()) {
						Logger.log("no internet connection");

						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
								getActivity());
						MyAlertDialog.setTitle(getActivity().getResources()
								.getString(R.string.noNetwork));
						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								startActivity(new Intent(
										WifiManager.ACTION_PICK_WIFI_NETWORK));
								share_btn.setClickable(true);
							}
						};

						MyAlertDialog.setPositiveButton(getActivity()
								.getResources().getString(R.string.wifiSetting),
								OkClick);

						MyAlertDialog.setNegativeButton(getActivity()
								.getResources().getString(R.string.cancel),
								null);
						MyAlertDialog.show();
						if (shareType == ShareType.DEFULAT) {
							Intent intent = new Intent();
							intent.putExtra("fragment_result_key", "back");
							getTargetFragment().onActivityResult(
									getTargetRequestCode(), Activity.RESULT_OK,
									intent);

						}
						back();

					} else {
						// Hides the keyboard before the loading HUD appears over the page.
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(share_content.getWindowToken(),
								0);
						showLoadingHUD();
						if (shareType == ShareType.DEFULAT) {
							// With no group id the DEFULAT branch only hides the HUD; nothing is
							// sent and the page stays open.
							if (shareGroupID == null) {
								hideLoadingHUD();
							} else {
								// The edited text replaces the bundle's message so the bundle
								// matches what is posted.
								shareBundle.putString(
										"share_message_string",
										share_content.getText().toString());
								// The upload bitmap follows the same file-before-drawable order as
								// the preview.
								Bitmap bitmap = null;
								if (shareBundle.getString("share_file_path") != null) {
									File imgFile = new File(
											shareBundle.getString("share_file_path"));
									if (imgFile.exists()) {
										bitmap = BitmapFactory
												.decodeFile(imgFile
														.getAbsolutePath());
									}
								} else if (shareBundle.getInt(
										"share_image_path", -1) != -1) {
									int share_image_path = shareBundle
											.getInt("share_image_path",
													R.drawable.share_heha_icon);
									Drawable heha_icon = getActivity()
											.getResources().getDrawable(
													share_image_path);
									// The drawable must be a BitmapDrawable; any other resource
									// type makes this cast throw a ClassCastException.
									bitmap = ((BitmapDrawable) heha_icon)
											.getBitmap();

								}
								if (bitmap == null) {
									Logger.log("bitmap NULL");
								} else
									Logger.log("bitmap NOT NULL");

								// Posts to GsonConstant.DOMAIN + "addGroupComment.do" with the
								// group id, the comment text and the bitmap converted to a file.
								WalkingApiRequest up = new WalkingApiRequest(
										GsonConstant.DOMAIN + "addGroupComment.do");
								up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

									@Override
									public void onResponse(String response) {
										Logger.log("CommunityGroupPage "
												+ response);
										Gson gson = new Gson();
										BaseReponse baseReponse = gson.fromJson(
												response, BaseReponse.class);
										// An errorCode of 0 counts as success: the target fragment
										// gets a "back" result, a toast is shown and the page
										// closes. Any other code shows the server's message and
										// leaves the page open with the button enabled.
										if (baseReponse.getErrorCode() == 0) {
											Intent intent = new Intent();
											intent.putExtra("fragment_result_key",
													"back");
											getTargetFragment().onActivityResult(
													getTargetRequestCode(),
													Activity.RESULT_OK, intent);
											Toast.makeText(getActivity(),
													R.string.share_shared,
													Toast.LENGTH_SHORT).show();
											hideLoadingHUD();
											back();

										} else {
											Toast.makeText(getActivity(),
													baseReponse.getErrorMessage(),
													Toast.LENGTH_SHORT).show();
											hideLoadingHUD();
											share_btn.setClickable(true);
										}

									}

									@Override
									public void onErrorResponse(Exception exception) {
										hideLoadingHUD();
										share_btn.setClickable(true);
									}
								});
								Logger.log("comment: "
										+ share_content.getText().toString());
								up.addParam("groupId", shareGroupID);
								up.addParam("comment", share_content.getText().toString());
								up.addParam(
										"icon",
										WalkingApiRequest.converBitmpatToFile(
												getActivity(), bitmap));
								// Runs only after all three params are added, so the request
								// carries all of them.
								up.execute(getActivity());
							}
						} else if (shareType == ShareType.SINA) {
							showLoadingHUD();
							shareBundle.putString("share_message_string",
									share_content.getText().toString());
							// Success shows a toast and closes the page; failure re-enables the
							// button and shows a busy message.
							SocialManager.instance().shareToWeibo(shareBundle,
									getActivity(),new SocialManager.SocialManagerShareListener() {

										@Override
										public void ShareSuccess(String contentId) {
											Toast.makeText(getActivity(),
													R.string.share_shared,
													Toast.LENGTH_SHORT).show();
											hideLoadingHUD();
											back();

										}

										@Override
										public void ShareFailure() {
											hideLoadingHUD();
											share_btn.setClickable(true);
											Toast.makeText(getActivity(),
													R.string.share_traffic_busy,
													Toast.LENGTH_SHORT).show();

										}
									});
						} else if (shareType == ShareType.QQ) {
							showLoadingHUD();
							shareBundle.putString("share_message_string",
									share_content.getText().toString());
							SocialManager.instance().shareToQQ(shareBundle,
									getActivity(), new SocialManager.SocialManagerShareListener() {

										@Override
										public void ShareSuccess(String contentId) {
											Toast.makeText(getActivity(),
													R.string.share_shared,
													Toast.LENGTH_SHORT).show();
											hideLoadingHUD();
											back();
										}

										@Override
										public void ShareFailure() {
											hideLoadingHUD();
											share_btn.setClickable(true);
											Toast.makeText(getActivity(),
													R.string.share_traffic_busy,
													Toast.LENGTH_SHORT).show();

										}
									});
						} else if (shareType == ShareType.Nian) {
							showLoadingHUD();
							shareBundle.putString("share_message_string",
									share_content.getText().toString());
							// Logs the Nian Weibo share event before the share starts.
							CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"), "button_press",
									CGAConstant.getGCAName("CNY_Find_Friend_Weibo_Share"), getActivity());
							SocialManager.instance().shareToWeibo(shareBundle,
									getActivity(), new SocialManager.SocialManagerShareListener() {

										@Override
										public void ShareSuccess(String contentId) {
											Toast.makeText(getActivity(),
													R.string.share_shared,
													Toast.LENGTH_SHORT).show();
											hideLoadingHUD();
											// sent by updateShareStatus: "1" success, "0" failure
											shareStatus = "1";
											// Success and failure both end in updateShareStatus,
											// which closes the page, so this failure path does not
											// re-enable the button.
											updateShareStatus("success");
										}

										@Override
										public void ShareFailure() {
											shareStatus = "0";
											hideLoadingHUD();
											updateShareStatus("fail");
										}
									});
						}
					}
				}
			}
		});

		ImageView back = (ImageView) v.findViewById(R.id.title_bar_left_menu);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		ImageView backButton = (ImageView) v.findViewById(R.id.closeImageView);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		final TextView limitText = (TextView) v.findViewById(R.id.tv_limit_text);
		// The counter shows 140 minus the current length; for example, 25 characters shows 115.
		int iMaxNumbers = 140;
		limitText.setText(getString(R.string.community_addgroup_limit_text, iMaxNumbers - share_content.getText().length()));

		share_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Newlines count toward the limit through s.length(), but text that is only
				// whitespace and newlines shows the full 140.
				String str=s.toString().replaceAll ("\n", "");
				
				if(str.trim().length()==0){
					limitText.setText(getString(R.string.community_addgroup_limit_text, 140));
				}else{
				limitText.setText(getString(R.string.community_addgroup_limit_text, 140 - s.length()));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		limitText.setText(getString(R.string.community_addgroup_limit_text, iMaxNumbers - share_content.getText().toString().length()));

		share_content.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Posting defers the scroll until after the pending layout pass, for example
					// after the keyboard resizes the window, so it reaches the real bottom.
					scrollView1.post(new Runnable() {

						@Override
						public void run() {
							scrollView1.fullScroll(ScrollView.FOCUS_DOWN);

						}
					});

				}
			}
		});

		return v;

	}

	/**
	 * Reports the Nian share outcome for userNianId; the page closes once the request ends.
	 */
	private void updateShareStatus(final String type) {
		// Sends the user id and session from ApplicationController, plus userNianId, shareStatus
		// and an empty date.
		showLoadingHUD();
		UpdateShareStatusAPI data = new UpdateShareStatusAPI(getActivity());
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("lang", GsonConstant.Language);
		param.put("device", GsonConstant.Device + "");
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);
		param.put("userNianId", userNianId);
		param.put("shareStatus", shareStatus);
		param.put("date", "");
		data.setParams(param);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				UpdateShareStatus result = new Gson().fromJson(response, UpdateShareStatus.class);
				// A result of 0 is treated as an error and its message is shown, but the page
				// closes either way.
				if (result.getResult() == 0) {
					Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				weibo_share_status(type);
				hideLoadingHUD();
				back();
			}

			// A network error closes the page too, with no message shown.
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingHUD();
				back();
			}
		});
		data.getAPIData();
	}

	public void back() {
		// Re-enables the button even when the page has already been popped.
		share_btn.setClickable(true);

		if(getActivity()!=null&&!alreadyBack){
			// Pops synchronously, so alreadyBack is set right after the pop and later calls do
			// nothing.
			getActivity().getFragmentManager().popBackStackImmediate();
			alreadyBack=true;
			// Exceptions are swallowed here, since share_content's window may already be detached
			// after the pop.
			try{
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(share_content.getWindowToken(),
						0);
			}catch (Exception E){
			}
		}
	}

	/**
	 * Set only by the group constructor or restored from saved state; while it is null the DEFULAT
	 * share sends nothing.
	 */
	private String shareGroupID;

}
