/*
 * Settings screen for binding the Sina Weibo share account: a Switch shows whether SocialManager
 * reports a logged-in Weibo account, and pressing it either requests a binding or logs the account
 * out. Each result callback sets the Switch to the outcome, so a failed bind or a failed logout
 * puts it back where it was. Start and stop are reported to Countly and Google Analytics.
 */
package com.elbetra.Setting;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.manager.SocialManager;
import com.elbetra.socialUtils.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import ly.count.android.api.Countly;

public class Setting_share extends BaseFragment{

	private MainActivity act;
	private Switch shinaSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_fragment_share, container, false);
		act = (MainActivity)getActivity();

		final ImageView back = (ImageView)v.findViewById(R.id.backBtn);

		TextView topic = (TextView)v.findViewById(R.id.app_topic);
		topic.setText(R.string.setting_share);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});





		shinaSwitch = (Switch) v.findViewById(R.id.weibo_switch);
		shinaSwitch.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The press is logged as an event before either branch runs, so it is counted
				// whether binding or logout follows.
				CGAConstant.setCountlyAndEvent("Setting", "button_press", "Setting_Sharing_Weibo", getActivity());
				// isChecked already holds the state after the user's toggle, so true means the
				// user is asking to bind and false means unbind.
				boolean ischeck = shinaSwitch.isChecked();
				if(ischeck){
					SocialManager.getInstance().requestLoginSinaWeiboBinding(getActivity(), new SocialManager.SocialManagerLoginListener() {
						
						@Override
						public void LoginSuccess(String str) {
							shinaSwitch.setChecked(true);
						}
						
						@Override
						public void LoginFailure(SocialManager.SocialLoginFailureType type) {
							shinaSwitch.setChecked(false);
						}
					});
				}else{
					SocialManager.getInstance().logoutSinaAccount(getActivity(), new RequestListener() {

						@Override
						public void onWeiboException(WeiboException arg0) {
							shinaSwitch.setChecked(true);
						}

						@Override
						public void onComplete(String arg0) {
							shinaSwitch.setChecked(false);
							// After a completed logout the stored access token is cleared through
							// AccessTokenKeeper, using the activity held in act.
							AccessTokenKeeper.clear(act);
						}
					});
				}
			}

		});

		// The initial state is set after the listener is attached; setChecked does not fire an
		// OnClickListener, which also keeps the callbacks' own setChecked calls from re-entering
		// the click handler.
		if (SocialManager.getInstance().isSocialSinaAccLogin(getActivity()))
		{
			shinaSwitch.setChecked(true);
		}
		else
		{
			shinaSwitch.setChecked(false);
		}

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());    
		CGAConstant.setCountlyAndScreen("Setting_Sharing",getActivity());
	}
	@Override
	public void onStop()
	{
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
