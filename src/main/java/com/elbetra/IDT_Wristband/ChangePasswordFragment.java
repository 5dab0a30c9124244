/*
 * Lets the user change their password from a form with an old-password field, a new-password field
 * and a confirmation field. onCreateView inflates the form, stores the three fields and wires a
 * back button and a save button; save calls changePassword. changePassword runs a chain of checks
 * and shows a toast for the first one that fails. Only when every check passes does it send a
 * ResetPasswordAPI request with the old and new passwords, and the callback parses the JSON reply
 * into UpdateResponse with Gson. When the host is MainActivity, its loading indicator is shown
 * before sending and hidden in every callback branch.
 */
package com.elbetra.IDT_Wristband;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.Network.ResetPasswordAPI;
import com.elbetra.model.UpdateResponse;

import java.util.HashMap;

public class ChangePasswordFragment extends BaseFragment {
	/**
	 * These three fields are set in onCreateView, and the click handlers and changePassword read
	 * them, so none of those may run before the view is created.
	 */
	private EditText oldPwEtv;
	private EditText pwEtv;
	private EditText rePwEtv;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		CGAConstant.setCountlyAndScreen("Profile_Chnage_Password",
				getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DownloadImageController mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		Context mcontext = getActivity();
		View v = (View) inflater.inflate(R.layout.profile_change_password,
				container, false);

		((TextView) v.findViewById(R.id.app_topic))
				.setText(R.string.change_password);
		oldPwEtv = (EditText) v.findViewById(R.id.etv_oldpassword);
		pwEtv = (EditText) v.findViewById(R.id.etv_password);
		rePwEtv = (EditText) v.findViewById(R.id.etv_repassword);

		// Only a MainActivity host has its action bar hidden; any other host is left as it is.
		if (getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			act.hideActionBar();
		}

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same hide-keyboard-then-pop sequence is repeated after a successful update
				// in the response callback, so a change to one should be matched in the other.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldPwEtv.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pwEtv.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(rePwEtv.getWindowToken(), 0);
				getActivity().getFragmentManager().popBackStack();
			}
		});

		ImageView updateBtn = (ImageView) v
				.findViewById(R.id.profile_changepw_save_btn_bg);
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Profile", "button_press",
						"Profile_Change_Password_Save", getActivity());
				changePassword();
			}
		});

		return v;
	}

	/**
	 * The checks run in a fixed order, stop at the first failure, show one toast and send nothing.
	 * Example: a 6-character old password with new and confirmation both "abcdefghi" passes the
	 * empty, match and same-as-old checks, then fails the 6 to 8 length check because it has 9
	 * characters.
	 */
	public void changePassword() {
		if (oldPwEtv.length() == 0)
			Toast.makeText(getActivity(), R.string.profile_old_password_empty,
					Toast.LENGTH_SHORT).show();
		else if (oldPwEtv.length() < 6 || oldPwEtv.length() > 8)
			Toast.makeText(getActivity(), R.string.profile_old_password_length,
					Toast.LENGTH_SHORT).show();

		else if (pwEtv.length() == 0)
			Toast.makeText(getActivity(), R.string.profile_password_empty,
					Toast.LENGTH_SHORT).show();

		else if (rePwEtv.length() == 0)
			Toast.makeText(getActivity(), R.string.profile_new_password_empty,
					Toast.LENGTH_SHORT).show();
		else if (!pwEtv.getText().toString()
				.equals(rePwEtv.getText().toString()))
			Toast.makeText(getActivity(), R.string.profile_password_notsame,
					Toast.LENGTH_SHORT).show();
		else if (oldPwEtv.getText().toString()
				.equals(pwEtv.getText().toString()))
			Toast.makeText(getActivity(),
					R.string.profile_old_new_password_same, Toast.LENGTH_SHORT)
					.show();
		else if (pwEtv.getText().length() < 6 || pwEtv.getText().length() > 8)
			Toast.makeText(getActivity(),
					R.string.register_please_enter_pwd_length,
					Toast.LENGTH_SHORT).show();
		else if (pwEtv.getText().toString().matches("^[\u4e00-\u9fa5]*$"))
			Toast.makeText(getActivity(), R.string.profile_password_have_chinese,
					Toast.LENGTH_SHORT).show();
		else {

			if (getActivity() instanceof MainActivity) {
				MainActivity act = (MainActivity) getActivity();
				// The connectivity check runs only for a MainActivity host; any other host sends
				// the request without it. With no connection the dialog offers the Wi-Fi picker,
				// and the method returns before the loading indicator is shown, so nothing needs
				// hiding.
				if (act.hasInternetConnected() == false) {
					Log.d("internet", "no internet connection");
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
					MyAlertDialog.setTitle(act.getResources().getString(R.string.noNetwork));
					android.content.DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
						}
					};
					MyAlertDialog.setPositiveButton(act.getResources().getString(R.string.wifiSetting),OkClick);
					MyAlertDialog.setNegativeButton(act.getResources().getString(R.string.cancel), null);
					MyAlertDialog.show();
					return;
				} else {
					Log.d("internet", "internet connected");
					act.hideActionBar();
				}
			}
			// The indicator shown here is hidden in every branch of both callbacks, so any new
			// branch must hide it too.
			if (getActivity() instanceof MainActivity)
				((MainActivity) getActivity()).showLoadingHUD();
			ResetPasswordAPI data = new ResetPasswordAPI(getActivity());
			HashMap<String, String> params = new HashMap<String, String>();
			// Appending "" turns each Editable into a String. The server gets the old password as
			// "password" and the new one as "newPassword"; the confirmation is never sent.
			params.put("password", oldPwEtv.getText() + "");
			params.put("newPassword", pwEtv.getText() + "");
			data.setParams(params);

			// The listener is attached before getAPIData sends the request.
			data.setApiDataResponeInterface(new APIDataResponeInterface() {
				@Override
				public void onResponse(String response) {
					Log.e("Avery", "response:" + response);
					Gson gson = new Gson();
					UpdateResponse j = gson.fromJson(response,
							UpdateResponse.class);
					// Success needs both errorCode 0 and result 1; errorCode 0 with any other
					// result falls through to the generic failure toast.
					if (j.getErrorCode() == 0 && j.getResult() == 1) {
						Toast.makeText(getActivity(), R.string.updated,
								Toast.LENGTH_SHORT).show();
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								oldPwEtv.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(pwEtv.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(rePwEtv.getWindowToken(), 0);
						getActivity().getFragmentManager().popBackStack();
						if (getActivity() instanceof MainActivity)
							((MainActivity) getActivity()).hideLoadingHUD();
					} else if (j.getErrorCode() == -102) {
						// For errorCode -102 the server's own message text is shown instead of a
						// fixed string.
						Toast.makeText(getActivity(), j.getErrorMessage(),Toast.LENGTH_SHORT).show();
						if (getActivity() instanceof MainActivity)
							((MainActivity) getActivity()).hideLoadingHUD();
					} else {
						Toast.makeText(getActivity(),R.string.community_update_fail, 
									   Toast.LENGTH_SHORT).show();
						if (getActivity() instanceof MainActivity)
							((MainActivity) getActivity()).hideLoadingHUD();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures reported by Volley land here, and the indicator is hidden before
					// the toast.
					if (getActivity() instanceof MainActivity)
						((MainActivity) getActivity()).hideLoadingHUD();
					Toast.makeText(getActivity(), R.string.server_error,
							Toast.LENGTH_SHORT).show();

				}
			});
			data.getAPIData();
		}
	}

}
