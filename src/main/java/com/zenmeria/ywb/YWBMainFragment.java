/*
 * Lists the names of the partner groups the signed-in user belongs to. onCreateView builds a list
 * with an empty-text fallback and then calls getUserGroupInfo. That method signs a one-user
 * request with a day-based MD5 code, sends it, and refills the adapter from the reply with the
 * group names that match. The loading indicator is shown before sending and hidden on a reply, on
 * an error, or when the request body cannot be built.
 */
package com.zenmeria.ywb;

import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelraro.libcore.Logger;
import com.ralbero.R;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.YWBGetUserGroupInfoAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The partner (YWB) section: lists the partner groups the signed-in user belongs to, as
 * getUserGroupInfo.do reports them with the same signed request the community page uses to decide
 * whether to show its YWB button.
 */
public class YWBMainFragment extends BaseFragment {
	private ArrayAdapter<String> groupAdapter;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ywb_main_fragment, container, false);
		TextView topic = (TextView) v.findViewById(R.id.app_topic);
		topic.setText(getString(R.string.ywb_title));
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		emptyText = (TextView) v.findViewById(R.id.ywb_empty);
		ListView groupList = (ListView) v.findViewById(R.id.ywb_group_list);
		groupAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		groupList.setAdapter(groupAdapter);
		// The empty view shows whenever the adapter holds no names: before the reply arrives,
		// after an error, and when no group matches.
		groupList.setEmptyView(emptyText);
		// Runs on every view creation, so coming back to this fragment fetches the list again
		// instead of restoring it.
		getUserGroupInfo();
		return v;
	}

	private void getUserGroupInfo() {
		List<YWB_GsonModel_UserInfo> userList = new ArrayList<YWB_GsonModel_UserInfo>();
		YWB_GsonModel_UserInfo user = new YWB_GsonModel_UserInfo();
		user.setUserId(ApplicationController.userID);
		userList.add(user);
		// the partner checks the request with the MD5 of "WALKING" and today's date
		String code = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The code depends on the device's local date and default time zone, and getBytes uses
			// the platform default charset.
			md.update(("WALKING" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xff and formatting with %02x gives two lowercase hex digits per
				// byte, so the 16-byte digest becomes a 32-character string.
				sb.append(String.format("%02x", b & 0xff));
			}
			code = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
		}
		Gson g = new Gson();
		YWB_GsonModel_GetUserGroupInfo request = new YWB_GsonModel_GetUserGroupInfo();
		request.setContent(userList);
		request.setCode(code);
		HashMap<String, String> params = new HashMap<String, String>();
		// The user list and code go out twice: as params here, and again inside the JSONObject
		// that is passed to getAPIData2.
		params.put("content", g.toJson(userList));
		params.put("code", code);

		YWBGetUserGroupInfoAPI data = new YWBGetUserGroupInfoAPI(getActivity());
		data.setParams(params);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				hideLoadingHUD();
				YWB_GsonModel_GroupInfo info = new Gson().fromJson(response, YWB_GsonModel_GroupInfo.class);
				// Clearing first makes each reply replace the list rather than append to it. A
				// null body, null content or a null groups list adds nothing.
				groupAdapter.clear();
				if (info != null && info.getContent() != null) {
					for (YWB_GsonModel_GroupInfo.Result result : info.getContent()) {
						if (result.getGroups() == null) {
							continue;
						}
						for (YWB_GsonModel_GroupInfo.group group : result.getGroups()) {
							String groupName = group.getGroupName();
							// only partner groups, as CommunityMainPage.checkYWBMember counts them
							if (groupName.indexOf("\u842c\u6b65\u8588") != -1 || groupName.indexOf("\u4e07\u6b65\u835f") != -1) {
								groupAdapter.add(groupName);
							}
						}
					}
				}
				groupAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingHUD();
				Logger.error(error);
			}
		});
		showLoadingHUD();
		try {
			data.getAPIData2(new JSONObject(g.toJson(request)));
		} catch (JSONException e) {
			// Hides the indicator shown just above when the request cannot be turned into JSON, so
			// it is not left on screen.
			hideLoadingHUD();
			Logger.error(e);
		}
	}
}
