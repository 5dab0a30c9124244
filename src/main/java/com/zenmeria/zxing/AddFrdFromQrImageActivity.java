/*
 * Shows a friend found through a QR code and sends that user a friend invite. The friend's name,
 * icon URL and id arrive through the three-argument constructor, are written out in
 * onSaveInstanceState and read back in onCreate, and onCreateView then shows the name and loads
 * the icon. Tapping add asks the hosting activity whether the network is up. When offline it
 * offers Wi-Fi settings or leaving the screen. When online it calls sendInvite, which shows the
 * shared progress dialog, posts the request, and on success swaps the add button for the invited
 * label and pops back past the QR entry.
 */
package com.zenmeria.zxing;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.SendActivitation;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.InviteFriendAPI;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.pelraro.libcore.Logger;

import java.util.HashMap;

public class AddFrdFromQrImageActivity extends BaseFragment implements View.OnClickListener {

	/**
	 * These start as empty strings, so the view shows blank text when the no-argument constructor
	 * is used and nothing is restored.
	 */
	String frdUserName = "";
	String frdUserIcon = "";
	String frdUserId = "";
	TextView tv_frd_name;
	TextView btn_add_frd,btn_invited;
	ImageView proPic;
	private View rootView;
	protected DownloadImageController mDownloadImageController;
	private ProgressDialog loading;

	/**
	 * Used when the system re-creates the fragment; the friend's name, icon and id then come back
	 * from the saved state in onCreate.
	 */
	public AddFrdFromQrImageActivity() {
	}

	public AddFrdFromQrImageActivity(String frdUserName, String frdUserIcon, String frdUserId) {
		this.frdUserName = frdUserName;
		this.frdUserIcon = frdUserIcon;
		this.frdUserId = frdUserId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the saved values replace the fields, which are empty after the system
		// calls the no-argument constructor.
		if (savedInstanceState != null) {
			frdUserName = savedInstanceState.getString("frdUserName");
			frdUserIcon = savedInstanceState.getString("frdUserIcon");
			frdUserId = savedInstanceState.getString("frdUserId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or the friend's details are lost on
		// re-creation.
		outState.putString("frdUserName", frdUserName);
		outState.putString("frdUserIcon", frdUserIcon);
		outState.putString("frdUserId", frdUserId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.add_frd_from_qr_image, container, false);
		
		findView();

		mDownloadImageController = new DownloadImageController();
		mDownloadImageController.Init();
		
		// One dialog is created here and hidden at once. sendInvite and its callbacks only show
		// and hide this same instance, and onDestroy disposes of it. It is not cancelable, so the
		// user cannot dismiss it while a request is running.
		loading = ProgressDialog.show(getActivity(), null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.setCancelable(false);
		loading.hide();
		
		reloadProfile();
		
		TextView btn_close = (TextView) rootView.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close pops one back-stack entry, leaving this screen without sending anything.
				getActivity().getFragmentManager().popBackStack();
			}
		});
		btn_add_frd = (TextView) rootView.findViewById(R.id.btn_add_frd);
		
		btn_add_frd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Connectivity comes from the host activity, so under any host other than the two
				// known MainActivity types this offline branch is always taken.
				if (hasInternetConnected()==false) {
					Logger.log("no internet connection");
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());

					MyAlertDialog.setTitle(getActivity().getResources().getString(R.string.noNetwork));

					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system Wi-Fi picker through its action string.
							startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
						}
					};

					DialogInterface.OnClickListener OkClickCancel = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The activity may already be gone when the dialog button is tapped,
							// so it is checked before popping.
							if(getActivity() != null){
								getActivity().getFragmentManager().popBackStack();
							}
						}
					};

					MyAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.wifiSetting),
							OkClick);

					MyAlertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
							OkClickCancel);
					MyAlertDialog.show();

				}else {

					sendInvite(frdUserId);
				}

			}
		});
		
		// Filled last, from the fields set by the constructor or restored in onCreate.
		tv_frd_name.setText(frdUserName);
		mDownloadImageController.LoadImage(frdUserIcon, proPic);
		
		return rootView;
		
	}
	@Override
	public boolean hasInternetConnected(){
		 if (getActivity() instanceof MainActivity){
				return ((MainActivity) getActivity()).hasInternetConnected();
	    	}

	    	if (getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity){
	    		return ((com.zenmeria.IDT_Wristband.MainActivity) getActivity()).hasInternetConnected();
	    	}
	    	return false;

	 }
	/**
	 * Must run after rootView is inflated. btn_add_frd is looked up separately in onCreateView.
	 */
	public void findView() {
		this.proPic = (ImageView) rootView.findViewById(R.id.profilePageProPic);
		this.tv_frd_name = (TextView) rootView.findViewById(R.id.tv_frd_name);
		this.btn_invited = (TextView) rootView.findViewById(R.id.btn_invited);
	}

	/**
	 * Needed for View.OnClickListener. The buttons use their own anonymous listeners, so this does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	 public void sendInvite(String userID) {
	    	
	    	// Shown before the request. Both the success and error callbacks hide it again.
	    	loading.show();
	    	
	    	InviteFriendAPI feedData = new InviteFriendAPI(getActivity());
	    	
	    	// The request carries the app language from preferences, the device constants, and the
	    	// target friend id.
	    	HashMap<String, String> params = new HashMap<String, String>();
			params.put("lang",  PrefsHandler.instance().getAppLanguage());
			params.put("device", "" + GsonConstant.Device);
			params.put("deviceVerNum", GsonConstant.DeviceVerNum);
			params.put("friendId", userID);
			feedData.setParams(params);
			Logger.log("Yick sendInvite: "+params);
			
			feedData.setApiDataResponeInterface(new APIDataResponeInterface() {

				@Override
				public void onResponse(String response) {
					Logger.log("qr add friend response:" + response);
					Gson gson = new Gson();
					// The reply is parsed as SendActivitation.Output. A result of 1 means the
					// invite was sent; any other value shows the server's error message as a
					// toast.
					SendActivitation.Output output = gson.fromJson(response, SendActivitation.Output.class);
					if (output.getResult()==1) {
						 
						Toast.makeText(getActivity().getApplicationContext(), R.string.qr_scanner_request_sent, Toast.LENGTH_SHORT).show();
			        	btn_add_frd.setVisibility(View.GONE);
			        	btn_invited.setVisibility(View.VISIBLE);
			        	loading.hide();
						
						// Pops every entry down to and including the one named backFromQR, leaving
						// the scanner too. This only happens when the back stack is not empty.
						if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
							getActivity().getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);			        	
						}
					} else {
						Toast.makeText(getActivity(), output.getErrorMessage(), Toast.LENGTH_SHORT).show();
			        	
					}
					// Runs on both branches, so the failure branch also ends with the dialog
					// hidden.
					loading.hide();
					
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					 // A network error only hides the dialog and shows no message.
					 loading.hide();

				}
				
			});
			feedData.getAPIData();				
			
		}
	    
	 @Override
	 public void onDestroy() {
	     super.onDestroy();
	     // loading is only set in onCreateView, so it is null if the view was never created.
	     if (loading != null) {
	            loading.cancel();
	            loading.dismiss();
	     }
	 }

	}
