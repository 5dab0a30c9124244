/*
 * Full-screen walking tutorial overlay that shows a SeekArc locked in tutorial mode with a flag
 * halfway along its range. A tap on the overall view or the back key clears
 * WalkingFragment.tutorClick and closes the screen with no animation. onCreate picks a banner by
 * whether the wristband is in IDT mode, then sizes the banner container to the screen width while
 * keeping the image's aspect ratio.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.Banner.BannerData;
import com.zenmeria.Banner.BannerMessage;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.example.seekarc_demo.SeekArc;
import com.ralbero.R;

public class TutorialWalkingActivity extends Activity {

	private SeekArc mSeekArc;
	BannerMessage.BannerMessageDetails details;
	BannerMessage message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_walking_fragment_layout);

		mSeekArc = (SeekArc) findViewById(R.id.seekArc);
		// With a maximum of 10000, the flag added at 5000 sits at the arc's midpoint.
		mSeekArc.setMax(10000);
		mSeekArc.tutorialMode(true);
		// Disabled so the arc only shows progress and cannot be dragged during the tutorial.
		mSeekArc.setEnabled(false);
		// The arc receives the comment text view so it can write its text there.
		mSeekArc.setTextViews((TextView) findViewById(R.id.tv_comment));
		// The same drawable is passed twice, so the flag looks the same in both of the states
		// these arguments cover.
		mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_5000_activated),getResources().getDrawable(R.drawable.btn_5000_activated), 5000);
        

		View btn_close = (View)findViewById(R.id.overall);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This path sets no result, unlike the sleeping tutorial, so the caller gets the
				// default RESULT_CANCELED whichever way the screen closes.
				WalkingFragment.tutorClick = false;
				finish();
				overridePendingTransition(0, 0);
			}
		});

		WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(this);

		if (mWristbandAppHelper.getWristbandIsIDTMode()) {
			message = new BannerMessage(TutorialWalkingActivity.this,
					BannerData.BannerPosition.walkingBanner, BannerData.WristbandState.withWristband);
		} else {
			message = new BannerMessage(TutorialWalkingActivity.this,
					BannerData.BannerPosition.walkingBanner, BannerData.WristbandState.withoutWristband);
		}
		ImageView bannner_icon_over = (ImageView)findViewById(R.id.banner_icon_over);
		View bannerContainer = (View)findViewById(R.id.image_banner_container);

		// Both banners use the walkingBanner position; the choice above changes only the wristband
		// state.
		details = message.getBannerMessage();

	    if (bannner_icon_over!=null){
			bannner_icon_over.setBackgroundDrawable(details.getBannerImageBitMap());
			if (bannerContainer!=null){
				int width = details.getBannerImageBitMap().getIntrinsicWidth();
				int height = details.getBannerImageBitMap().getIntrinsicHeight();
				ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
				// Same sizing rule as the sleeping tutorial: screen width × image height / image
				// width. For example, a 720 px screen and a 360×120 image give 720*120/360 = 240.
				// An intrinsic width of 0 makes this division throw ArithmeticException.
				params.height =  getResources().getDisplayMetrics().widthPixels*height/width;
				bannerContainer.setLayoutParams(params);
			}
		}
		
		
	}

    @Override
    protected void onStart() {
        super.onStart();
		// Reports the screen name "Walking_Help" and turns off the enter animation each time the
		// activity starts.
		CGAConstant.setCountlyAndScreen("Walking_Help", this);
        overridePendingTransition(0, 0);
    }

	@Override
	public void onBackPressed() {
		// Closing with back clears the same flag as the tap path, with no exit animation.
		WalkingFragment.tutorClick = false;
		finish();
		overridePendingTransition(0, 0);
	}
}
