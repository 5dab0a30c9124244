/*
 * Lets the user bind or unbind a Sina Weibo account for sharing through a single switch. The
 * switch starts in the state reported by SocialManager's login check. A tap starts a login or
 * logout, and the callbacks then set the switch to match the outcome, so it ends up showing the
 * real binding state. onStart reports the screen to analytics.
 */
package com.zenmeria.Setting;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.socialUtils.AccessTokenKeeper;
import com.ralbero.R;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class SettingShareFragment extends BaseFragment {
	
	private Switch weiboSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_fragment_share, container, false);
		
		 ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		 TextView topic = (TextView) v.findViewById(R.id.app_topic);
		 topic.setText(R.string.setting_share);
		 
		 back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getFragmentManager().popBackStack();
				}
		  });
		
		
		
		weiboSwitch = (Switch) v.findViewById(R.id.weibo_switch);
		weiboSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Setting","button_press","Setting_Sharing_Weibo",getActivity());

				// A Switch toggles itself before its click listener runs, so this is the state the
				// user just asked for: on means bind, off means unbind.
				boolean isChecked = weiboSwitch.isChecked();
				if(isChecked == true){
					SocialManager.instance().requestLoginSinaWeiboBinding(getActivity(), new SocialManager.SocialManagerLoginListener() {
						
						@Override
						public void LoginSuccess(String response) {
							weiboSwitch.setChecked(true);
						}
						
						@Override
						public void LoginFailure(SocialManager.SocialLoginFailureType type) {
							// Any login failure flips the switch back off.
							weiboSwitch.setChecked(false);
						}
					});
				}else{
					SocialManager.instance().logoutSinaAccount(getActivity(), new RequestListener() {
						
						@Override
						public void onWeiboException(WeiboException arg0) {
							// Logout failed, so the account is still bound and the switch goes
							// back on.
							weiboSwitch.setChecked(true);
						}
						
						@Override
						public void onComplete(String arg0) {
							weiboSwitch.setChecked(false);
							// The saved token is cleared only once the logout call completes.
							AccessTokenKeeper.clear(getActivity());
						}
					});
				}
			}
		});
		
		// setChecked does not fire the click listener, so restoring the state here starts no login
		// or logout.
		if(SocialManager.instance().isSocialSinaAccLogin(getActivity())){
			weiboSwitch.setChecked(true);
		}else{
			weiboSwitch.setChecked(false);
		}
		
		return v;
	}
		
	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Setting_Sharing",getActivity());
	}
	
}
