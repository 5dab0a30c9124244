package com.zenmeria.IDT_Wristband;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralbero.R;

/**
 * Keeps the page dots in step with the pager: the dot of the shown page is white, the others grey.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	private ImageView[] imageViews;

	public GuidePageChangeListener(ImageView[] imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		for (int i = 0; i < imageViews.length; i++) {
			if (i == index) {
				imageViews[i].setBackgroundResource(R.drawable.circle_white);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.circle_grey);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
