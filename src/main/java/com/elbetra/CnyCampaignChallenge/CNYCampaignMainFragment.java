/*
 * Shows a Chinese New Year challenge home screen where three animated monster characters sit in a
 * cover-flow carousel, and lets the user pick one to start a challenge. On creation it reads two
 * preference files, sizes the carousel items from the screen width, and asks the server for the
 * user's challenge status, which is stored in current_type. A self-reposting Runnable on the main
 * Handler swaps each monster's frame in the shared images array and refreshes the adapter. Tapping
 * a monster chooses between a confirm, fail or already-challenged dialog from current_type.
 * Confirming calls addUserNian, which saves the returned ids and switches to the challenge
 * fragment.
 */
package com.elbetra.CnyCampaignChallenge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.zenmeria.Community.GsonModel.AddUserNian;
import com.zenmeria.Community.GsonModel.GetUserNianList;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AddUserNianAPI;
import com.zenmeria.Network.GetUserNianListAPI;
import com.elbetra.tool.LogUtil;
import com.zenmeria.tool.NetworkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import ly.count.android.api.Countly;

/**
 * The fragment is also its own OnClickListener, but its onClick is empty; the buttons use the
 * anonymous listeners set up in onCreateView and setOnClickListener instead.
 */
public class CNYCampaignMainFragment extends BaseFragment implements OnClickListener{
	private static String tag = "CNYCampaignMainFragment";
	
	TextView cny_collection;

	
	MainActivity act;
	
	private View v;	
	ImageView back;
	
	ImageView iv_game_intro,proPic_main;
	
	TextView tv_speech;
	Handler handler;
	Runnable runnable;
	
	FancyCoverFlow fancyCoverFlow;
	ViewGroupExampleAdapter adapter;
	
	/**
	 * Server id of the monster last tapped in the carousel ("1", "2" or "3"), sent as nianId by
	 * addUserNian.
	 */
	String nian_id = "";
	/**
	 * Challenge type sent to the server; it starts as "0" and is reloaded from the "cny"
	 * preferences each time the fragment is shown again.
	 */
	String type = "";
	String inviteUserId = "";
	String challengerName="";
	
	/**
	 * When one of these flags is true, tapping that monster with current_type 0 opens the fail
	 * dialog instead of the confirm dialog; nothing shown here sets them.
	 */
	boolean popUpFailDialog_nian_1 = false;
	boolean popUpFailDialog_nian_2 = false;
	boolean popUpFailDialog_nian_3 = false;
	String nianName = "";
	/**
	 * Holds the current frame shown for each of the three carousel positions. The adapter keeps a
	 * reference to this same array, so the animation Runnable changes what the carousel draws just
	 * by writing into it.
	 */
	int[] images = {R.drawable.monster_10001,R.drawable.ladymonster_10001,R.drawable.moneymonster_10001};
	String checkTodayChallengeStatus = "";
	// challenge status type reported by the server
	int current_type = 0;
	int userNianId = 0;
	
	int[] nian_1_speech_array = {R.string.cny_main_nian_1_speech_1,R.string.cny_main_nian_1_speech_2,R.string.cny_main_nian_1_speech_3,R.string.cny_main_nian_1_speech_4,R.string.cny_main_nian_1_speech_5};
	int[] nian_2_speech_array = {R.string.cny_main_nian_2_speech_1,R.string.cny_main_nian_2_speech_2,R.string.cny_main_nian_2_speech_3,R.string.cny_main_nian_2_speech_4,R.string.cny_main_nian_2_speech_5};
	int[] nian_3_speech_array = {R.string.cny_main_nian_3_speech_1,R.string.cny_main_nian_3_speech_2,R.string.cny_main_nian_3_speech_3,R.string.cny_main_nian_3_speech_4,R.string.cny_main_nian_3_speech_5,R.string.cny_main_nian_3_speech_6};
	/**
	 * Points at the speech array of the monster selected last, chosen in onItemSelected.
	 */
	int[] current_speech_array;

	AnimationsContainer mAnimationsContainer1,mAnimationsContainer2,mAnimationsContainer3;
	
	private SharedPreferences sharedPref;
	/**
	 * Frames for the first monster's animation: 45 entries, stepped one per Runnable tick. The
	 * other two arrays have 15 entries each, so the three loops wrap at different times.
	 */
	private static final int[] NIAN_1_ANIM_1 = {
		R.drawable.monster_10001,R.drawable.monster_10003,R.drawable.monster_10005,R.drawable.monster_10007,R.drawable.monster_10009,
		R.drawable.monster_10011,R.drawable.monster_10013,R.drawable.monster_10015,R.drawable.monster_10017,R.drawable.monster_10019,
		R.drawable.monster_10021,R.drawable.monster_10023,R.drawable.monster_10025,R.drawable.monster_10027,R.drawable.monster_10029,
		R.drawable.monster_10031,R.drawable.monster_10033,R.drawable.monster_10035,R.drawable.monster_10037,R.drawable.monster_10039,
		R.drawable.monster_10041,R.drawable.monster_10043,R.drawable.monster_10045,R.drawable.monster_10047,R.drawable.monster_10049,
		R.drawable.monster_10051,R.drawable.monster_10053,R.drawable.monster_10055,R.drawable.monster_10057,R.drawable.monster_10059,
		R.drawable.monster_10061,R.drawable.monster_10063,R.drawable.monster_10065,R.drawable.monster_10067,R.drawable.monster_10069,
		R.drawable.monster_10071,R.drawable.monster_10073,R.drawable.monster_10075,R.drawable.monster_10077,R.drawable.monster_10079,
		R.drawable.monster_10081,R.drawable.monster_10083,R.drawable.monster_10085,R.drawable.monster_10087,R.drawable.monster_10089
    };
	private static final int[] NIAN_2_ANIM_1 = {
		R.drawable.ladymonster_10001,R.drawable.ladymonster_10003,R.drawable.ladymonster_10005,R.drawable.ladymonster_10007,R.drawable.ladymonster_10009,
		R.drawable.ladymonster_10011,R.drawable.ladymonster_10013,R.drawable.ladymonster_10015,R.drawable.ladymonster_10017,R.drawable.ladymonster_10019,
		R.drawable.ladymonster_10021,R.drawable.ladymonster_10023,R.drawable.ladymonster_10025,R.drawable.ladymonster_10027,R.drawable.ladymonster_10029
    };
	private static final int[] NIAN_3_ANIM_1 = {
		R.drawable.moneymonster_10001,R.drawable.moneymonster_10003,R.drawable.moneymonster_10005,R.drawable.moneymonster_10007,R.drawable.moneymonster_10009,
		R.drawable.moneymonster_10011,R.drawable.moneymonster_10013,R.drawable.moneymonster_10015,R.drawable.moneymonster_10017,R.drawable.moneymonster_10019,
		R.drawable.moneymonster_10021,R.drawable.moneymonster_10023,R.drawable.moneymonster_10025,R.drawable.moneymonster_10027,R.drawable.moneymonster_10029
    };
	
	int i=0;
	/**
	 * Per-monster frame indexes, advanced together by the animation Runnable and each reset on its
	 * own when it reaches its array length.
	 */
	int current_frame_1 = 0;
	int current_frame_2 = 0;
	int current_frame_3 = 0;
	
	/**
	 * Copies of the three frame array lengths. They are set only on the branch that builds the
	 * Runnable.
	 */
	int count_nian_1 = 0;
	int count_nian_2 = 0;
	int count_nian_3 = 0;
	
	private SharedPreferences shareCNY;
	SharedPreferences.Editor PE;
	
	int currentapiVersion;
	
	private ProgressDialog loading;
	/**
	 * Pixel size for each carousel item. The screen-size code in onCreateView replaces these
	 * defaults before the adapter builds any item.
	 */
	int width = 1080;
	int height = 1920;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(tag, "onCreateView");
		v = inflater.inflate(R.layout.cny_campaign_main, container, false);
		Context context = getActivity();
		// sharedPref holds the login-wide settings, such as userIcon and lang. The "cny" file,
		// with its editor PE, holds campaign state: type, inviteUserId, challengerName, userNianId
		// and lastNianId.
		sharedPref = context.getSharedPreferences
			      (LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		shareCNY = context.getSharedPreferences("cny", Context.MODE_PRIVATE);
		PE =  shareCNY.edit();
		handler = new Handler();
		findView();
		setOnClickListener();
		
		refreshActionBar();
		// Below API 13 the size comes from the older Display getters; from API 13 on it comes from
		// Display.getSize. Both paths give the screen size in pixels.
		currentapiVersion = Build.VERSION.SDK_INT;
		if(currentapiVersion < Build.VERSION_CODES.HONEYCOMB_MR2){
		   Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		   width = display.getWidth();  // deprecated
		   height = display.getHeight();  // deprecated
		   Log.d("Devon", "screen size 111: "+width+"   "+height);
		}
		else{
			Display display  = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();    
			display.getSize(size);    
			width = size.x;    
			height = size.y; 
			Log.d("Devon", "screen size 222: "+width+"   "+height);
		}
		// Only the screen width is used to pick one of two fixed item sizes. For example, a
		// 720-pixel-wide screen gives 600x650 items, while a 1080- or 1440-wide screen gives
		// 750x1000.
		if(width<1080){
			width = 600;
			height = 650;
			Log.d("Devon", "screen width <1080: "+width+"   "+height);
		} else {
			width = 750;
			height = 1000;
			Log.d("Devon", "screen width >=1080: "+width+"   "+height);
		}
		
		type = "0";
		inviteUserId="";
		
		//loading progress dialog
	  	loading = ProgressDialog.show(getActivity(), null, null);
	    loading.setContentView(R.layout.progress_dialog);
	    loading.setIndeterminate(true);
	    // The dialog is shown once to build it, then hidden at once. addUserNian and
	    // getUserNianList reuse it with show and hide, and onDestroyView dismisses it.
	    loading.hide();
	    
	    // Starts the status request that sets current_type. Until it answers, any tap is handled
	    // as type 0.
	    getUserNianList();
		
	    handler.post(runnable);
		
		if(getActivity() instanceof MainActivity){
			act = (MainActivity) getActivity();
		}
		
		// The back button, the collection link and the frame animation are set up only when a user
		// icon is stored. Without one, runnable keeps its initial value.
		if(!sharedPref.getString("userIcon", "").equals("")) {
			Log.d("proPicPath",sharedPref.getString("userIcon", "")+" "+ 100 +" "+100);
			
			//assign the same icon if edit profile
			MainActivity act =  (MainActivity)getActivity();
			// Reloads the profile shown in the side menu of the hosting MainActivity.
			act.getResideMenu().reloadProfile();
			
			ImageView back = (ImageView) v.findViewById(R.id.backBtn);
	        back.setOnClickListener(new OnClickListener(){

	          @Override
	          public void onClick(View v) {
	            if(getActivity() instanceof MainActivity){
          	        ((MainActivity)getActivity()).showSliderMenu(true);
            }
	          }
	          
	        });
	        
	        cny_collection = (TextView)v.findViewById(R.id.cny_collection);
	        cny_collection.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(NetworkManager.checkInternetConnected(getActivity())){
						CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Home_Collection_Board_Button"),getActivity());
						// Hides this fragment rather than replacing it and adds it to the back
						// stack, so going back shows it again and onHiddenChanged reloads the
						// invite state.
						getActivity().getFragmentManager().beginTransaction().hide(CNYCampaignMainFragment.this).add(R.id.main_fragment, new CNYCampaignCollection(String.valueOf(userNianId))).addToBackStack("FromMainToCollectionDetail").commit();
					}
				}
	        	
	        });
			
			count_nian_1 = NIAN_1_ANIM_1.length;
			count_nian_2 = NIAN_2_ANIM_1.length;
			count_nian_3 = NIAN_3_ANIM_1.length;
			// A single tick moves each monster one frame forward and redraws the carousel through
			// the shared images array.
			runnable=new Runnable() {
			    @Override
			    public void run(){
	
			        // When an index reaches its array length, that tick leaves the old frame in
			        // place and resets the index to 0. The increment below then makes it 1. For
			        // the 15-frame arrays this means index 15 becomes 0 and then 1, so the next
			        // drawn frame is entry 1.
			        if(current_frame_1<count_nian_1){
			        	images[0] = NIAN_1_ANIM_1[current_frame_1];		        	
			        }else{
			        	current_frame_1 = 0;
			        }
			        
			        if(current_frame_2<count_nian_2){
			        	images[1] = NIAN_2_ANIM_1[current_frame_2];		        	
			        }else{
			        	current_frame_2 = 0;
			        }
			        
			        if(current_frame_3<count_nian_3){
			        	images[2] = NIAN_3_ANIM_1[current_frame_3];		        	
			        }else{
			        	current_frame_3 = 0;
			        }

			        // The adapter reads images on each bind, so this redraw is what makes the new
			        // frames appear.
			        adapter.notifyDataSetChanged();
			        
			        current_frame_1++;     
			        current_frame_2++; 
			        current_frame_3++;     
			        // Posts itself again with no delay, so it runs on every pass of the main
			        // looper until removeCallbacks stops it (on a drag, or in onDestroyView or
			        // onDestroy).
			        handler.post(this);
			    }
			};
		}

		checkTodayChallengeStatus = shareCNY.getString("checkTodayChallengeStatus", "");
		
		return v;
	}
	
	public void findView(){
		
		iv_game_intro = (ImageView)v.findViewById(R.id.iv_game_intro); 

		
		cny_collection = (TextView)v.findViewById(R.id.cny_collection);
		cny_collection.setVisibility(View.VISIBLE);
		
		tv_speech = (TextView)v.findViewById(R.id.tv_speech);
		
		// The adapter is created here, before the Runnable that calls notifyDataSetChanged on it
		// exists.
		fancyCoverFlow = (FancyCoverFlow) v.findViewById(R.id.fancyCoverFlow);
        adapter = new ViewGroupExampleAdapter();
        fancyCoverFlow.setAdapter(adapter);
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setUnselectedSaturation(0.0f);
        fancyCoverFlow.setUnselectedScale(0.6f);
        // A negative spacing makes the neighbouring monsters overlap the centre one. With scale
        // 0.6, the side items are drawn at 60% size.
        fancyCoverFlow.setSpacing(-150);
        fancyCoverFlow.setMaxRotation(0); 
        fancyCoverFlow.setScaleDownGravity(0.4f);
        fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
        // Position 1, the second monster, starts in the centre.
        fancyCoverFlow.setSelection(1);
        // pause the animation while scrolling, resume it after release
        fancyCoverFlow.setOnTouchListener(new OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (v.getId()) {  
	            case R.id.fancyCoverFlow:  
	                switch (event.getAction()) {  
	                case MotionEvent.ACTION_DOWN:  
	                    break;  
	                // Moving a finger stops the frame loop, so the carousel does not rebuild items
	                // while it scrolls.
	                case MotionEvent.ACTION_MOVE:
	                	if(handler!=null)
	                	handler.removeCallbacks(runnable);
	                    break;  
	                // The removal first makes sure only one loop chain exists; the loop then
	                // restarts 500 ms after the finger lifts.
	                case MotionEvent.ACTION_UP:  
	                	handler.removeCallbacks(runnable);
	                	handler.postDelayed(runnable, 500);
	                	break;
	                }  
	            }  
	            // Returning false leaves the touch event unconsumed, so the carousel still gets it
	            // for scrolling and item clicks.
	            return false;  
			}
		
		});
        
        fancyCoverFlow.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
            	// nextInt(5) gives 0 to 4 for the five-line arrays of the first two monsters.
            	// nextInt(6) gives 0 to 5 for the third monster's six lines, so every index stays
            	// in range.
            	Random random = new Random();
            	int randomNum = random.nextInt(5);
            	int randomNum_2 = random.nextInt(6);
            	
		        switch (position) {
		            case 0:
		            	current_speech_array = nian_1_speech_array;
		            	tv_speech.setText(current_speech_array[randomNum]);
		            	break;
		            case 1:	
		            	current_speech_array = nian_2_speech_array;
            		    tv_speech.setText(current_speech_array[randomNum]);
		                break;
		            case 2:
		            	current_speech_array = nian_3_speech_array;
		            	tv_speech.setText(current_speech_array[randomNum_2]);
		                break;
	            }
            }
        		
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        
        fancyCoverFlow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        // Positions 0, 1 and 2 map to nian_id "1", "2" and "3" and to their matching names
		        // and popup images. The three cases differ only in those values and in the
		        // analytics event.
		        switch (position) {
		            case 0:
		                CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Fat_Nian"),getActivity());

		                nian_id = "1";
		                // Type 0 shows the confirm dialog, or the fail dialog if that monster's
		                // flag is set; type 1 does nothing.
		                if(current_type==0){
			                if(popUpFailDialog_nian_1==false){
			                	createSelectDialog(getResources().getString(R.string.cny_nian_1_name));
			                }else{
			                	createFailDialog(getImageId(getActivity(), "monster_popup1"));
			                }
		                } else if(current_type==1){
			                
		                } else if(current_type==2){
		                	// Type 2 skips the fail-flag check and always offers the confirm
		                	// dialog.
		                	createSelectDialog(getResources().getString(R.string.cny_nian_1_name));
		                } else if(current_type==3){
		                	// Type 3 only tells the user today's challenge is already done; it
		                	// does not call the server.
		                	createChallengSuccessDialog();
		                }

		            	break;
		            case 1:	
			            CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Forced_Marriages_Nian"),getActivity());

			            nian_id="2";
			            if(current_type==0){
				            if(popUpFailDialog_nian_2==false){
				            	createSelectDialog(getResources().getString(R.string.cny_nian_2_name));
				            }else{	
				            	createFailDialog(getImageId(getActivity(), "monster_popup2"));
				            }
			            } else if(current_type==1){
			                
			            } else if(current_type==2){
		                	createSelectDialog(getResources().getString(R.string.cny_nian_2_name));
		                } else if(current_type==3){
		                	createChallengSuccessDialog();
		                }
			        	break;
		            case 2:
			            CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Money_Nian"),getActivity());

			            nian_id="3";
			            if(current_type==0){
				            if(popUpFailDialog_nian_3==false){
				            	createSelectDialog(getResources().getString(R.string.cny_nian_3_name));
				            }else{	
				            	createFailDialog(getImageId(getActivity(), "monster_popup3"));
				            }
			            } else if(current_type==1){
			                
			            } else if(current_type==2){
		                	createSelectDialog(getResources().getString(R.string.cny_nian_3_name));
		                } else if(current_type==3){
		                	createChallengSuccessDialog();
		                }
	                    break;	
	   		    
	            }
            }
        });
        

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when a fragment added on top is popped and this one is shown again. The invite
		// values saved in "cny" at that point become the params for the next addUserNian.
		if(!hidden){
			adapter.notifyDataSetChanged();
			type = shareCNY.getString("type", "0");
	        inviteUserId = shareCNY.getString("inviteUserId", "");
	        challengerName = shareCNY.getString("challengerName", "");
		}
	}
	
	public void setOnClickListener(){
		OnClickListener listener = new OnClickListener(){

			@Override
			public void onClick(View v) {
					// This listener is attached only to the game-intro image. The intro opens only
					// when NetworkManager reports a connection; otherwise the tap does nothing.
					if(v == iv_game_intro){
					if(NetworkManager.checkInternetConnected(getActivity())){
						CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Tutorial"),getActivity());

						createGameIntroDialog();
					}
				}
			}
			
		};
		iv_game_intro.setOnClickListener(listener);

	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	/**
	 * Builds the confirm dialog, naming the chosen monster. Confirming starts addUserNian for the
	 * current nian_id; cancelling only logs an event and closes the dialog.
	 */
	public void createSelectDialog(String content){
		final Dialog dialog = new Dialog(getActivity());
	    dialog.setContentView(R.layout.cny_custom_dialog);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
	    TextView tv_select_nian_dialog_msg = (TextView)dialog.findViewById(R.id.tv_select_nian_dialog_msg);
	    
	    // The cny_dialog_msg resource is a format string whose placeholder gets the monster name.
	    String select_nian_dialog_msg = String.format(getResources().getString(R.string.cny_dialog_msg),content); 
	    tv_select_nian_dialog_msg.setText(select_nian_dialog_msg);
	    
	    // getIdentifier looks up the framework's dialog title divider. When that view is present
	    // it is made transparent so no line shows over the custom layout. The same lookup is
	    // repeated in each dialog below.
	    int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
	    if (divider != null)
	    	divider.setBackgroundColor(getResources().getColor(R.color.cny_transparent));
	   
	    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
	    // if button is clicked, start the challenge and close the custom dialog
	    dialogButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// With no connection, the tap is ignored and the dialog stays open, so the user
	        	// can try again.
	        	if(NetworkManager.checkInternetConnected(getActivity())){
					CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Challenge_Confirm"),getActivity());

		        	addUserNian();
		            dialog.dismiss();
				}	
	        }
	    });
	    
	    Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
	    // if button is clicked, close the custom dialog
	    dialogButtonCancel.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"),"button_press",CGAConstant.getGCAName("CNY_Challenge_Cancel"),getActivity());

	            dialog.dismiss();
	        }
	    });

	    dialog.show();
	}
	
	/**
	 * Shown for type 3. setCancelable(false) means back or an outside tap will not close it; only
	 * btn_ok does.
	 */
	public void createChallengSuccessDialog(){
		if(getActivity() != null){
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.cny_custom_success_dialog);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
			TextView text = (TextView) dialog.findViewById(R.id.complete_msg);
	        text.setText(getResources().getString(R.string.cny_challenge_today_challenged_dialog_msg));
	        
	        int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(divierId);
		    if (divider != null)
		    	divider.setBackgroundColor(getResources().getColor(R.color.cny_transparent));
			ImageView dialogButton = (ImageView) dialog.findViewById(R.id.btn_ok);

			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	dialog.dismiss();
			    }
			});
			dialog.show(); 
		}
	}
	
	/**
	 * pic is a drawable id from getImageId, such as monster_popup1. The OK button here also calls
	 * addUserNian, so this dialog offers a retry of the challenge for the same nian_id.
	 */
	public void createFailDialog(int pic){
	    final Dialog dialog = new Dialog(getActivity());
	    dialog.setContentView(R.layout.cny_custom_fail_dialog);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
	    TextView tv_fail_dialog_msg = (TextView)dialog.findViewById(R.id.tv_fail_dialog_msg);
	    tv_fail_dialog_msg.setText(getResources().getString(R.string.cny_fail_msg));
	    
	    ImageView image = (ImageView) dialog.findViewById(R.id.iv_niak);
	    image.setImageResource(pic);
	    
	    int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
	    if (divider != null)
	    	divider.setBackgroundColor(getResources().getColor(R.color.cny_transparent));
	   
	    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
	    // if button is clicked, start the challenge and close the custom dialog
	    dialogButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// As in the confirm dialog, the dialog closes only after the request has been sent
	        	// while a connection is present.
	        	if(NetworkManager.checkInternetConnected(getActivity())){
	        		addUserNian();
	        		dialog.dismiss();
				}
	        	
	            
	        }
	    });
	    Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
	    // if button is clicked, close the custom dialog
	    dialogButtonCancel.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	dialog.dismiss();
	            
	        }
	    });

	    dialog.show();
	}
	
	/**
	 * Shows the three-part tutorial text. Like the success dialog it cannot be cancelled, and only
	 * btn_ok closes it.
	 */
	public void createGameIntroDialog() {
		if(getActivity() != null){
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.cny_custom_intro_dialog);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
			TextView tv_msg_part_1 = (TextView) dialog.findViewById(R.id.tv_msg_part_1);
	        TextView tv_msg_part_2 = (TextView) dialog.findViewById(R.id.tv_msg_part_2);
	        TextView tv_msg_part_3 = (TextView) dialog.findViewById(R.id.tv_msg_part_3);
	        
	        tv_msg_part_1.setText(getResources().getString(R.string.cny_game_intro_content_part_1));
	        tv_msg_part_2.setText(getResources().getString(R.string.cny_game_intro_content_part_2));
	        tv_msg_part_3.setText(getResources().getString(R.string.cny_game_intro_content_part_3));
	        
	        int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(divierId);
		    if (divider != null)
		    	divider.setBackgroundColor(getResources().getColor(R.color.cny_transparent));
			ImageView btn_ok = (ImageView) dialog.findViewById(R.id.btn_ok);

			// if button is clicked, close the custom dialog
			btn_ok.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	dialog.dismiss();
			    }
			});
			dialog.show(); 
		}
	}
	
	/**
	 * Looks up a drawable by its resource name in the app's own package. Resources.getIdentifier
	 * returns 0 when no such name exists.
	 */
	public static int getImageId(Context context, String imageName) {
	       return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}
	
	/**
	 * Supplies the three carousel items from the images array, one ImageView per monster.
	 */
	private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter
	    {
	        /**
	         * This copies only the array reference, not the values, so frame writes through
	         * CNYCampaignMainFragment.images are seen here.
	         */
	        private int[] images = CNYCampaignMainFragment.this.images;

	        @Override
	        public int getCount ()
	        {
	            return images.length;
	        }

	        @Override
	        public Integer getItem (int i)
	        {
	            return images[i];
	        }

	        @Override
	        public long getItemId (int i)
	        {
	            return i;
	        }

	        /**
	         * A recycled view is reused as it is. A new one gets the fragment's width and height
	         * as its carousel layout size.
	         */
	        @Override
	        public View getCoverFlowItem (int i, View reuseableView, ViewGroup viewGroup)
	        {
	            CustomViewGroup customViewGroup = null;
	            
	            if (reuseableView != null)
	            {
	            	customViewGroup = (CustomViewGroup) reuseableView;
	            }
	            else
	            {
	            	customViewGroup = new CustomViewGroup(viewGroup.getContext());
	            	customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(width,height));
	            }

				customViewGroup.getImageView().setImageResource(getItem(i));
				// The ImageView's id is set to its position (0, 1 or 2), so the same ids are
				// reused when views are recycled.
				customViewGroup.getImageView().setId(i);
	            	
	            return customViewGroup;
	        }

	    }
		
	    /**
	     * A vertical LinearLayout holding one ImageView, used as the carousel item view.
	     */
	    private class CustomViewGroup extends LinearLayout {

	        private ImageView imageView;
	        
	        private CustomViewGroup(Context context)
	        {
	            super(context);
	            
	            this.setOrientation(LinearLayout.VERTICAL);

	            imageView = new ImageView(context);
	            // The image is sized to the same width and height as the item. With CENTER_INSIDE
	            // and adjustViewBounds, the frame is scaled down to fit without cropping.
	            LayoutParams layoutParams = new LayoutParams(width, height);
	            imageView.setLayoutParams(layoutParams);
	            imageView.setScaleType(ScaleType.CENTER_INSIDE);
	            imageView.setAdjustViewBounds(true);

	            this.addView(imageView);
	            
	        }

	        public ImageView getImageView() {

	          return imageView;

	        }
	        
	    }
	    
	    /**
	     * Fills the day_info label with today's date. If the "lang" preference is "en" it uses a
	     * locale date format; otherwise it builds a month-day-weekday string from string
	     * resources.
	     */
	    public void refreshActionBar(){
			//day info
			TextView dayTV=(TextView)v.findViewById(R.id.day_info);
			Calendar myCalendar = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so 1 is added. For example, a MONTH value of 1 is
			// shown as 2.
			int month = myCalendar.get(Calendar.MONTH) + 1 ;
			int day = myCalendar.get(Calendar.DAY_OF_MONTH);
			String week;
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each number is mapped to its
			// string resource. The result is used only in the non-English branch.
			week = String.valueOf(myCalendar.get(Calendar.DAY_OF_WEEK));
			
			if("1".equals(week)){
				week = getResources().getString(R.string.sun);
			}else if("2".equals(week)){
				week = getResources().getString(R.string.mon);
			}else if("3".equals(week)){
				week = getResources().getString(R.string.tue);
			}else if("4".equals(week)){
				week = getResources().getString(R.string.web);
			}else if("5".equals(week)){
				week = getResources().getString(R.string.thur);
			}else if("6".equals(week)){
				week = getResources().getString(R.string.fri);
			}else if("7".equals(week)){
				week = getResources().getString(R.string.sta);
			}
			
			// For English, the pattern gives the day number, the short month name, the four-digit
			// year and the short weekday name.
			if(sharedPref.getString("lang", "cn").equals("en")){
				SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy EEE");		
				dayTV.setText(sdFormat.format(myCalendar.getTime()));
			}else{
				dayTV.setText(month+ getResources().getString(R.string.actionbar_month) +day+
						getResources().getString(R.string.actionbar_day)+week);	
			}
	    }
	    
	    /**
	     * Sends the chosen monster plus any invite details to the server. A result with a
	     * userNianId saves it and opens CNYCampaignChallengeFragment.
	     */
	    private void addUserNian(){
	        loading.show();
	        AddUserNianAPI data=new AddUserNianAPI(getActivity());
	        HashMap<String, String> param = new HashMap<String, String>();
	        param.put("lang",GsonConstant.Language);
			param.put("device",GsonConstant.Device+"");
			param.put("deviceVerNum",GsonConstant.DeviceVerNum);
			param.put("userId",ApplicationController.userID);
			param.put("session",ApplicationController.userSession);
			// nianId, type and inviteUserId come from the fields as they are at call time: nian_id
			// is set by the last carousel tap, and type and inviteUserId are set by
			// onHiddenChanged.
			param.put("nianId",nian_id);
			param.put("type",type);
			param.put("inviteUserId",inviteUserId);
			data.setParams(param);
	        data.setApiDataResponeInterface(new APIDataResponeInterface(){
	 
	            @Override
	            public void onResponse(String response) {
	            	Log.i("Devon", "response addUserNain in main:" + response);
	            	
	                Gson gson = new Gson();
	                AddUserNian result = gson. fromJson(response, AddUserNian.class);
	            
	                // userNianId is kept both in the field, which the collection screen uses, and
	                // in "cny" together with lastNianId, before the fragment is switched.
	                if(result.getResult() != null){    	 
					userNianId = result.getResult().getUserNianId();
					PE.putInt("userNianId", userNianId);
					PE.putString("lastNianId", nian_id);
					PE.commit();
					Log.i("Devon", "userNianId in main : "+ userNianId);
					Log.i("Devon", "lastNianId in main : "+ nian_id);
					act.changeFragment(new CNYCampaignChallengeFragment(),"toCNYChallenge");
				}else{
					Toast.makeText(getActivity(), 	result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				// After any parsed response, success or error, the stored invite state goes back
				// to type "0" with an empty name and inviter. The fields keep their values until
				// onHiddenChanged reloads them. A network error skips this reset.
				PE.putString("type", "0");
		        PE.putString("challengerName", "");
		        PE.putString("inviteUserId", "");
		        PE.commit();
				loading.hide();
	            }
	            
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	loading.hide();
	            }
		    });
			 data.getAPIData();
	    	
	    }
	    /**
	     * Fetches the user's challenge status. A result sets current_type, which decides what a
	     * tap on a monster does; a missing result shows the server's error text.
	     */
	    private void getUserNianList(){
	        loading.show();
	        GetUserNianListAPI data=new GetUserNianListAPI(getActivity());
	        HashMap<String, String> param = new HashMap<String, String>();
	        param.put("lang",GsonConstant.Language);
			param.put("device",GsonConstant.Device+"");
			param.put("deviceVerNum",GsonConstant.DeviceVerNum);
			param.put("userId",ApplicationController.userID);
			param.put("session",ApplicationController.userSession);
			data.setParams(param);
	        data.setApiDataResponeInterface(new APIDataResponeInterface(){
	 
	            @Override
	            public void onResponse(String response) {
	            	Log.i("Devon", "response getUserNianList in main:" + response);
	            	
	                Gson gson = new Gson();
	                GetUserNianList result = gson. fromJson(response, GetUserNianList.class);
	            
	                if(result.getResult() != null){    	 
					current_type = result.getResult().getType();
				}else{
					Toast.makeText(getActivity(), 	result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				loading.hide();
	            }
	            
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	loading.hide();
	            }
		    });
			 data.getAPIData();
	    	
	    	
	    }
	
	/**
	 * Removes the pending frame loop so the Handler stops reposting it once the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity() != null){
		   handler.removeCallbacks(runnable);
		}
		System.gc();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(getActivity() != null){
		   handler.removeCallbacks(runnable);
		}
		// The loading dialog is dismissed here because it belongs to the activity window and would
		// outlive this view.
		loading.dismiss();
		System.gc();
	}
	
	/**
	 * The callbacks are removed before posting so that resuming never starts a second, parallel
	 * frame loop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null){
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		}
		
	}
	
	/**
	 * Starts the Countly and EasyTracker sessions and records the selection screen view. onStop
	 * closes the same sessions.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity()); 
		CGAConstant.setCountlyAndScreen(CGAConstant.getGCAName("CNY_Selection"),getActivity());
	}
		
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); 
		// Any exception thrown by Countly's onStop is caught and ignored, so stopping the fragment
		// goes ahead.
		try {
			Countly.sharedInstance().onStop();
		} catch (Exception e) {
		}
	}
	
}
