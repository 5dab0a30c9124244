/*
 * Shows one campaign award as a locked or unlocked picture and lets the user share it once it is
 * unlocked. The award number, the unlocked flag and the user's nian id come in through the
 * constructor. They are written to and read back from the saved instance state, so a re-created
 * fragment shows the same award. onCreateView inflates the layout, has findView bind the widgets,
 * then picks drawables and the share button state from award_id and unLocked. Pressing share
 * checks the network, records an analytics event, builds a message bundle and pushes a share page,
 * first asking for a Weibo login binding when the user is not yet logged in.
 */
package com.elbetra.CnyCampaignChallenge;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbero.R;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.share.ShareContentPage;
import com.zenmeria.tool.NetworkManager;

public class CNYCampaignCollectionDetail extends BaseFragment implements OnClickListener{
	private ProgressDialog loading;
	private View v;
	ImageButton btn_share;
	ImageView iv_niak_locked,iv_niak_unlocked;
	TextView tv_niak_name;
	/**
	 * Award number; 1, 2 and 3 each pick their own drawables, share picture and analytics event,
	 * and any other value leaves the layout's default images.
	 */
	int award_id = 0;
	String nianName = "";
	/**
	 * 0 shows the locked picture and disables sharing, 1 removes the locked picture and enables
	 * sharing; other values change neither.
	 */
	int unLocked = 0;
	String userNianId = "";
	/**
	 * Drawable id of the share picture, looked up only when share is pressed; it stays 0 until
	 * then and keeps its last value if award_id is outside 1 to 3.
	 */
	int share_img = 0;
	RelativeLayout rl_share_container;
	
	public CNYCampaignCollectionDetail(int award_id, int unLocked, String userNianId) {
		this.award_id = award_id;
		this.unLocked = unLocked;
		this.userNianId = userNianId;
		
	}

	/**
	 * Used when the system re-creates the fragment; award_id, unLocked and userNianId then come
	 * back from the saved state in onCreate.
	 */
	public CNYCampaignCollectionDetail() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a first creation, where the constructor has already set the three
		// fields.
		if (savedInstanceState != null) {
			award_id = savedInstanceState.getInt("award_id");
			unLocked = savedInstanceState.getInt("unLocked");
			userNianId = savedInstanceState.getString("userNianId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or a re-created fragment falls back to
		// 0, 0 and null, the Bundle defaults for missing keys.
		outState.putInt("award_id", award_id);
		outState.putInt("unLocked", unLocked);
		outState.putString("userNianId", userNianId);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.cny_campaign_collection, container, false);
		// findView reads from v, so it must run after the inflate above.
		findView();
		loading = ProgressDialog.show(getActivity(), null, null);
		loading.setContentView(R.layout.progress_dialog);
		loading.setIndeterminate(true);
		loading.hide();
    	
    	// Example: award_id 2 with unLocked 0 loads the nian 2 pair, keeps the locked picture
    	// visible, disables share and hides its container; with unLocked 1 the locked picture is
    	// removed and share is enabled.
    	if(award_id == 1){
    		iv_niak_locked.setImageDrawable(v.getResources().getDrawable(R.drawable.cny_nian_1_locked));
    		iv_niak_unlocked.setImageDrawable(v.getResources().getDrawable(R.drawable.cny_nian_1_unlocked));
		
    		if(unLocked == 0){
				btn_share.setEnabled(false);
				iv_niak_locked.setVisibility(View.VISIBLE);
				rl_share_container.setVisibility(View.INVISIBLE);
			}else if(unLocked == 1){
    			iv_niak_locked.setVisibility(View.GONE);
        		btn_share.setEnabled(true);
    			}
    	}else if(award_id == 2){
    		iv_niak_locked.setImageDrawable(v.getResources().getDrawable(R.drawable.cny_nian_2_locked));
    		iv_niak_unlocked.setImageDrawable(v.getResources().getDrawable(R.drawable.cny_nian_2_unlocked));
    		if(unLocked == 0){
				btn_share.setEnabled(false);
				iv_niak_locked.setVisibility(View.VISIBLE);
				rl_share_container.setVisibility(View.INVISIBLE);
			}else if(unLocked == 1){
    			iv_niak_locked.setVisibility(View.GONE);
        		btn_share.setEnabled(true);
    		}
    	}else if(award_id == 3){
    		iv_niak_locked.setImageDrawable(v.getResources().getDrawable(R.drawable.cny_nian_3_locked));
    		iv_niak_unlocked.setImageDrawable(v.getResources().getDrawable(R.drawable.cny_nian_3_unlocked));
    		if(unLocked == 0){
    			iv_niak_locked.setVisibility(View.VISIBLE);
				btn_share.setEnabled(false);
				rl_share_container.setVisibility(View.INVISIBLE);
			}else if(unLocked == 1){
    			iv_niak_locked.setVisibility(View.GONE);
        		btn_share.setEnabled(true);
    		}
    	}
		if (getActivity() instanceof MainActivity) {
	    	MainActivity act = (MainActivity)getActivity();
	    }
		
	    // This back control pops only the top back-stack entry, unlike backBtn further down, which
	    // pops by name.
	    ImageView back = (ImageView)v.findViewById(R.id.btn_switch_mode);
	    back.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });
	    
	    btn_share.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				 // When offline, only a short toast is shown and no event, bundle or page is
				 // created.
				 if (NetworkManager.checkInternetConnected(getActivity()))
				    {
					 	Bundle budle = new Bundle();
					 	String share_Msg="";
					 	// All three awards use the same message text; only the picture and the
					 	// analytics event name differ. For any other award_id the message stays
					 	// empty.
					 	if(award_id == 1){
					 		share_Msg = getResources().getString(R.string.cny_share_content_success);
					 		share_img = getImageId(getActivity(), "cny_share_completed_nian_1");
					 		CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"), "button_press", 
					        		CGAConstant.getGCAName("CNY_colleciton_board_Fat_Nian"), getActivity());
					 	}else  if(award_id == 2){
					 		share_Msg = getResources().getString(R.string.cny_share_content_success);
					 		share_img = getImageId(getActivity(), "cny_share_completed_nian_2");
					 		CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"), "button_press", 
					        		CGAConstant.getGCAName("CNY__colleciton_board_Forced_Marriages_Nian"), getActivity());
					 	}else  if(award_id == 3){
					 		share_Msg = getResources().getString(R.string.cny_share_content_success);
					 		share_img = getImageId(getActivity(), "cny_share_completed_nian_3");
					 		CGAConstant.setCountlyAndEvent(CGAConstant.getGCAName("CNY"), "button_press", 
					        		CGAConstant.getGCAName("CNY_colleciton_board_Money_Nian"), getActivity());
					 	}
					    
					    budle.putString("share_message_string", share_Msg);
			            budle.putString("share_file_path", null);
			    		budle.putInt("", share_img);
			
			    		// Both branches add the share page on top of this one in main_fragment and
			    		// put it on the back stack, so going back returns here. When a login is
			    		// needed the page opens only from LoginSuccess, and LoginFailure leaves
			    		// the screen unchanged.
			    		if(SocialManager.instance().isSocialSinaAccLogin(getActivity()))
				        {
				        	getActivity().getFragmentManager().beginTransaction()
				            .add(R.id.main_fragment, new ShareContentPage(ShareContentPage.ShareType.Nian, budle ,userNianId, "CNYShareLayout", share_img)).addToBackStack(null).commit();
				        }else
				        {
				        	SocialManager.instance().requestLoginSinaWeiboBinding(getActivity(), new SocialManager.SocialManagerLoginListener() {									
								@Override
								public void LoginSuccess(String response) {
									getActivity().getFragmentManager().beginTransaction()
						            .add(R.id.main_fragment, new ShareContentPage(ShareContentPage.ShareType.Nian, budle ,userNianId, "CNYShareLayout", share_img)).addToBackStack(null).commit();
								}
								
								@Override
								public void LoginFailure(SocialManager.SocialLoginFailureType type) {}
							});
				        	
				        }
				    }else
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.cny_weibo_shared), Toast.LENGTH_SHORT).show();
					}
			}
	    });
	    
	    ImageView backBtn = (ImageView) v.findViewById(R.id.backBtn);
	    backBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	// The inclusive flag pops the named entry and everything above it. Each name is tried in turn,
            	// so this works for either route into this page, and a name not on the stack pops
            	// nothing.
            	if(getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0){
            		getActivity().getFragmentManager().popBackStack("toCollectionDetail",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            	}
            	if(getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0){
            		getActivity().getFragmentManager().popBackStack("FromMainToCollectionDetail",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            	}
            }
	    });
	    return v;
	}
	
	public void findView(){
		
		tv_niak_name = (TextView) v.findViewById(R.id.tv_niak_name);
		iv_niak_locked = (ImageView) v.findViewById(R.id.iv_niak_locked);
		iv_niak_unlocked = (ImageView) v.findViewById(R.id.iv_niak_unlocked);
		btn_share = (ImageButton) v.findViewById(R.id.btn_share);
		rl_share_container = (RelativeLayout) v.findViewById(R.id.rl_share_container);
	}
	
	@Override
	public void onClick(View v) {
	}
	/**
	 * Resolves a drawable by name at run time in the app's own package; Resources.getIdentifier
	 * returns 0 when no such drawable exists.
	 */
	public static int getImageId(Context context, String imageName) {
	    return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}
	
}
