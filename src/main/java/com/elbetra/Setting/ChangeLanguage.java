/*
 * Shows a single-choice list of two display languages and preselects the row that matches the
 * "lang" code stored in the login.LANGUAGE preferences file. Tapping a row switches the app
 * locale, points GsonConstant.DocDOMAIN at the document link for that language on the selected
 * server, refreshes the main activity's side menu and action bar, saves the new code and pops back
 * to the previous screen. A separate helper posts GsonConstant.Language to the profile-update
 * endpoint, but only when the host activity reports an internet connection.
 */
package com.elbetra.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.LocaleManagement;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.model.UpdateResponse;

public class ChangeLanguage extends BaseFragment {
	/**
	 * Host activity cast once in onCreateView; the click listener passes it to
	 * LocaleManagement.changeLocale.
	 */
	private MainActivity act;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_fragment_lang, container, false);
		act = (MainActivity) getActivity();

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the transaction that added this fragment, so the hidden settings screen
				// becomes visible again.
				getActivity().getFragmentManager().popBackStack();
			}
		});

		final ListView listView1 = (ListView) v.findViewById(R.id.settingLV);
		// Row order fixes the codes: position 0 is stored as "cn" and position 1 as "hk" in the
		// click switch below.
		String[] items = { getResources().getString(R.string.setting_lang_cn), getResources().getString(R.string.setting_lang_hk) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, items);
		listView1.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView1.setAdapter(adapter);

		SharedPreferences sharedPref = getActivity().getSharedPreferences(login.LANGUAGE, Context.MODE_PRIVATE);
		// An absent key falls back to "cn", and an empty stored value is also treated as "cn" just
		// below, so row 0 is checked in both cases.
		String currentLang = sharedPref.getString("lang", "cn");
		if (currentLang.equals("") || currentLang.equals("cn")) {
			listView1.setItemChecked(0, true);
		}
		if (currentLang.equals("hk")) {
			listView1.setItemChecked(1, true);
		}
		if (currentLang.equals("en")) {
			listView1.setItemChecked(2, true);
		}
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg){
				// Preferences are opened again on each tap rather than reusing the instance read
				// during view creation.
				SharedPreferences sharedPref = getActivity().getSharedPreferences(login.LANGUAGE, Context.MODE_PRIVATE);
				SharedPreferences.Editor ED = sharedPref.edit();
				MainActivity mainActivity = (MainActivity) (getActivity());
				switch (position) {
				case 0:
					listView1.setSelection(position);
					LocaleManagement.changeLocale("cn", act);

					// SELECT_SERVER 2 and 3 each join a base link with its "_sc" suffix; any other
					// value leaves DocDOMAIN as it was.
					if (GsonConstant.SELECT_SERVER == 2) {
						GsonConstant.DocDOMAIN = GsonConstant.DocDomainLink.Production + GsonConstant.DocDomainLink.Production_sc;
					} else if (GsonConstant.SELECT_SERVER == 3) {
						GsonConstant.DocDOMAIN = GsonConstant.DocDomainLink.ALIYUN + GsonConstant.DocDomainLink.ALIYUN_sc;
					}
					// reload sliding menu
					mainActivity.getResideMenu().reloadList();
					// These run after changeLocale, so the reloaded menu and action bar read their
					// strings after the locale switch.
					mainActivity.refreshActionBar();
					ED.putString("lang", "cn");
					// commit writes synchronously, so the code is already stored when this screen
					// is opened again and reads it to preselect a row.
					ED.commit();

					getActivity().getFragmentManager().popBackStack();

					break;
				case 1:
					listView1.setSelection(position);
					LocaleManagement.changeLocale("hk", act);
					
					// Same server choice as row 0, using the "_tc" suffixes instead.
					if (GsonConstant.SELECT_SERVER == 2) {
						GsonConstant.DocDOMAIN = GsonConstant.DocDomainLink.Production + GsonConstant.DocDomainLink.Production_tc;
					} else if (GsonConstant.SELECT_SERVER == 3) {
						GsonConstant.DocDOMAIN = GsonConstant.DocDomainLink.ALIYUN + GsonConstant.DocDomainLink.ALIYUN_tc;
					}
					
					// reload sliding menu
					mainActivity.getResideMenu().reloadList();
					mainActivity.refreshActionBar();
					ED.putString("lang", "hk");
					ED.commit();
					getActivity().getFragmentManager().popBackStack();

					break;
				default:

				}
			}

		});

		return v;
	}
	/**
	 * Returns true only when the host is MainActivity and reports a connection; otherwise it
	 * returns false without telling the user.
	 */
	private boolean networkCanAccess() {
		boolean connect = false;
		if (getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			if (act.hasInternetConnected()) {
				Log.d("internet", "internet connected");
				connect = true;
			}
		}
		return connect;
	}
	
	private void changeLanguageToServer() {
		if (networkCanAccess()) {
			// The request carries GsonConstant.Language, not the preference value saved by the
			// list, as its "lang" parameter.
			UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN + "updateUserProfile.do");
			up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

				@Override
				public void onResponse(String response) {
					Log.d("sing value response", response);
					
					// A null body is ignored, and the toast appears only when errorCode is 0 and
					// result is 1.
					if(response!=null){
						Gson gson = new Gson();
						UpdateResponse updateResponse = gson.fromJson(response, UpdateResponse.class);
						if (updateResponse.getErrorCode() == 0) {
							if (updateResponse.getResult() == 1) {
								// success	
								if(getActivity()!=null){
									// The response can arrive after the fragment has detached,
									// which is why getActivity is checked before the toast.
									Toast.makeText(getActivity(), R.string.updated , Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}

				// Upload errors give the user no feedback.
				@Override
				public void onErrorResponse(Exception error) {
				}
			});

			up.addParam("lang", GsonConstant.Language);
			Log.d("sing value", GsonConstant.Language + "");
			up.upload(getActivity());
		}
	}


}
