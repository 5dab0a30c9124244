/*
 * Shows a share editor that previews an image, lets the user edit the share text against a
 * 140-character counter, and sends it by the path chosen by shareType. Constructor arguments
 * (type, bundle, group id, user id, layout name, image resource) live in fields and go into and
 * out of the saved-instance Bundle, so a recreated fragment can rebuild the same view.
 * onCreateView picks the layout, fills the preview and text from shareBundle, and wires the send,
 * back, close, text-change and focus listeners. Sending either uploads a group comment with an
 * image file or hands the bundle to SocialManager. The Nian path then reports the outcome through
 * updateShareStatus, and each success path ends in back().
 */
package com.elbetra.share;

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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.UpdateShareStatus;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.UpdateShareStatusAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.manager.SocialManager;
import com.elbetra.model.BaseReponse;
import com.elbetra.tool.LogUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The send flow casts getActivity() to MainActivity to show and hide the loading HUD, so it
 * expects to be hosted by that activity.
 */
public class ShareContentPage extends BaseFragment{
	EditText share_content;
	TextView share_btn;
	/**
	 * Checked by the send button after the event is logged; while false, a tap does nothing else.
	 */
	public boolean canClick = true;
	/**
	 * Selects the send path: DEFULAT posts a group comment, SINA and Nian call ShareToWeibo, and
	 * QQ calls ShareToQQ.
	 */
	public ShareType shareType = ShareType.DEFULAT;
	/**
	 * Set in onCreate only when the host is a MainActivity; updateShareStatus uses it for the
	 * loading HUD.
	 */
	MainActivity act;
	ScrollView scrollView1;
	/**
	 * Set to true only by the group constructor, then saved and restored with the other arguments.
	 */
	public boolean isGroupShare = false;
	
	/**
	 * Sent as the "userNianId" parameter by updateShareStatus; stays empty unless a constructor or
	 * the saved state supplies it.
	 */
	String userNianId = "";
	/**
	 * Set to "1" on a Nian share success and "0" on failure, always before updateShareStatus reads
	 * it.
	 */
	String shareStatus = "";
	/**
	 * "CNYShareLayout" selects the CNY layout; empty or any other value selects the standard share
	 * layout.
	 */
	String layoutType = "";
	/**
	 * Drawable resource id put into the preview only when the CNY layout is in use.
	 */
	int share_img;
	/**
	 * Derived from layoutType in onCreateView; it drives both the share_img preview and the back
	 * button visibility.
	 */
	int checkBackBtnShowOrNot = 1; //0: disable, 1: enable
	
	/**
	 * Used when the system recreates the fragment; the fields are then filled from the saved state
	 * in onCreate.
	 */
	public ShareContentPage(){
		
	}
	
	public ShareContentPage(ShareType itype){
		shareType = itype;
	}
	
	/**
	 * Carries "share_file_path", "share_image_path" and "share_message_string"; onCreateView reads
	 * it directly, so it must be set by a constructor or restored from saved state before the view
	 * is built.
	 */
	public Bundle shareBundle;
	public ShareContentPage(ShareType itype,Bundle share_bundle){
		shareType = itype;
		shareBundle = share_bundle;
		
	}
	public ShareContentPage(ShareType itype,Bundle share_bundle,String nianId, String layout_type){
		shareType = itype;
		userNianId = nianId;
		shareBundle = share_bundle;
		layoutType = layout_type;
	}
	
	 public ShareContentPage(ShareType itype,Bundle share_bundle, String nianId, String layout_type, int img){
			shareType = itype;
			userNianId = nianId;
			shareBundle = share_bundle;
			layoutType = layout_type;
			share_img = img;
	 }
	
	private String shareGroupID;
	/**
	 * Group constructor: only this one sets shareGroupID, which the DEFULAT send path needs to
	 * post the comment.
	 */
	public ShareContentPage(ShareType itype,String gID,Bundle share_bundle){
		shareType = itype;
		shareGroupID = gID;
		isGroupShare = true;
		shareBundle = share_bundle;
		
	}
	
	
	public static enum ShareType{
		DEFULAT,
		SINA,
		QQ,
		Nian
	}
	View v;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof MainActivity){
			act = (MainActivity)getActivity();
		}
		// State is restored only when the constructor values are gone, so a fragment built with a
		// bundle keeps what it was given.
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
		// These keys must match the ones read in onCreate; shareType is stored as a Serializable
		// enum.
		outState.putBundle("share_bundle", shareBundle);
		outState.putSerializable("share_type", shareType);
		outState.putString("share_group_id", shareGroupID);
		outState.putBoolean("is_group_share", isGroupShare);
		outState.putString("user_nian_id", userNianId);
		outState.putString("layout_type", layoutType);
		outState.putInt("share_img", share_img);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(getActivity() instanceof MainActivity){

			MainActivity act = (MainActivity)getActivity();
			// Being offline only shows a dialog offering Wi-Fi settings; the view is still built
			// and returned.
			if(act.hasInternetConnected() == false){
				Log.d("internet","no internet connection");
				
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
				MyAlertDialog.setTitle(act.getResources().getString(R.string.noNetwork));
				 DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
				 {
				  public void onClick(DialogInterface dialog, int which)
				  {
					  startActivity(new Intent(
								"android.net.wifi.PICK_WIFI_NETWORK"));
				  }				  
				 };
				 MyAlertDialog.setPositiveButton(act.getResources().getString(R.string.wifiSetting), OkClick);
				 MyAlertDialog.setNegativeButton(act.getResources().getString(R.string.cancel), null);				 
				 MyAlertDialog.show();
					
			}else{
				Log.d("internet","internet connected");
			}
			act.hideActionBar();
		}
		
		// the CNY layout has no back button
		if (layoutType.equals("") || layoutType == null) {
			v = inflater.inflate(R.layout.share_content_fragment, container,false);
			checkBackBtnShowOrNot = 1;
		} else if (layoutType.equals("CNYShareLayout")) {
			v = inflater.inflate(R.layout.cny_share_content_page, container, false);
			checkBackBtnShowOrNot = 0;
		} else {
			v = inflater.inflate(R.layout.share_content_fragment, container,false);
			checkBackBtnShowOrNot = 1;
		}

		ImageView share_image = (ImageView) v.findViewById(R.id.share_image);
		// In the CNY layout the constructor image is set first; the bundle image below, if
		// present, replaces it.
		if (checkBackBtnShowOrNot == 0) {
			share_image.setImageResource(share_img);
			Log.d("Rowan", "Rowan img : " + share_img);
		}

		// A file path takes priority over a resource id; "share_image_path" counts as absent when
		// it reads -1. If the file does not exist, the preview keeps the previous image.
		if (shareBundle.getString("share_file_path") != null) {
			File imgFile = new  File(shareBundle.getString("share_file_path"));
			if(imgFile.exists()){
			    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			    share_image.setImageBitmap(myBitmap);
			}
		} else if (shareBundle.getInt("share_image_path",-1) != -1) {
			Drawable drawable = getActivity().getResources().getDrawable(shareBundle.getInt("share_image_path",-1));
			share_image.setImageDrawable(drawable);
		}
				
		// Only the standard layout has scrollView1; in the CNY layout the field stays null and the
		// focus listener skips it.
		if (!layoutType.equals("CNYShareLayout")) {
			scrollView1 = (ScrollView) v.findViewById(R.id.scrollView1);
		}		
		share_btn = (TextView)v.findViewById(R.id.share_button);
		share_content = (EditText)v.findViewById(R.id.share_content);
		
		if(shareBundle.getString("share_message_string")!=null ){
			
				
		if(shareType!=ShareType.SINA){
			
			String str_share = shareBundle.getString("share_message_string");
			// The text from the add_heha_website string onward is cut off; for example "Walked 5
			// km " followed by that string shows only "Walked 5 km ". SINA keeps the full message.
			if(str_share.indexOf(getResources().getString(R.string.add_heha_website))!=-1){
				share_content.setText(str_share.substring(0, str_share.indexOf(getResources().getString(R.string.add_heha_website))));

			}
			else{
				share_content.setText(str_share);
			}
			
		}else{
			share_content.setText(shareBundle.getString("share_message_string"));
		}
		Log.d("sing value", shareBundle.getString("share_message_string"));
		}
		
		// The send handler validates the text, checks the network, hides the keyboard, shows the
		// HUD and then branches on shareType.
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Trophy_Share_Complete", getActivity());
				if(canClick){
					// Newlines are removed and the rest trimmed, so text made only of spaces and
					// line breaks is rejected with an alert.
					if(share_content.getText().toString().replaceAll("\n","").trim().length() == 0){
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
						MyAlertDialog.setTitle("请输入分享信息");
						
						MyAlertDialog.setNegativeButton("確定", null);
						MyAlertDialog.show();
					}
					else{
						if(getActivity() instanceof MainActivity){
							MainActivity act = (MainActivity)getActivity();
							
							// When offline, the fragment shows the Wi-Fi dialog and then closes
							// itself without sending.
							if(act.hasInternetConnected() == false){
								Log.d("internet","no internet connection");
								
								AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
								MyAlertDialog.setTitle(getActivity().getResources().getString(R.string.noNetwork));
								 DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
								 {
								  public void onClick(DialogInterface dialog, int which)
								  {
									  startActivity(new Intent(
												"android.net.wifi.PICK_WIFI_NETWORK"));
								  }				  
								 };
								 MyAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.wifiSetting), OkClick);
								 MyAlertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);				 
								 MyAlertDialog.show();
								 // For group shares the target fragment receives a "back" result
								 // before closing, so a target fragment must have been set.
								 if(shareType == ShareType.DEFULAT){
									 Intent intent = new Intent();
									 intent.putExtra("fragment_result_key", "back");
									 getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);
								}		
								back();
								return;	
							}
						}
						// The keyboard is hidden before the HUD appears, since the fragment may
						// stay open while waiting for the response.
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(share_content.getWindowToken(), 0);
						
						((MainActivity)getActivity()).showLoadingHUD();
						
						if(shareType == ShareType.DEFULAT){
				
							// Without a group id the HUD is hidden and the fragment stays open
							// with nothing sent.
							if(shareGroupID == null){
								((MainActivity)getActivity()).hideLoadingHUD();
								
								//something wrong
							}
							else{
								// The edited text overwrites the original message in the bundle
								// before it is sent.
								shareBundle.putString("share_message_string", share_content.getText().toString());
								Bitmap bitmap = null;
								// The same file-path-first rule as the preview builds the bitmap
								// sent as the icon; a drawable resource is read through
								// BitmapDrawable.getBitmap().
								if(shareBundle.getString("share_file_path") != null) {
									File imgFile = new  File(shareBundle.getString("share_file_path"));
									if(imgFile.exists()){
									    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
										}
								}else if( shareBundle.getInt("share_image_path",-1) != -1 ){

									int image = shareBundle.getInt("share_image_path",R.drawable.share_heha_icon);
									Drawable drawable = getActivity().getResources().getDrawable(image);
									bitmap = ((BitmapDrawable)drawable).getBitmap();
								}
								if(bitmap == null)
									Log.e("Hazel", "bitmap NULL" );
								else
									Log.e("Hazel", "bitmap NOT NULL" );
								// The request goes to the addGroupComment.do endpoint under
								// GsonConstant.DOMAIN with the group id, comment text and icon
								// file.
								UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "addGroupComment.do");

								up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
									
									@Override
									public void onResponse(String response) {
										LogUtil.i("UploadFileAPIController", "CommunityGroupPage "+response);
										// If the fragment has been detached by the time the
										// response arrives, all UI work is skipped.
										if (getActivity() == null) {
											return;
										}
										Gson gson = new Gson();
										BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
										// Error code 0 means success: the target fragment gets
										// "back", a toast confirms, and the fragment closes;
										// otherwise the server message is shown and the fragment
										// stays.
										if(baseReponse.getErrorCode() == 0){
											Intent intent = new Intent();
											intent.putExtra("fragment_result_key", "back");
											getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);
											Toast.makeText(getActivity(),R.string.share_shared, Toast.LENGTH_SHORT).show();
											((MainActivity)getActivity()).hideLoadingHUD();
											back();
											
										}
										else{
											Toast.makeText(getActivity(),baseReponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
										}	
										
										((MainActivity)getActivity()).hideLoadingHUD();
									}
									
									@Override
									public void onErrorResponse(Exception error) {
										if (getActivity() == null) {
											return;
										}
										((MainActivity)getActivity()).hideLoadingHUD();
									}
								});
								
								System.out.println("comment: " + share_content.getText().toString());
								up.addParam("groupId", shareGroupID);
								up.addParam("comment", share_content.getText().toString());
								// The bitmap is written to a file by
								// UploadFileAPIController.converBitmpatToFile before it is
								// attached as the "icon" parameter.
								up.addParam("icon", UploadFileAPIController.converBitmpatToFile(getActivity(), bitmap));
								up.upload(getActivity());
							}
						}
						else if(shareType == ShareType.SINA){
							((MainActivity)getActivity()).showLoadingHUD();
							shareBundle.putString("share_message_string", share_content.getText().toString());
							// On success a toast is shown and the fragment closes; on failure only
							// the HUD is hidden so the user can retry.
							SocialManager.getInstance().ShareToWeibo(shareBundle, getActivity(), new SocialManager.SocialManagerShareListener() {
								
								@Override
								public void ShareSuccess(String response) {
									Toast.makeText(getActivity(),R.string.share_shared, Toast.LENGTH_SHORT).show();
									((MainActivity)getActivity()).hideLoadingHUD();
									back();
								}
								
								@Override
								public void ShareFailure() {
									((MainActivity)getActivity()).hideLoadingHUD();
									
								}
							});
						}
						else if(shareType == ShareType.QQ){
							((MainActivity)getActivity()).showLoadingHUD();
							shareBundle.putString("share_message_string", share_content.getText().toString());
							SocialManager.getInstance().ShareToQQ(shareBundle, getActivity(), new SocialManager.SocialManagerShareListener() {
								
								@Override
								public void ShareSuccess(String response) {
									Toast.makeText(getActivity(),R.string.share_shared, Toast.LENGTH_SHORT).show();
									((MainActivity)getActivity()).hideLoadingHUD();
									back();
								}
								
								@Override
								public void ShareFailure() {
									((MainActivity)getActivity()).hideLoadingHUD();
									
								}
							});
						}
						else if(shareType == ShareType.Nian){
							((MainActivity)getActivity()).showLoadingHUD();
							shareBundle.putString("share_message_string", share_content.getText().toString());
							// Nian logs a separate event built with CGAConstant.getGCAName before
							// sharing with the same call as SINA.
							CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"), "button_press",CGAConstant.getGCAName("CNY_Find_Friend_Weibo_Share"), getActivity());
							SocialManager.getInstance().ShareToWeibo(shareBundle, getActivity(), new SocialManager.SocialManagerShareListener() {
								
								@Override
								public void ShareSuccess(String response) {
									Toast.makeText(getActivity(),R.string.share_shared, Toast.LENGTH_SHORT).show();
									((MainActivity)getActivity()).hideLoadingHUD();
									// shareStatus must be set before updateShareStatus runs,
									// because that method reads the field rather than its
									// argument.
									shareStatus = "1";
									Log.d("Rowan", "sina success");
									updateShareStatus("success");
								}
								
								@Override
								public void ShareFailure() {
									shareStatus = "0";
									Log.d("Rowan", "sina fail");
									((MainActivity)getActivity()).hideLoadingHUD();
									updateShareStatus("fail");
								}
							});
						}
					}

				}
			}
		});
		ImageView back = (ImageView) v.findViewById(R.id.title_bar_left_menu);
		// The back button is shown only when checkBackBtnShowOrNot is 1, which means any layout
		// other than the CNY one.
		if (checkBackBtnShowOrNot == 1) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}
				
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Only some layouts contain iv_close, so the listener is attached only when the view
		// exists.
		if(v.findViewById(R.id.iv_close)!=null){
			
			ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
			
			iv_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike back(), this pops the back stack only when it has entries and leaves
					// the keyboard as it is.
					if(getActivity().getFragmentManager().getBackStackEntryCount()>0){
						getActivity().getFragmentManager().popBackStack();
					}
					
				}
			});
		}
		final TextView limitText = (TextView)v.findViewById(R.id.tv_limit_text);
		// The counter shows 140 minus the text length; a 20-character prefilled message shows 120.
		limitText.setText(getString(R.string.community_addgroup_limit_text,(140-share_content.getText().length())));
		share_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String str = s.toString().replaceAll("\n", "");


				// Text made only of whitespace and newlines resets the counter to 140; otherwise
				// the full length, newlines included, is subtracted.
				if(str.trim().length()!=0){
					limitText.setText(getString(R.string.community_addgroup_limit_text,(140-s.length())));
				}
				else
					limitText.setText(getString(R.string.community_addgroup_limit_text,140));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Sets the counter again after the watcher is attached, using the current text length.
		limitText.setText(getString(R.string.community_addgroup_limit_text,(140-share_content.getText().toString().length())));
		
		
		
		share_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Only the standard layout has a scroll view to move.
					if (!layoutType.equals("CNYShareLayout")) {				
						// post runs the scroll on a later pass of the UI message queue, after the
						// focus change has been handled, so it scrolls to the bottom of the final
						// layout.
						scrollView1.post(new Runnable() {
			                @Override
			                public void run() {
			                	scrollView1.fullScroll(View.FOCUS_DOWN);
			                } 
			            });
					}
				}
				
			}
		});
		
		return v;
	}
	/**
	 * Needs both the host activity and share_content, so it only works while the view exists; it
	 * pops the top back stack entry and then hides the keyboard.
	 */
	public void back(){
		getActivity().getFragmentManager().popBackStack();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(share_content.getWindowToken(), 0);
	}
	
	/**
	 * Reports the Nian share result to UpdateShareStatusAPI with the session parameters,
	 * userNianId and the shareStatus field; type only chooses what weibo_share_status receives.
	 */
	private void updateShareStatus(final String type) {
		act.showLoadingHUD();
		UpdateShareStatusAPI data = new UpdateShareStatusAPI(getActivity());
		HashMap<String, String> param = new HashMap<>();
		param.put("lang",GsonConstant.Language);
		param.put("device", GsonConstant.Device+"");
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);
		
		param.put("userNianId", userNianId);
		param.put("shareStatus", shareStatus);
		// The date parameter is always sent as an empty string.
		param.put("date", "");
		
		data.setParams(param);
		Log.d("Rowan", "Rowan call updateShareStatusApi userNianId : " + userNianId + ", shareStatus : " + shareStatus);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.d("Rowan", "response updateShareStatus in share:" + response);
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				UpdateShareStatus result = gson.fromJson(response, UpdateShareStatus.class);
				// A result of 0 shows the server's error message, but the flow continues and still
				// closes the fragment.
				if (result.getResult() == 0) {
					Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				// Forwards the same "success" or "fail" string to weibo_share_status.
				if (type.equals("success")) {
					weibo_share_status("success");
				} else if (type.equals("fail")) {
					weibo_share_status("fail");
				}
				act.hideLoadingHUD();
				// The fragment closes after any parsed response; on a network error only the HUD
				// is hidden and the fragment stays open.
				back();

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				act.hideLoadingHUD();
			}
		});
		data.getAPIData();
	}
	
	// whether the image was shared to Weibo successfully
	public void weibo_share_status(String status) {

	}

}
