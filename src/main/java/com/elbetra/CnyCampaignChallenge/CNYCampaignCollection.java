/*
 * Shows a board of three awards, each drawn as an unlocked image with a locked overlay on top.
 * When the view is built, it fetches the user's nian list from the server and keeps the highest
 * status seen for each nian id in fields. Once an award's status reaches 3, its overlay is hidden
 * and the award is marked unlocked. Tapping either image of an award while online hides this
 * fragment and adds a detail fragment on the back stack, passing the award id, the current
 * unlocked flag and userNianId. userNianId survives re-creation through the saved instance state.
 */
package com.elbetra.CnyCampaignChallenge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.zenmeria.Community.GsonModel.GetUserNianList;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetUserNianListAPI;
import com.zenmeria.tool.NetworkManager;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class CNYCampaignCollection extends BaseFragment implements
		OnClickListener {

	/**
	 * Root view inflated in onCreateView; findView and setOnClickListener look up views through
	 * it, so it must be set before they run.
	 */
	private View v;
	private SharedPreferences sharedPref;

	/**
	 * Lock overlays: the response handler shows an award's overlay for status 0 to 2 and makes it
	 * INVISIBLE for status 3. They also take taps, so a locked award still opens its detail.
	 */
	ImageView award_1_locked;
	ImageView award_2_locked;
	ImageView award_3_locked;

	ImageView award_1_unlocked;
	ImageView award_2_unlocked;
	ImageView award_3_unlocked;
	
	/**
	 * Set by each tap to 1, 2 or 3 just before it is passed to the detail fragment.
	 */
	int award_id;

	/**
	 * Made once per onCreateView and reused: shown when the request starts and hidden on either
	 * response path.
	 */
	private ProgressDialog loading;

	/** 1 when the award is unlocked, 0 otherwise */
	int nian1UnLocked = 0;
	int nian2UnLocked = 0;
	int nian3UnLocked = 0;
	
	/**
	 * Not filled from the server here; it comes from the constructor or the saved state and is
	 * only handed on to the detail fragment.
	 */
	String userNianId = "";
	
	/**
	 * Used when the system re-creates the fragment; userNianId then comes back from the saved
	 * state in onCreate.
	 */
	public CNYCampaignCollection(){
	}

	/**
	 * Normal entry point; the id given here is written out in onSaveInstanceState and read back in
	 * onCreate.
	 */
	public CNYCampaignCollection(String userNianId){
		this.userNianId=userNianId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the bundle is null and the value set by the constructor is kept.
		if (savedInstanceState != null) {
			userNianId = savedInstanceState.getString("userNianId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userNianId", userNianId);
	}
	
	/** Highest status seen for each nian; higher status values take priority */
	int nian1CurrentStatus = -1;
	/**
	 * Each of these starts at -1, so the first status from 0 to 3 for an id always replaces it.
	 * They are not reset before a fetch, so a later fetch on the same instance can never lower a
	 * status.
	 */
	int nian2CurrentStatus = -1;
	int nian3CurrentStatus = -1;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.cny_campaign_award, container, false);

		Context context = getActivity();
		sharedPref = context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY,
				Context.MODE_PRIVATE);

		// findView must run before setOnClickListener, which attaches the listener to the views
		// that findView looks up.
		findView();
		setOnClickListener();

		// The dialog is created visible and hidden at once, so getUserNianList only has to show it
		// and hide it around the request.
		loading = ProgressDialog.show(getActivity(), null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();

		// Runs on every onCreateView, so each re-created view fetches the list again.
		getUserNianList();
		
		if(getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity)getActivity();
		}

		// The host activity must be a MainActivity, since the cast is unconditional; the profile
		// in its side menu is reloaded each time this view is built.
		MainActivity act = (MainActivity) getActivity();
		act.getResideMenu().reloadProfile();

		// back button
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		// Back pops the latest entry on the activity's fragment manager back stack.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		return v;
	}

	public void findView() {
		award_1_unlocked = (ImageView) v.findViewById(R.id.award_1_unlocked);
		award_2_unlocked = (ImageView) v.findViewById(R.id.award_2_unlocked);
		award_3_unlocked = (ImageView) v.findViewById(R.id.award_3_unlocked);

		award_1_locked = (ImageView) v.findViewById(R.id.award_1_locked);
		award_2_locked = (ImageView) v.findViewById(R.id.award_2_locked);
		award_3_locked = (ImageView) v.findViewById(R.id.award_3_locked);

	}

	public void setOnClickListener() {
		// One listener serves all six images and branches on which view was tapped; the locked and
		// the unlocked image of the same award act the same way. With no internet connection a tap
		// does nothing. The unlocked flag is read at tap time, so a tap before the list response
		// arrives passes 0.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the collection detail for the tapped award
				if (v == award_1_unlocked) {
					award_id = 1;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						CGAConstant.setCountlyAndEvent(
								CGAConstant.getGCAName("CNY"), "button_press",
								CGAConstant
										.getGCAName("CNY_colleciton_board_Fat_Nian"),
								getActivity());

						// hide rather than replace keeps this fragment and its fetched state
						// alive; addToBackStack lets back remove the detail and show this board
						// again.
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.hide(CNYCampaignCollection.this)
								.add(R.id.main_fragment,
										new CNYCampaignCollectionDetail(
												award_id, nian1UnLocked, userNianId))
								.addToBackStack(null).commit();
					}
				} else if (v == award_2_unlocked) {
					award_id = 2;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						CGAConstant
								.setCountlyAndEvent(
										CGAConstant
												.getGCAName("CNY"),
										"button_press",
										CGAConstant
												.getGCAName("CNY__colleciton_board_Forced_Marriages_Nian"),
										getActivity());

						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.hide(CNYCampaignCollection.this)
								.add(R.id.main_fragment,
										new CNYCampaignCollectionDetail(
												award_id, nian2UnLocked, userNianId))
								.addToBackStack(null).commit();

					}
				} else if (v == award_3_unlocked) {
					award_id = 3;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						CGAConstant
								.setCountlyAndEvent(
										CGAConstant
												.getGCAName("CNY"),
										"button_press",
										CGAConstant
												.getGCAName("CNY_colleciton_board_Money_Nian"),
										getActivity());

						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.hide(CNYCampaignCollection.this)
								.add(R.id.main_fragment,
										new CNYCampaignCollectionDetail(
												award_id, nian3UnLocked, userNianId))
								.addToBackStack(null).commit();
					}
				} else if (v == award_1_locked) {
					// Same actions as the award_1_unlocked branch, including the analytics event
					// name.
					award_id = 1;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"), "button_press", 
								CGAConstant.getGCAName("CNY_colleciton_board_Fat_Nian"), getActivity());
					
						getActivity().getFragmentManager()
							.beginTransaction()
							.hide(CNYCampaignCollection.this)
							.add(R.id.main_fragment,
								new CNYCampaignCollectionDetail(award_id,
									nian1UnLocked,userNianId))
							.addToBackStack(null).commit();
					}
				} else if (v == award_2_locked) {
					award_id = 2;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						CGAConstant
								.setCountlyAndEvent(
										CGAConstant
												.getGCAName("CNY"),
										"button_press",
										CGAConstant
												.getGCAName("CNY__colleciton_board_Forced_Marriages_Nian"),
										getActivity());

						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.hide(CNYCampaignCollection.this)
								.add(R.id.main_fragment,
										new CNYCampaignCollectionDetail(
												award_id, nian2UnLocked, userNianId))
								.addToBackStack(null).commit();

					}
				} else if (v == award_3_locked) {
					award_id = 3;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						CGAConstant.setCountlyAndEvent(
								CGAConstant.getGCAName("CNY"), "button_press",
								CGAConstant
										.getGCAName("CNY_colleciton_board_Money_Nian"),
								getActivity());

						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.hide(CNYCampaignCollection.this)
								.add(R.id.main_fragment,
										new CNYCampaignCollectionDetail(
												award_id, nian3UnLocked, userNianId))
								.addToBackStack(null).commit();
					}
				}
			}
		};

		// Both layers of each award get the listener, so whichever image is on top receives the
		// tap.
		award_1_unlocked.setOnClickListener(listener);
		award_2_unlocked.setOnClickListener(listener);
		award_3_unlocked.setOnClickListener(listener);

		award_1_locked.setOnClickListener(listener);
		award_2_locked.setOnClickListener(listener);
		award_3_locked.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
	}

	// getting nian list function
	private void getUserNianList() {
		// Shows the dialog and sends the request; the response arrives later through the callbacks
		// set below.
		loading.show();
		GetUserNianListAPI data = new GetUserNianListAPI(getActivity());
		// Request parameters come from static globals for language, device, app version, user id
		// and session.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("lang", GsonConstant.Language);
		param.put("device", GsonConstant.Device + "");
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);

		data.setParams(param);

		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.i("NianDebug", "response getUserNianList in collection:"
						+ response);
				Gson gson = new Gson();

				// Parses the whole body into GetUserNianList; a non-null result means success,
				// otherwise the body's error message is shown in a toast.
				GetUserNianList result = gson.fromJson(response,
						GetUserNianList.class);

				if (result.getResult() != null) {

					// An empty list changes nothing, so every overlay keeps the state it already
					// has.
					if (result.getResult().getUserNain().size() > 0) {

						// check all nian list status
						for (int i = 0; i < result.getResult().getUserNain()
								.size(); i++) {
							int nianId = result.getResult().getUserNain().get(i)
									.getNianId();
							int status = result.getResult().getUserNain().get(i)
									.getStatus();

							// Ids other than 1, 2 and 3 are skipped. For each known id the status
							// is kept as a running maximum over 0 to 3, and any other status value
							// leaves it unchanged.
							if (nianId == 1) {
								if (status == 0 || status == 1 || status == 2) {
									// Example: statuses 3 then 1 for id 1 give 3 after the first
									// entry; then 3 <= 1 is false, so it stays 3 and the award
									// stays unlocked.
									if (nian1CurrentStatus <= status) {
										nian1CurrentStatus = status;
									}
								} else if (status == 3)
								{
									if (nian1CurrentStatus <= status) {
										nian1CurrentStatus = status;
									}
								}
								// The overlay and flag follow the running maximum, not this
								// entry's status; while the maximum is still -1 neither is
								// touched.
								if (nian1CurrentStatus == 0
										|| nian1CurrentStatus == 1
										|| nian1CurrentStatus == 2) {
									award_1_locked.setVisibility(View.VISIBLE);
									nian1UnLocked = 0;
								} else if (nian1CurrentStatus == 3) {
									award_1_locked
											.setVisibility(View.INVISIBLE);
									nian1UnLocked = 1;
								}
								Log.d("NianDebug", "nian1CurrentStatus : "
										+ nian1CurrentStatus);
							} else if (nianId == 2) {
								if (status == 0 || status == 1 || status == 2) {
									if (nian2CurrentStatus <= status) {
										nian2CurrentStatus = status;
									}
								} else if (status == 3) {
									if (nian2CurrentStatus <= status) {
										nian2CurrentStatus = status;
									}
								}
								if (nian2CurrentStatus == 0
										|| nian2CurrentStatus == 1
										|| nian2CurrentStatus == 2) {
									award_2_locked.setVisibility(View.VISIBLE);
									nian2UnLocked = 0;
								} else if (nian2CurrentStatus == 3) {
									award_2_locked
											.setVisibility(View.INVISIBLE);
									nian2UnLocked = 1;
								}
								Log.d("NianDebug", "nian2CurrentStatus : "
										+ nian2CurrentStatus);
							} else if (nianId == 3) {
								if (status == 0 || status == 1 || status == 2) {
									if (nian3CurrentStatus <= status) {
										nian3CurrentStatus = status;
									}
								} else if (status == 3) {
									if (nian3CurrentStatus <= status) {
										nian3CurrentStatus = status;
									}
								}
								if (nian3CurrentStatus == 0
										|| nian3CurrentStatus == 1
										|| nian3CurrentStatus == 2) {
									award_3_locked.setVisibility(View.VISIBLE);
									nian3UnLocked = 0;
								} else if (nian3CurrentStatus == 3) {
									award_3_locked
											.setVisibility(View.INVISIBLE);
									nian3UnLocked = 1;
								}
								Log.d("NianDebug", "nian3CurrentStatus : "
										+ nian3CurrentStatus);
							}

						}
					}
				} else {
					Toast.makeText(getActivity(), result.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}

				// Reached on both the success and the error-message paths.
				loading.hide();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only hides the dialog; overlays and unlocked flags keep their
				// earlier values.
				loading.hide();

			}
		});
		data.getAPIData();
	}

	/**
	 * Gets the id for the given image name
	 * 
	 * @param context
	 *            the context
	 * @param imageName
	 *            the name of the image
	 * @return the int
	 */
	public static int getImageId(Context context, String imageName) {
		// Looks up a resource named drawable/<imageName> in the app's own package; Android returns
		// 0 when no such drawable exists. For example, "icon" resolves the id of drawable/icon.
		return context.getResources().getIdentifier("drawable/" + imageName,
				null, context.getPackageName());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Starts Countly and Google Analytics tracking for the host activity and records the board
		// screen view; onStop ends both.
		Countly.sharedInstance().onStart();

		EasyTracker.getInstance(getActivity()).activityStart(getActivity());

		CGAConstant.setCountlyAndScreen(
				CGAConstant.getGCAName("CNY_Collection_Board_Home"),
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

		// Any exception from Countly's onStop is caught and dropped, so the stop goes on.
		try {
			Countly.sharedInstance().onStop();
		} catch (Exception e) {
		}

	}

}
