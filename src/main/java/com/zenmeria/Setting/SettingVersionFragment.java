package com.zenmeria.Setting;

import android.content.DialogInterface;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.ralbero.GitInfoProvider;
import com.ralbero.R;

public class SettingVersionFragment extends BaseFragment{
    private View _fragmentView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_fragmentView = inflater.inflate(R.layout.setting_fragment_version, container, false);
		TextView topic = (TextView) _fragmentView.findViewById(R.id.app_topic);
		topic.setText(R.string.setting_version);
		
		TextView versionText = (TextView) _fragmentView.findViewById(R.id.SDKversion);
		versionText.setText("SDK Version: " + GsonConstant.SDKVerNum);
		
		versionText = (TextView) _fragmentView.findViewById(R.id.version);
		versionText.setText("App Version: " + GsonConstant.DeviceVerNum);
		
		versionText = (TextView) _fragmentView.findViewById(R.id.buildVersion);
		versionText.setText("Build Version: " + GitInfoProvider.instance().getTotalCommit());
		
		versionText = (TextView) _fragmentView.findViewById(R.id.server_version);
		versionText.setText("Server Version: " + GsonConstant.ServerVerNum);
		
		// With no active device the serial and ID views are left as the layout defines them; with
		// a device but no serial number both are hidden.
		Device activeDevice = WalkingSdkManager.instance().requestActiveDeviceConnection();
		
		if (activeDevice != null) {
			TextView deviceText = (TextView) _fragmentView.findViewById(R.id.wristband_serial_no);
			TextView wristbandIdText = (TextView) _fragmentView.findViewById(R.id.wristband_uuid);

			if (activeDevice != null && activeDevice.getSerialNo() != null) {
				deviceText.setText("Serial no: "+activeDevice.getSerialNo());
				wristbandIdText.setText("Wristband ID: "+activeDevice.getAddress());
			} else {
				deviceText.setVisibility(View.GONE);
				wristbandIdText.setVisibility(View.GONE);
			}
		}
		
		String gitBranch = GitInfoProvider.instance().getGitBranch();
		String gitCommit = GitInfoProvider.instance().getGitCommit();
		
		versionText = (TextView) _fragmentView.findViewById(R.id.gitBranch);
		versionText.setText("Git Branch: " + gitBranch);
		
		versionText = (TextView) _fragmentView.findViewById(R.id.gitCommit);
		versionText.setText("Git Commit: " + gitCommit);
		versionText = (TextView) _fragmentView.findViewById(R.id.domainName);
		versionText.setText(GsonConstant.DOMAIN);

		View back = _fragmentView.findViewById(R.id.backBtn);
		 back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getFragmentManager().popBackStack();
				}
		  });

		 View support_copyright = _fragmentView.findViewById(R.id.support_copyright);
		// Five taps within ten seconds reveal the hidden debug info
		support_copyright.setOnTouchListener(new View.OnTouchListener() {
			// count and startMillis belong to this listener instance, so the tap sequence restarts
			// whenever the view is recreated.
			private int count = 0;
			private long startMillis = 0;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int eventaction = event.getAction();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					long time = System.currentTimeMillis();

					// The window is measured from the first tap, not the last. With taps at 0, 2,
					// 4, 6 and 8 s, the fifth tap lands inside 10000 ms and count reaches 5. A tap
					// at 11 s starts a new window with count 1.
					if(startMillis != 0 && time - startMillis <= 10000){
						count ++;
					} else {
						startMillis = time;
						count = 1;
					}

					// Only the exact fifth tap shows the views. Further taps inside the window
					// raise count past 5 and do nothing more, while the views stay visible.
					if(count == 5) {
						_fragmentView.findViewById(R.id.gitBranch).setVisibility(View.VISIBLE);
						_fragmentView.findViewById(R.id.gitCommit).setVisibility(View.VISIBLE);
						_fragmentView.findViewById(R.id.domainName).setVisibility(View.VISIBLE);
						_fragmentView.findViewById(R.id.wristband_uuid).setVisibility(View.VISIBLE);
					}

					// Returning true consumes ACTION_DOWN so the rest of the gesture is delivered
					// here; other actions return false.
					return true;
				}
				return false;
			}
		});

		
		return _fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Version", getActivity());
	}

	/**
	 * Shows the GCM registration ID from MagicLenGCM in a dialog whose OK button dismisses it.
	 */
	private void HiddenGCMFunction() {
		WristbandDialog.showDialog("GCM ID ", new MagicLenGCM(getActivity()).getRegistrationId(), getActivity(),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}}, "OK", true);
	}

}
