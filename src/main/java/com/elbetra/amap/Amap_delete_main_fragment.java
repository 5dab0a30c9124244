/*
 * Shows the local database's route records grouped under header strings in an expandable list,
 * with every group expanded, and deletes the records the user checks. The delete button opens a
 * confirmation dialog. Confirming reads the adapter's check state, joins the checked record ids
 * into a comma-separated string and sends it to the server through the delete API. A zero error
 * code removes those rows locally; a nonzero code or a network error passes each id to
 * dao.deleteFlag instead. Every response path ends by finishing the activity.
 */
package com.elbetra.amap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.miun.app.ApplicationController;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AmapDeleteRouteTrackingAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Amap_delete_main_fragment extends Activity {

	private SqliteDAO dao;
	private FloatingGroupExpandableListView mList;
	private WrapperExpandableListAdapter mWrapperAdapter = null;
	private SampleAdapter mAdapter = null;
	private List<String> header;
	HashMap<String, List<MapStep>> Summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new SqliteDAO(this);
		// The DAO is opened here because getHeader and getHashMapDateSet query it further down in
		// onCreate.
		dao.open();

		setContentView(R.layout.amap_delete_main_fragment);
		mList = (FloatingGroupExpandableListView) findViewById(R.id.lv_exp);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		// back function
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView btn_delete = (ImageView) findViewById(R.id.btn_delete);
		// Delete function
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						Amap_delete_main_fragment.this);
				MyAlertDialog.setMessage(R.string.amap_confirm_delete);
				MyAlertDialog.setPositiveButton(R.string.amap_delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteRecord();

							}
						});
				MyAlertDialog.setNegativeButton(R.string.amap_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				// Because the dialog is not cancelable, it closes only through one of its two
				// buttons, and the negative button does nothing beyond closing it.
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}
		});

		// The order of header fixes the group positions, and deleteRecord maps adapter group index
		// i back to header.get(i) to find that group's list in Summary.
		header = getHeader();
		Summary = getHashMapDateSet(header);
		mList.setGroupIndicator(null);
		if (mAdapter == null) {
			mAdapter = new SampleAdapter(Amap_delete_main_fragment.this,
					Summary, header, 1);
			mWrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
			mList.setAdapter(mWrapperAdapter);
			// Every group is expanded so all records show at once, and the empty label is made
			// visible only when there are no groups.
			for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
				mList.expandGroup(i);
			}
			if (mWrapperAdapter.getGroupCount() == 0) {
				((TextView) findViewById(R.id.tv_empty))
						.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private List<String> getHeader() {
		List<String> header = new ArrayList<String>();
		return dao.findDistinct();
	}

	/**
	 * Builds one map entry per header string, holding the records dao.getDateSummary returns for
	 * it; a duplicate header string would overwrite the earlier entry.
	 */
	private HashMap<String, List<MapStep>> getHashMapDateSet(List<String> header) {
		HashMap<String, List<MapStep>> report = new HashMap<String, List<MapStep>>();
		for (String date : header) {
			List<MapStep> records = dao.getDateSummary(date);
			report.put(date, records);
		}
		return report;
	}

	// delete the record from database or uncheck flag for delete
	private void deleteRecord() {
		// Get check group state
		HashMap<Integer, boolean[]> checkState = mAdapter.getCheckStat();

		String routeId = "";
		List<Integer> route = new ArrayList<Integer>();

		// check[j] must line up with Summary.get(header.get(i)).get(j), so the adapter's check
		// arrays must follow the same group and child order. Example: if group 0 has checks
		// {true,false,true} with ids 5 and 9 at positions 0 and 2, and group 1 has {true} with id
		// 12, then routeId becomes "5,9,12" and route holds 5, 9 and 12.
		for (int i = 0; i < header.size(); i++) {
			int count = 0;
			boolean[] check = checkState.get(i);
			if (check == null) {
				Log.e("delete list:", "Is null");
			}
			for (int j = 0; j < check.length; j++) {
				if (check[j]) {
					count++;
					long path = Summary.get(header.get(i)).get(j).getId();
					if (routeId.equals("")) {
						routeId = String.valueOf(path);
						Log.e("same", j + "  " + path + " here" + routeId);
					} else {
						routeId = routeId + "," + String.valueOf(path);
						Log.e("Insame", j + "  " + path + " here" + routeId);
					}
					// route keeps the same ids as ints for the DAO calls made in the response
					// callbacks.
					route.add((int) path);

				}
				

			}

			Log.e("check state", "Group: " + header.get(i) + " count:" + count);
		}
		// No request is sent when nothing is checked, because routeId is still empty.
		if(!routeId.equals("")){
			deleteRouteTracking(routeId, route);
		}
		

		Log.e("check state", "Delete path Id" + routeId);

	}

	/**
	 * The comma-separated ids go out as the "buId" parameter, alongside language, device and
	 * session values from GsonConstant and ApplicationController. route is final so the callbacks
	 * below can use it.
	 */
	public void deleteRouteTracking(String routeId, final List<Integer> route) {

		AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", String.valueOf(GsonConstant.Device));
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		params.put("buId", routeId);

		data.setParams(params);

		Log.e("UserId", "delete route tracking request");
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.e("server get Route Tracking response", response.toString());

				Gson g = new Gson();

				// The response body is parsed into Amap_GsonMode_DeleteRouteTracking, and error
				// code 0 is the only case treated as success.
				Amap_GsonMode_DeleteRouteTracking j = g.fromJson(
						response.toString(),
						Amap_GsonMode_DeleteRouteTracking.class);
				Log.d("response parse error", j.getErrorCode() + "  " );
				//parse the response of deleting function
				if (j.getErrorCode() == 0) {
					
					for (int pathId : route) {
						dao.deleteRecord(pathId);
					}
					// After the rows are deleted, headers and records are reloaded and a new
					// wrapper adapter is bound with each group expanded, before the activity
					// finishes.
					List<String> header = getHeader();
					HashMap<String, List<MapStep>> Summary = getHashMapDateSet(header);

					mAdapter.setRecord(Summary, header);
					mAdapter.notifyDataSetChanged();
					mWrapperAdapter = new WrapperExpandableListAdapter(
							mAdapter);
					mList.setAdapter(mWrapperAdapter);
					mList.invalidateViews();
					for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
						mList.expandGroup(i);
					}
					finish();

				} else {
					// On a nonzero error code the rows stay in the database, and each id is passed
					// to dao.deleteFlag instead.
					for (int pathId : route) {
						dao.deleteFlag(pathId);
					}
					finish();
					Log.e("error code", j.getErrorCode() + "");
					Log.e("error msg", j.getErrorMessage());
				}
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR", "" + error);
				
				// A network or Volley error takes the same path as a server error code: each id is
				// passed to deleteFlag and the activity finishes.
				for (int pathId : route) {
					Log.e("here", "set delete flag");
					dao.deleteFlag(pathId);
				}
				finish();
			}

		});
		// The request starts only here, after the parameters and the callback have both been set.
		data.getAPIData();
	}

	

}
