/*
 * Shows a change-password screen with fields for the current password, the new one and its retype,
 * and sends the change to the server through ResetPasswordAPI. The save button runs
 * changePassword, which checks the fields in a fixed order and stops at the first failure with one
 * toast. Only after every check passes does it show the loading HUD and start the request. The
 * response callbacks hide the HUD, report the outcome and, on success, hide the keyboard and pop
 * the back stack.
 */
package com.zenmeria.IDT_Wristband;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.ResetPasswordAPI;
import com.zenmeria.model.UpdateResponse;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.HashMap;

public class ChangePasswordFragment extends BaseFragment {

	private EditText oldPwEtv,pwEtv, rePwEtv;
	/**
	 * Set by changePassword from the new password's text before any other check on that field, so
	 * an empty field gives false.
	 */
	boolean isContainsSpecialCharacter;
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		CGAConstant.setCountlyAndScreen("Profile_Chnage_Password", getActivity());
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
    	DownloadImageController mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		this.getActivity();
		
    	View v = inflater.inflate(R.layout.profile_change_password, container, false);
		((TextView) v.findViewById(R.id.app_topic)).setText(R.string.change_password);
		
		oldPwEtv = (EditText) v.findViewById(R.id.etv_oldpassword);
		pwEtv = (EditText) v.findViewById(R.id.etv_password);
		rePwEtv = (EditText) v.findViewById(R.id.etv_repassword);
		
		
		ImageView back = (ImageView) v
				.findViewById(R.id.backBtn);
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Any of the three fields may own the open keyboard, so it is hidden against each
				// one's window token before the fragment is popped and does not stay open after
				// this screen is gone.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldPwEtv.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pwEtv.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(rePwEtv.getWindowToken(), 0);

				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		
		ImageView updateBtn = (ImageView) v.findViewById(R.id.profile_changepw_save_btn_bg);
		
		updateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CGAConstant.setCountlyAndEvent("Profile", "button_press", "Profile_Change_Password_Save", getActivity());

				changePassword();
			}
		});
    	
		return v;
    }
    
    
    
/**
 * Each failing check shows one toast and ends the call without a request. The old password is only
 * checked for being non-empty and 6 to 20 characters long. The new password must be non-empty,
 * have a non-empty retype equal to it, differ from the old one, pass the character rules and be 6
 * to 20 characters long.
 */
public void changePassword() {
    	
    	
    	if (oldPwEtv.length() == 0) {
			Toast.makeText(this.getActivity(),
					R.string.profile_old_password_empty,
					Toast.LENGTH_SHORT).show();
		}else if (oldPwEtv.length() < 6 || oldPwEtv.length() > 20) {
					Toast.makeText(
							this.getActivity(),
							R.string.profile_old_password_length,
							Toast.LENGTH_SHORT)
							.show();

				}else{
					
					// True when the new password holds any of these single symbols or the
					// two-character sequence //.
					if (pwEtv.getText().toString().contains("~") || pwEtv.getText().toString().contains("!") ||
							pwEtv.getText().toString().contains("@") || pwEtv.getText().toString().contains("#") ||
							pwEtv.getText().toString().contains("$") || pwEtv.getText().toString().contains("%") ||
							pwEtv.getText().toString().contains("^") || pwEtv.getText().toString().contains("&") ||
							pwEtv.getText().toString().contains("*") || pwEtv.getText().toString().contains("(") ||
							pwEtv.getText().toString().contains(")") || pwEtv.getText().toString().contains("-") ||
							pwEtv.getText().toString().contains("_") || pwEtv.getText().toString().contains("+") ||
							pwEtv.getText().toString().contains("=") || pwEtv.getText().toString().contains("`") ||
							pwEtv.getText().toString().contains("\"") || pwEtv.getText().toString().contains("{") ||
							pwEtv.getText().toString().contains("}") || pwEtv.getText().toString().contains("[") ||
							pwEtv.getText().toString().contains("]") ||pwEtv.getText().toString().contains("\\") ||
							pwEtv.getText().toString().contains("//") || pwEtv.getText().toString().contains(".") ||
							pwEtv.getText().toString().contains(",") ||pwEtv.getText().toString().contains("<") ||
							pwEtv.getText().toString().contains(">") || pwEtv.getText().toString().contains("?")||	
							pwEtv.getText().toString().contains("|"))
					{
						isContainsSpecialCharacter = true;
						
						
					}else
					{
						isContainsSpecialCharacter = false;
					}
					if (pwEtv.length() == 0) {
						Toast.makeText(this.getActivity(),
								R.string.profile_password_empty,
								Toast.LENGTH_SHORT).show();
					}else if (rePwEtv.length() == 0) {
						Toast.makeText(this.getActivity(),
								R.string.profile_new_password_empty,
								Toast.LENGTH_SHORT).show();
					
				}else if(!pwEtv.getText().toString().equals(rePwEtv.getText().toString())){
					Toast.makeText(this.getActivity(),
								R.string.profile_password_notsame,
								Toast.LENGTH_SHORT).show();
				}else {
					
					// An exact string comparison, so a new password that differs from the old one
					// only in letter case counts as different.
					if(oldPwEtv.getText().toString().equals(pwEtv.getText().toString()))
					{
			        	Toast.makeText(this.getActivity(), R.string.profile_old_new_password_same, Toast.LENGTH_SHORT ).show();
		    			return;
			        	
			        }
					
					// Any character other than an ASCII letter, digit or space sends the password
					// down this branch. The symbols are stripped, and what is left must be ASCII
					// letters and digits with at least one of each: "abc!123" becomes "abc123" and
					// passes, while "abc!def" becomes "abcdef" and fails for lack of a digit. Only
					// the stripped copy is checked; the full text is what gets sent.
					if (pwEtv.getText().toString().matches(".*[^a-zA-Z0-9 ].*")) {
					    // found a special character
						Logger.log("speical character");
						 String newStr = pwEtv.getText().toString();
                         // Remove all non-word characters
                         newStr =  newStr.replaceAll("\\W+", "");

                         // Remove all white spaces
                         newStr =  newStr.replaceAll("\\s+", "");

                         // This also drops underscores, which the \W pass keeps as word
                         // characters, and anything that is neither a letter nor a decimal digit
                         // in any script.
                         newStr = newStr.replaceAll("[^\\p{L}\\p{Nd}]+", "");
                         
                         // Λ counts as a letter under \p{L}, so it survives the line above and is
                         // removed here by name.
                         newStr = newStr.replaceAll("Λ", "");

                         String match = "^(?=.*[A-Za-z])(?=.*[0-9])[A-Z0-9a-z]+$";
                         
                         
                         if(! newStr.matches(match)){
							 Toast.makeText(
										this.getActivity(),
										R.string.profile_old_password_length2,
										Toast.LENGTH_SHORT).show();
								return;
						 }
						
						


					} else {
						// Only letters, digits and spaces reach this branch, but the pattern
						// allows no space, so "abc 123" gets the same message as a password
						// lacking a letter or a digit.
						String match = "^(?=.*[A-Za-z])(?=.*[0-9])[A-Z0-9a-z]+$";
				         
				         
						if(! pwEtv.getText().toString().matches(match)){
						 Toast.makeText(
									this.getActivity(),
									R.string.profile_old_password_length2,
									Toast.LENGTH_SHORT).show();
							return;
					 }
						

					}
					
					
					
					// The length limit is applied to the full text after the character rules, so
					// "a1!" passes the stripped check as "a1" and then fails here.
					if(pwEtv.getText().length() < 6 || pwEtv.getText().length() > 20){
	                	Toast.makeText(this.getActivity(), R.string.register_please_enter_pwd_length, Toast.LENGTH_SHORT ).show();
	        			return;
	                }
					
					
					if ((pwEtv.getText().toString().matches("^[\\u4e00-\\u9fa5]*$"))) {

						Toast.makeText(
								this.getActivity(),
								R.string.register_please_enter_support_eng_and_num,
								Toast.LENGTH_SHORT).show();
						return;

					}
					
					
					if (pwEtv.getText().toString().contains("?")) {

						Toast.makeText(
								this.getActivity(),
								R.string.profile_password_have_chinese,
								Toast.LENGTH_SHORT).show();

						return;
					}
					
					// isMainActivity is inherited; the connection check runs only when it returns
					// true, and otherwise the request goes out unchecked.
					if(isMainActivity()) {
							// check internet connected
							if(!hasInternetConnected()) {
								Logger.log("no internet connection");
								// With no connection, a dialog offers the system Wi-Fi picker or
								// Cancel, and the method returns before the HUD is shown, so
								// nothing needs hiding.
								AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this.getActivity());
					            MyAlertDialog.setTitle(this.getActivity().getResources().getString(R.string.noNetwork));

					            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					            	
					            	@Override
					    			public void onClick(DialogInterface dialog, int which) {

					            	    startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
	
					    			}};
					            MyAlertDialog.setPositiveButton(this.getActivity().getResources().getString(R.string.wifiSetting), OkClick);
					            MyAlertDialog.setNegativeButton(this.getActivity().getResources().getString(R.string.cancel), null);
					            MyAlertDialog.show();
								return;
							}
							Logger.log("internet connected");
		        	    }
					
					
					// Every branch of both callbacks hides this again, so any new branch needs its
					// own hideLoadingHUD call.
					showLoadingHUD();
					
					ResetPasswordAPI data = new ResetPasswordAPI(this.getActivity());
					HashMap<String, String> params = new HashMap<String, String>();
					// The old password goes under "password" and the new one under "newPassword";
					// the retype field is not sent.
					params.put("password", oldPwEtv.getText().toString());
					params.put("newPassword", pwEtv.getText().toString());
					data.setParams(params);
					
					data.setApiDataResponeInterface(new APIDataResponeInterface(){
    					@Override
    					public void onResponse(String response) {
    					    Logger.log("response:" + response);
    					    
    					    Gson gson = new Gson();
    					    UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
    					    // Success needs a parsed body with errorCode 0 and result 1; a body
    					    // that parses to null falls through to the generic failure toast.
    					    if(updateResponse != null && updateResponse.getErrorCode() == 0 && updateResponse.getResult() == 1) {
    					    	
    					    	// The fragment may have been detached while the request ran. In
    					    	// that case there is no activity for a toast or the keyboard
    					    	// service, so only the HUD is hidden.
    					    	if(getActivity() == null) {
    					    		hideLoadingHUD();
    					    		return;
    					    	}
    					    	Toast.makeText(getActivity(), R.string.updated, Toast.LENGTH_SHORT).show();
    					    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    					    	imm.hideSoftInputFromWindow(oldPwEtv.getWindowToken(), 0);
    					    	imm.hideSoftInputFromWindow(pwEtv.getWindowToken(), 0);
    					    	imm.hideSoftInputFromWindow(rePwEtv.getWindowToken(), 0);

    							getActivity().getFragmentManager().popBackStack();
    					    	hideLoadingHUD();
    					    }else if(updateResponse != null && updateResponse.getErrorCode() == -102) {
    					    	Toast.makeText(getActivity(), updateResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
    					    	hideLoadingHUD();
    					    }else {
    					    	Toast.makeText(getActivity(), R.string.community_update_fail, Toast.LENGTH_SHORT).show();
    					    	hideLoadingHUD();
    					    }
    					}

    					@Override
    					public void onErrorResponse(VolleyError error) {
    						// The HUD is hidden first so it closes even if the toast throws; any
    						// exception in this block is logged and not passed on.
    						try{
								hideLoadingHUD();
	    						if(error instanceof TimeoutError){
	    							Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();
	    						}else{
	    							Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
	    						}
							}catch (Exception e) {
								Logger.log(e.getLocalizedMessage());
							}
    					}

    				});
					data.getAPIData();
					
					
					
				}

		}
}
}
