/*
 * Shows one of three campaign screens (landing, lose or clear), chosen by the type passed in, and
 * loops a frame animation of the chosen monster on it. onCreateView reads the user's stored id
 * from the "cny" preferences, inflates the matching layout, then runs that screen's findView and
 * setOnClickListener pair, which pick the animation frames and wire the buttons. The buttons lead
 * to the challenge fragment, the collection board or a share page, and sharing first passes
 * through a network check and a social-login check. The animation containers are started, paused
 * and torn down from the fragment lifecycle callbacks and from onHiddenChanged.
 */
package com.elbetra.CnyCampaignChallenge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.manager.SocialManager.SocialLoginFailureType;
import com.zenmeria.manager.SocialManager.SocialManagerLoginListener;
import com.zenmeria.share.ShareContentPage;
import com.zenmeria.share.ShareContentPage.ShareType;
import com.zenmeria.tool.NetworkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ly.count.android.api.Countly;

public class CNYCampaignLandingFragment extends BaseFragment implements OnClickListener{
	
	/**
	 * Root view inflated in onCreateView; every findViewById in this class goes through it, so it
	 * must be set before any findView method or refreshActionBar runs.
	 */
	private View v; 
	/*********************************************** 
	 * Declare variables 
	 *********************************************/  
    //user's current Nian Id (1: Fat Nian/ 2: FMs Nian / 3: Money Nian)
	String userNianId = ""; 
	/**
	 * Numeric form read from the "cny" preferences; it is 0 when nothing is stored, which makes
	 * userNianId "0".
	 */
	int int_userNianId = 0;
	//this fragment's type (0: landing page / 2: lose page / 3: clear page)
	int type = 0;
	//current challenge Nian's Id (1: Fat Nian / 2: FMs Nian / 3: Money Nian)
	String nianId = ""; int int_nianId = 0;
	/**
	 * Text shown in the last-challenge dialog on the lose screen; it is only used when type is 2.
	 */
	String lastDate = "";
	/**
	 * Preferences file "cny", where the user's id is read under the key "userNianId".
	 */
	private SharedPreferences shareCNY;
	Editor PE;
	/**
	 * Login preferences, read by refreshActionBar for the "lang" setting; it is assigned in
	 * onCreateView before refreshActionBar is called.
	 */
	private SharedPreferences sharedPref;
	/**
	 * Set only when the host activity is a MainActivity; the challenge buttons call changeFragment
	 * on it.
	 */
	MainActivity act;
	/**
	 * Drawable resource id of the share image, resolved by name on each share click and passed
	 * both in the bundle and to ShareContentPage.
	 */
	int share_img = 0;
	
	/*********************************************** 
	 * Declare CNY campaign landing page
	 *********************************************/
	private static final int ANIMATION_INTERVAL = 100;
	/**
	 * Frames for the landing screen: 15 drawables, each added with ANIMATION_INTERVAL by
	 * playAnimation(2) and looped.
	 */
	private static final int[] LANDING_ANIM = 
		{R.drawable.landing_monster_0001, R.drawable.landing_monster_0003, R.drawable.landing_monster_0005, 
		 R.drawable.landing_monster_0007, R.drawable.landing_monster_0009, R.drawable.landing_monster_0011, 
		 R.drawable.landing_monster_0013, R.drawable.landing_monster_0015, R.drawable.landing_monster_0017, 
		 R.drawable.landing_monster_0019, R.drawable.landing_monster_0021,	R.drawable.landing_monster_0023, 
		 R.drawable.landing_monster_0025, R.drawable.landing_monster_0027, R.drawable.landing_monster_0029 }; 
	
	/**
	 * Container 1 plays the lose or clear animation (playAnimation(1)) and container 2 the landing
	 * one (playAnimation(2)); at most one is created per screen, so the stop and start helpers
	 * null-check both.
	 */
	AnimationsContainer mAnimationsContainer1, mAnimationsContainer2;
	/**
	 * Inputs for playAnimation(1): the findView method for the lose or clear screen sets both of
	 * these before calling it.
	 */
	int[] animation_array;
	ImageView animation_view;
	
	/**
	 * Only the buttons of the inflated layout get found; the rest stay null for the life of the
	 * fragment.
	 */
	Button btn_challenge, btn_re_challenge_fail, btn_share_fail, btn_share_success; TextView cny_collection;
	ImageView iv_nian, iv_nian_fail, iv_nian_success;  TextView tv_fail_msg, tv_success_msg;
	/*********************************************** 
	 * Declare CNY campaign lose page
	 *********************************************/
	private static final int[] NIAN_1_ANIM_FAIL = 
		{R.drawable.monster_40001, R.drawable.monster_40003, R.drawable.monster_40005, 
		 R.drawable.monster_40007, R.drawable.monster_40009,	R.drawable.monster_40011, 
		 R.drawable.monster_40013, R.drawable.monster_40015, R.drawable.monster_40017, 
		 R.drawable.monster_40019, R.drawable.monster_40021,	R.drawable.monster_40023, 
		 R.drawable.monster_40025, R.drawable.monster_40027, R.drawable.monster_40029, 
		 R.drawable.monster_40031, R.drawable.monster_40033,	R.drawable.monster_40035, 
		 R.drawable.monster_40037, R.drawable.monster_40039, R.drawable.monster_40041, 
		 R.drawable.monster_40043, R.drawable.monster_40045,	R.drawable.monster_40047, 
		 R.drawable.monster_40049, R.drawable.monster_40051, R.drawable.monster_40053, 
		 R.drawable.monster_40055, R.drawable.monster_40057,	R.drawable.monster_40059
	}; 
	/**
	 * Lose-screen frames for id 2; like the other lose arrays it holds 30 drawables.
	 */
	private static final int[] NIAN_2_ANIM_FAIL = 
		{R.drawable.ladymonster_40001, R.drawable.ladymonster_40003, R.drawable.ladymonster_40005, 
		 R.drawable.ladymonster_40007, R.drawable.ladymonster_40009,	R.drawable.ladymonster_40011, 
		 R.drawable.ladymonster_40013, R.drawable.ladymonster_40015, R.drawable.ladymonster_40017, 
		 R.drawable.ladymonster_40019, R.drawable.ladymonster_40021,	R.drawable.ladymonster_40023, 
		 R.drawable.ladymonster_40025, R.drawable.ladymonster_40027, R.drawable.ladymonster_40029, 
		 R.drawable.ladymonster_40031, R.drawable.ladymonster_40033,	R.drawable.ladymonster_40035, 
		 R.drawable.ladymonster_40037, R.drawable.ladymonster_40039, R.drawable.ladymonster_40041, 
		 R.drawable.ladymonster_40043, R.drawable.ladymonster_40045,	R.drawable.ladymonster_40047, 
		 R.drawable.ladymonster_40049, R.drawable.ladymonster_40051, R.drawable.ladymonster_40053, 
		 R.drawable.ladymonster_40055, R.drawable.ladymonster_40057,	R.drawable.ladymonster_40059
	};
	private static final int[] NIAN_3_ANIM_FAIL = 
		{R.drawable.moneymonster_40001, R.drawable.moneymonster_40003, R.drawable.moneymonster_40005, 
		 R.drawable.moneymonster_40007, R.drawable.moneymonster_40009,	R.drawable.moneymonster_40011, 
		 R.drawable.moneymonster_40013, R.drawable.moneymonster_40015, R.drawable.moneymonster_40017, 
		 R.drawable.moneymonster_40019, R.drawable.moneymonster_40021,	R.drawable.moneymonster_40023, 
		 R.drawable.moneymonster_40025, R.drawable.moneymonster_40027, R.drawable.moneymonster_40029, 
		 R.drawable.moneymonster_40031, R.drawable.moneymonster_40033,	R.drawable.moneymonster_40035, 
		 R.drawable.moneymonster_40037, R.drawable.moneymonster_40039, R.drawable.moneymonster_40041, 
		 R.drawable.moneymonster_40043, R.drawable.moneymonster_40045,	R.drawable.moneymonster_40047, 
		 R.drawable.moneymonster_40049, R.drawable.moneymonster_40051, R.drawable.moneymonster_40053, 
		 R.drawable.moneymonster_40055, R.drawable.moneymonster_40057,	R.drawable.moneymonster_40059
	};
	
	/*********************************************** 
	 * Declare CNY campaign clear page
	 *********************************************/
	private static final int[] NIAN_1_ANIM_SUCCESS = 
		{R.drawable.monster_30001, R.drawable.monster_30003, R.drawable.monster_30005, 
		 R.drawable.monster_30007, R.drawable.monster_30009,	R.drawable.monster_30011, 
		 R.drawable.monster_30013, R.drawable.monster_30015, R.drawable.monster_30017, 
		 R.drawable.monster_30019, R.drawable.monster_30021,	R.drawable.monster_30023, 
		 R.drawable.monster_30025, R.drawable.monster_30027, R.drawable.monster_30029, 
		 R.drawable.monster_30031, R.drawable.monster_30033,	R.drawable.monster_30035, 
		 R.drawable.monster_30037, R.drawable.monster_30039, R.drawable.monster_30041, 
		 R.drawable.monster_30043, R.drawable.monster_30045
	};
	/**
	 * Clear-screen frames for id 2; like the other clear arrays it holds 23 drawables.
	 */
	private static final int[] NIAN_2_ANIM_SUCCESS = 
		{R.drawable.ladymonster_30001, R.drawable.ladymonster_30003, R.drawable.ladymonster_30005, 
		 R.drawable.ladymonster_30007, R.drawable.ladymonster_30009,	R.drawable.ladymonster_30011, 
		 R.drawable.ladymonster_30013, R.drawable.ladymonster_30015, R.drawable.ladymonster_30017, 
		 R.drawable.ladymonster_30019, R.drawable.ladymonster_30021,	R.drawable.ladymonster_30023, 
		 R.drawable.ladymonster_30025, R.drawable.ladymonster_30027, R.drawable.ladymonster_30029, 
		 R.drawable.ladymonster_30031, R.drawable.ladymonster_30033,	R.drawable.ladymonster_30035, 
		 R.drawable.ladymonster_30037, R.drawable.ladymonster_30039, R.drawable.ladymonster_30041, 
		 R.drawable.ladymonster_30043, R.drawable.ladymonster_30045
	};
	private static final int[] NIAN_3_ANIM_SUCCESS = 
		{R.drawable.moneymonster_30001, R.drawable.moneymonster_30003, R.drawable.moneymonster_30005, 
		 R.drawable.moneymonster_30007, R.drawable.moneymonster_30009,	R.drawable.moneymonster_30011, 
		 R.drawable.moneymonster_30013, R.drawable.moneymonster_30015, R.drawable.moneymonster_30017, 
		 R.drawable.moneymonster_30019, R.drawable.moneymonster_30021,	R.drawable.moneymonster_30023, 
		 R.drawable.moneymonster_30025, R.drawable.moneymonster_30027, R.drawable.moneymonster_30029, 
		 R.drawable.moneymonster_30031, R.drawable.moneymonster_30033,	R.drawable.moneymonster_30035, 
		 R.drawable.moneymonster_30037, R.drawable.moneymonster_30039, R.drawable.moneymonster_30041, 
		 R.drawable.moneymonster_30043, R.drawable.moneymonster_30045
	};
	
	/**
	 * type selects the layout in onCreateView, nianId picks the monster on the lose and clear
	 * screens, and lastDate fills the lose-screen dialog.
	 */
	public CNYCampaignLandingFragment(int type, String nianId, String lastDate) {
		this.type = type;
		this.nianId = nianId;
		this.lastDate = lastDate;
	}

	/**
	 * Used when the system re-creates the fragment; type, nianId and lastDate then come back from
	 * the saved state in onCreate.
	 */
	public CNYCampaignLandingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the no-argument constructor leaves these fields at their defaults, so
		// they are restored here from the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			nianId = savedInstanceState.getString("nianId");
			lastDate = savedInstanceState.getString("lastDate");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The three constructor values are saved under the same keys onCreate reads; userNianId is
		// not saved because onCreateView reads it again from preferences.
		outState.putInt("type", type);
		outState.putString("nianId", nianId);
		outState.putString("lastDate", lastDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
        shareCNY = context.getSharedPreferences("cny", Context.MODE_PRIVATE);   
        PE = shareCNY.edit(); 
        // Read before any layout branch because both the collection board and the share page
        // receive userNianId.
        int_userNianId = shareCNY.getInt("userNianId", 0);
        userNianId = String.valueOf(int_userNianId);
        // Only 2 and 3 are matched; any other type, 0 included, falls through to the landing
        // screen.
        if (type ==  2) {
        	CGAConstant.setCountlyAndScreen("CNY_Failure_Home", getActivity());
			v = inflater.inflate( R.layout.cny_campaign_challenge_fail, container, false );
			// The dialog is shown before the lose views are bound, so it opens over the freshly
			// inflated lose layout.
			createLastChallengeDialog(lastDate);
			findView_fail();
			setOnClickListener_fail();
		} 
        else if (type == 3) {
        	CGAConstant.setCountlyAndScreen("CNY_Success_Home", getActivity());
        	v = inflater.inflate( R.layout.cny_campaign_challenge_success, container, false );
			findView_success();
			setOnClickListener_success();
		}  
        else {
        	CGAConstant.setCountlyAndScreen("CNY_Home", getActivity());
            v = inflater.inflate( R.layout.cny_campaign_landing, container, false );
            findView_landing();
            setOnClickListener_landing();
        }
        
        // sharedPref has to be assigned here, before refreshActionBar, which reads its "lang"
        // value.
        sharedPref = context.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, android.content.Context.MODE_PRIVATE);
        refreshActionBar();
        if (this.getActivity() instanceof MainActivity) {
			act = (MainActivity) this.getActivity();
		}
        // This local cast shadows the field and is used only to reload the side menu's profile.
        MainActivity act = (MainActivity) getActivity();
		act.getResideMenu().reloadProfile();
		// backBtn, cny_collection and day_info are looked up in whichever layout was inflated, so
		// all three layouts need these ids.
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).showSliderMenu(true);
				}
			}
		});
		
		// Fetched again here so the collection link is bound on every screen, not only on the
		// landing one.
		cny_collection = (TextView)v.findViewById(R.id.cny_collection);
		cny_collection.setVisibility(View.VISIBLE);
		cny_collection.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				// When there is no connection the click does nothing and shows no message.
				if (NetworkManager.checkInternetConnected(getActivity())) {
					CGAConstant.setCountlyAndEvent( "CNY", "button_press", "CNY_Home_Collection_Board_Button", getActivity());
    				// Hiding this fragment calls onHiddenChanged(true), which stops the animation;
    				// the named back-stack entry lets Back remove the board and show this fragment
    				// again.
    				getActivity().getFragmentManager().beginTransaction()
						.hide(CNYCampaignLandingFragment.this)
						.add(R.id.main_fragment, new CNYCampaignCollection(userNianId))
						.addToBackStack("toCollectionDetail").commit();
				} 
			} 
		});
		
    	return v;
	}
	
	/*********************************************** 
	 * Find view actions
	 *********************************************/
	public void findView_landing() {
		// Landing screen: binds the challenge button and the monster view, then starts the landing
		// loop, which needs iv_nian to be set first.
		btn_challenge = (Button) v.findViewById(R.id.btn_challenge);
		cny_collection = (TextView) v.findViewById(R.id.cny_collection);
		cny_collection.setVisibility(View.VISIBLE);
		iv_nian = (ImageView) v.findViewById(R.id.iv_nian);	
		playAnimation(2);
	} // end of findView
	
	public void findView_fail() {
		// nianId must hold decimal digits; for example "2" selects the second message and
		// NIAN_2_ANIM_FAIL.
		int_nianId = Integer.parseInt(nianId);
		tv_fail_msg = (TextView) v.findViewById(R.id.tv_fail_msg);
		iv_nian_fail = (ImageView) v.findViewById(R.id.iv_nian_fail);
		btn_re_challenge_fail = (Button) v.findViewById(R.id.btn_re_challenge_fail);
		btn_share_fail = (Button) v.findViewById(R.id.btn_share_fail);
		// The animation is only set up when the monster view is visible in the inflated layout; an
		// id outside 1 to 3 leaves the message unchanged and no container created.
		if (iv_nian_fail.getVisibility() == View.VISIBLE) {
			switch (int_nianId) {
				case 1:	
					tv_fail_msg.setText(R.string.cny_challenge_nian_1_fail_msg);
					animation_array = NIAN_1_ANIM_FAIL;
					animation_view = iv_nian_fail;
					playAnimation(1);
					break; 
				case 2:
					tv_fail_msg.setText(R.string.cny_challenge_nian_2_fail_msg);
					animation_array = NIAN_2_ANIM_FAIL;
					animation_view = iv_nian_fail;
					playAnimation(1);
					break;
					
				case 3:
					tv_fail_msg.setText(R.string.cny_challenge_nian_3_fail_msg);
					animation_array = NIAN_3_ANIM_FAIL;
					animation_view = iv_nian_fail;
					playAnimation(1);
					break;
				default: 
					break; 
			}
		}
	} // end of findView
	
	public void findView_success() {
		// Same pattern as the lose screen: parse nianId, bind the views, then pick the message and
		// the clear frames by id.
		int_nianId = Integer.parseInt(nianId);
		iv_nian_success = (ImageView) v.findViewById(R.id.iv_nian_success);
		btn_share_success = (Button) v.findViewById(R.id.btn_share_success);
		tv_success_msg = (TextView) v.findViewById(R.id.tv_success_msg);
		// For example nianId "3" sets the third success message and loops the 23 frames of
		// NIAN_3_ANIM_SUCCESS on iv_nian_success.
		if (iv_nian_success.getVisibility() == View.VISIBLE) {
			switch (int_nianId) {
				case 1:	
					tv_success_msg.setText(getResources().getString(R.string.cny_challenge_nian_1_success_msg));
					animation_array = NIAN_1_ANIM_SUCCESS;
					animation_view = iv_nian_success;
					playAnimation(1);
					break; 
				case 2:
					tv_success_msg.setText(getResources().getString(R.string.cny_challenge_nian_2_success_msg));
					animation_array = NIAN_2_ANIM_SUCCESS;
					animation_view = iv_nian_success;
					playAnimation(1);
					break;
					
				case 3:
					tv_success_msg.setText(getResources().getString(R.string.cny_challenge_nian_3_success_msg));
					animation_array = NIAN_3_ANIM_SUCCESS;
					animation_view = iv_nian_success;
					playAnimation(1);
					break;
				default: 
					break; 
			}
		}
	} // end of findView
	
	/*********************************************** 
	 * Set listener actions
	 *********************************************/
	public void setOnClickListener_landing() {
		// Compares the clicked view by identity; the landing screen has only the challenge button,
		// which logs an event and then switches to the challenge fragment.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {   
				if (v == btn_challenge) {   
					CGAConstant.setCountlyAndEvent( "CNY", "button_press", "CNY_Home_Challenge_Button", getActivity());
					act.changeFragment(new CNYCampaignMainFragment(), "toCNYMain");
				}
			}       
		};  
		
		btn_challenge.setOnClickListener(listener); 
	} // end of setOnClickListener
	
	public void setOnClickListener_fail() {
		// One listener serves both lose-screen buttons, and the identity checks pick re-challenge
		// or share.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {   
				if (v == btn_re_challenge_fail) {   
					CGAConstant.setCountlyAndEvent( CGAConstant.getGCAName("CNY"), "button_press", CGAConstant.getGCAName("CNY_Failure_Rechallenge"), getActivity());
					act.changeFragment(new CNYCampaignMainFragment(), "toCNYMain");
				}
				else if (v == btn_share_fail) {   
					// Share flow: when online it builds the message and image for the current
					// monster, then opens the share page either at once or after login.
					if (NetworkManager.checkInternetConnected(getActivity())) {
						Bundle budle = new Bundle();; String share_Msg = "";
						// Each id picks its own message, share image and analytics event name; for
						// any other id the message stays empty and share_img keeps its previous
						// value.
						if (int_nianId == 1) {
							share_Msg = getResources().getString(R.string.cny_share_challengeing_nian_1_content);
							share_img = getImageId(getActivity(), "cny_share_challenging_nian_1");
							CGAConstant.setCountlyAndEvent( CGAConstant.getGCAName("CNY"), "button_press", CGAConstant.getGCAName("CNY_Failure_Weibo_Share_Fat_Nian"), getActivity());
						}
						else if (int_nianId == 2) {
							share_Msg = getResources().getString(R.string.cny_share_challengeing_nian_2_content);
							share_img = getImageId(getActivity(), "cny_share_challenging_nian_2");
							CGAConstant.setCountlyAndEvent( CGAConstant.getGCAName("CNY"), "button_press", CGAConstant.getGCAName("CNY_Failure_Weibo_Share_Forced_Marriages_Nian"), getActivity());
						}
						else if (int_nianId == 3) {
							share_Msg = getResources().getString(R.string.cny_share_challengeing_nian_3_content);
							share_img = getImageId(getActivity(), "cny_share_challenging_nian_3");
							CGAConstant.setCountlyAndEvent( CGAConstant.getGCAName("CNY"), "button_press", CGAConstant.getGCAName("CNY_Failure_Weibo_Share_Money_Nian"), getActivity());
						}
						
						budle.putString("share_message_string", share_Msg);
						// No file path is passed; the image travels as the resource id in
						// share_img.
						budle.putString("share_file_path", null);
						budle.putInt("", share_img);  
						// If the social account is already logged in, the animation is restarted
						// and the share page is added at once.
						if (SocialManager.instance()
								.isSocialSinaAccLogin(getActivity())) {
							if (getActivity() != null) {
								startOnlyAnimation();
							}
							// add rather than replace keeps this fragment's view under the share
							// page, and addToBackStack lets Back remove the share page.
							getActivity().getFragmentManager().beginTransaction()
							.add(R.id.main_fragment, new ShareContentPage(ShareType.Nian, budle, userNianId, "CNYShareLayout", share_img))	
							.addToBackStack(null).commit();
						}
						else {
							// Without a login, a binding login is requested; the share page is
							// only added on success, and a failure leaves the screen as it is.
							SocialManager.instance().requestLoginSinaWeiboBinding(getActivity(), new SocialManagerLoginListener() {	
								@Override
								public void LoginSuccess(String response) {
									getActivity().getFragmentManager().beginTransaction()
									.add(R.id.main_fragment, new ShareContentPage(ShareType.Nian, budle, userNianId, "CNYShareLayout", share_img))	
									.addToBackStack(null).commit();					
								}
								
								@Override
								public void LoginFailure(SocialLoginFailureType type) {
								}
							});
						}
					} else {
						// Offline branch: only a short toast with the cny_weibo_shared string is
						// shown.
						Toast.makeText(getActivity(), getResources().getString(R.string.cny_weibo_shared), Toast.LENGTH_SHORT).show();
					}
				}   
			}       
		};  
		
		btn_re_challenge_fail.setOnClickListener(listener); 
		btn_share_fail.setOnClickListener(listener); 
	} // end of setOnClickListener
	
	public void setOnClickListener_success() {
		// Clear-screen share: the same flow as the lose screen, but the event is logged before the
		// ids are checked and one message is shared for all three monsters.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {   
				if (v == btn_share_success) {   
					if (NetworkManager.checkInternetConnected(getActivity())) {
						CGAConstant.setCountlyAndEvent( CGAConstant.getGCAName("CNY"), "button_press", CGAConstant.getGCAName("CNY_Success_Weibo_Share"), getActivity());
						
						Bundle budle = new Bundle();;String share_Msg ="";
						// Only the image differs by id: cny_share_completed_nian_1 to _3, resolved
						// by name through getImageId.
						if (int_nianId == 1) {
							share_Msg = getResources().getString(R.string.cny_share_content_success);
							share_img = getImageId(getActivity(), "cny_share_completed_nian_1");
						}
						else if (int_nianId == 2) {
							share_Msg = getResources().getString(R.string.cny_share_content_success);
							share_img = getImageId(getActivity(), "cny_share_completed_nian_2");
						}
						else if (int_nianId == 3) {
							share_Msg = getResources().getString(R.string.cny_share_content_success);
							share_img = getImageId(getActivity(), "cny_share_completed_nian_3");
						}
						budle.putString("share_message_string", share_Msg);
						budle.putString("share_file_path", null);
						budle.putInt("", share_img);
						
						if (SocialManager.instance()
								.isSocialSinaAccLogin(getActivity())) {
							if (getActivity() != null) {
								startOnlyAnimation();
							}
							getActivity().getFragmentManager().beginTransaction()
							.add(R.id.main_fragment, new ShareContentPage(ShareType.Nian, budle, userNianId, "CNYShareLayout", share_img))	
							.addToBackStack(null).commit();
						}
						else {
							SocialManager.instance().requestLoginSinaWeiboBinding(getActivity(), new SocialManagerLoginListener() {	 
								@Override
								public void LoginSuccess(String response) {
									getActivity().getFragmentManager().beginTransaction()
									.add(R.id.main_fragment, new ShareContentPage(ShareType.Nian, budle, userNianId, "CNYShareLayout", share_img))	
									.addToBackStack(null).commit();					
								}
								
								@Override
								public void LoginFailure(SocialLoginFailureType type) {
								}
							});
						}
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.cny_weibo_shared), Toast.LENGTH_SHORT).show();
					}
				}   
			}       
		};  
		
		btn_share_success.setOnClickListener(listener);
	} // end of setOnClickListener
	

	/**
	 * Required by the OnClickListener interface that the class implements; the buttons use the
	 * separate listeners built in the setOnClickListener methods.
	 */
	@Override
	public void onClick(View v) {
	} // end of onClick
	
	/*********************************************** 
	 * Custom dialog actions
	 *********************************************/
	public void createLastChallengeDialog(String lastDate) {  
		// Builds and shows a custom dialog holding the last challenge record; the transparent
		// window background lets the layout's own shape show through.
		final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.cny_custom_last_challenge_dialog); 
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
        
        //set dialog text
        String lastDate_Msg = String.format(getResources().getString(R.string.cny_challenge_last_record), lastDate);
        // The message is the cny_challenge_last_record template with lastDate put into its format
        // specifier by String.format.
        TextView tv_msg = (TextView)dialog.findViewById(R.id.tv_msg);
        tv_msg.setText(lastDate_Msg);
        
        //to remove divider in title
        int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null); 
        // The framework's title divider is looked up by name at run time; the null check skips the
        // recolor when no such view is found.
        View divider = dialog.findViewById(divierId); 
        if (divider != null)
            divider.setBackgroundColor(getResources().getColor(R.color.cny_transparent));        
        
        // The OK image is the only shown way to dismiss the dialog.
        ImageView dialogButton = (ImageView) dialog.findViewById(R.id.btn_ok);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }  
        });
        
        dialog.show();
	} // end of createLastChallengeDialog
	
	/*********************************************** 
	 * Animation actions
	 *********************************************/
	private void playAnimation(int index) {
		// Case 1 uses the animation_array and animation_view set by the caller; case 2 uses
		// LANDING_ANIM on iv_nian; any other index starts nothing.
		switch (index) {
			case 1:
				// A new container is built on each call, and the previous reference is replaced
				// rather than stopped.
				mAnimationsContainer1 = new AnimationsContainer().getInstance(animation_view);
				mAnimationsContainer1.addAllFrames(animation_array, ANIMATION_INTERVAL);  
				// Looping is switched on so the monster keeps moving until a lifecycle callback
				// stops it.
				mAnimationsContainer1.setLoop(true); 
				mAnimationsContainer1.start();
				break; 	
			case 2:
				mAnimationsContainer2 = new AnimationsContainer().getInstance(iv_nian);  
				mAnimationsContainer2.addAllFrames(LANDING_ANIM, ANIMATION_INTERVAL);  
				mAnimationsContainer2.setLoop(true); 
				mAnimationsContainer2.start();
				break; 
			default:
				break; 
		}		
	} // end of playAnimation
	
	/**
	 * Stops playback but keeps the frames, so startOnlyAnimation can resume the same loop later.
	 */
	private void stopAnimation() {
    	if (mAnimationsContainer1 != null)
    		mAnimationsContainer1.stop();    
    	if (mAnimationsContainer2 != null)
    		mAnimationsContainer2.stop();
	} // end of stopAnimation
	
	/**
	 * Teardown: drops the frames, then stops; used when the view or the fragment is destroyed.
	 */
	private void stopAndRemoveAnimation() {
    	if (mAnimationsContainer1 != null) {
    		mAnimationsContainer1.removeAllFrames();
    		mAnimationsContainer1.stop();    
    	}
    	if (mAnimationsContainer2 != null){
    		mAnimationsContainer2.removeAllFrames();
    		mAnimationsContainer2.stop();
    	}
	} // end of stopAndRemoveAnimation
	
	/**
	 * Restarts only containers that were created; for example on the landing screen only container
	 * 2 exists.
	 */
	private void startOnlyAnimation() {
    	if (mAnimationsContainer1 != null)
    		mAnimationsContainer1.start();
    	if (mAnimationsContainer2 != null)
    		mAnimationsContainer2.start();
	} // end of startOnlyAnimation
	
	/*********************************************** 
	 * ActionBar actions
	 *********************************************/
	public void refreshActionBar() {

		// Writes today's date into the action bar view, in English form when the "lang" preference
		// is "en" and in a month-day form otherwise.
		TextView dayTV = (TextView) v.findViewById(R.id.day_info);
		Calendar myCalendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added; for example index 1 becomes month 2.
		int month = myCalendar.get(Calendar.MONTH) + 1;
		int day = myCalendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the number is turned into text and
		// swapped for the matching day-name resource.
		String week = String.valueOf(myCalendar.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(week)) {
			week = getResources().getString(R.string.sun);
		} else if ("2".equals(week)) {
			week = getResources().getString(R.string.mon);
		} else if ("3".equals(week)) {
			week = getResources().getString(R.string.tue);
		} else if ("4".equals(week)) {
			week = getResources().getString(R.string.web);
		} else if ("5".equals(week)) {
			week = getResources().getString(R.string.thur);
		} else if ("6".equals(week)) {
			week = getResources().getString(R.string.fri);
		} else if ("7".equals(week)) {
			week = getResources().getString(R.string.sta);
		  }
		  // The language defaults to "cn" when no value is stored, so the English format is used
		  // only for an explicit "en".
		  if(sharedPref.getString("lang", "cn").equals("en")){
		   // Pattern: day of month without padding, short month name, four-digit year, short
		   // weekday, using the device's default locale.
		   SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy EEE");
		   dayTV.setText(sdFormat.format(myCalendar.getTime()));
		  }else{
		   // Other languages: month number, month suffix, day number, day suffix, weekday name;
		   // for example month 2, day 9 on a Monday gives 2, actionbar_month, 9, actionbar_day,
		   // then the mon string.
		   dayTV.setText(
			new StringBuilder()
			.append(month)
			.append(getResources().getString(R.string.actionbar_month))
			.append(day)
			.append(getResources().getString(R.string.actionbar_day))
			.append(week));
		  }
		  
	} // end of refreshActionBar
	
	/*********************************************** 
	 * Image actions
	 *********************************************/
	public static int getImageId(Context context, String imageName) {
		// Looks up a drawable id by its resource name in the app's package;
		// Resources.getIdentifier returns 0 when no such drawable exists.
		return context.getResources().getIdentifier("drawable/" + imageName,
				null, context.getPackageName());
	}
	
	/*********************************************** 
	 * App lifecycle actions
	 *********************************************/
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Covers the collection board, which hides this fragment instead of replacing it: hiding
		// stops the loop and showing it again resumes it.
		super.onHiddenChanged(hidden);
		if(!hidden) {
			if (getActivity() != null)
				startOnlyAnimation();
		} else
			stopAnimation();
	}

    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Frames are released only while an activity is still attached.
    	if (getActivity() != null)
    		stopAndRemoveAnimation();
    	// Asks the runtime to collect garbage once the frame references are dropped.
    	System.gc();
    }
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs before onDestroy, so the frames are dropped as soon as the view goes; onDestroy
		// then repeats the same teardown on the same containers.
		if (getActivity() != null)
    		stopAndRemoveAnimation();
    	System.gc();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Resumes the loop that onPause stopped, keeping the frames loaded by playAnimation.
    	if (getActivity() != null)
    		startOnlyAnimation();    	
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Stopped on every pause so frames do not advance while the fragment is not in the
    	// foreground.
    	stopAnimation();    	
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Starts Countly and Google Analytics activity tracking when this fragment starts; onStop
		// ends both.
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
    
    @Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		// Any exception from Countly's stop is caught and ignored, so the stop callback finishes.
		try {
			Countly.sharedInstance().onStop();
		} catch (Exception e) {
		}
		
	}
       
} // end of CNYCampaignLandingFragment
