/*
 * Full-screen sleep tutorial overlay. A tap on the overall view or the back key clears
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

import com.zenmeria.Banner.BannerData;
import com.zenmeria.Banner.BannerMessage;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.ralbero.R;

public class TutorialSleepingActivity extends Activity {

	BannerMessage.BannerMessageDetails details;
	BannerMessage message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_sleeping_fragment_layout);

		View btn_close = (View)findViewById(R.id.overall);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WalkingFragment.tutorClick = false;
				// Only the tap path sets RESULT_OK; closing with back leaves the default
				// RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
				// Passing 0, 0 right after finish turns off the exit animation.
				overridePendingTransition(0, 0);
			}
		});

		WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(this);

		// Both branches use the walkingBanner position; only the wristband state given to
		// BannerMessage differs.
		if (mWristbandAppHelper.getWristbandIsIDTMode()) {
			message = new BannerMessage(TutorialSleepingActivity.this,
					BannerData.BannerPosition.walkingBanner, BannerData.WristbandState.withWristband);
		} else {
			message = new BannerMessage(TutorialSleepingActivity.this,
					BannerData.BannerPosition.walkingBanner, BannerData.WristbandState.withoutWristband);
		}
		ImageView bannner_icon_over = (ImageView)findViewById(R.id.banner_icon_over);
		View bannerContainer = (View)findViewById(R.id.image_banner_container);

		details = message.getBannerMessage();

	    // The banner image is set only if the layout has the icon view, and the container is
	    // resized only if that view exists too.
	    if (bannner_icon_over!=null){
			bannner_icon_over.setBackgroundDrawable(details.getBannerImageBitMap());
			if (bannerContainer!=null){
				int width = details.getBannerImageBitMap().getIntrinsicWidth();
				int height = details.getBannerImageBitMap().getIntrinsicHeight();
				ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
				// Height is screen width × image height / image width, with the multiply done
				// first to keep integer precision. For example, a 1080 px screen and a 540×270
				// image give 1080*270/540 = 540. An intrinsic width of 0 makes this division throw
				// ArithmeticException.
				params.height =  getResources().getDisplayMetrics().widthPixels*height/width;
				bannerContainer.setLayoutParams(params);
			}
		}

		
	}

    @Override
    protected void onStart() {
        super.onStart();
		// Reports the screen name "Sleeping_Help" and turns off the enter animation each time the
		// activity starts.
		CGAConstant.setCountlyAndScreen("Sleeping_Help", this);
        overridePendingTransition(0, 0);
    }

	
	@Override
	public void onBackPressed() {
		// Clears the same flag as the tap path but sets no result.
		WalkingFragment.tutorClick = false;
		finish();
		overridePendingTransition(0, 0);
	}

}
