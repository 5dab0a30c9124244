/*
 * The page count is the list size, and each page's key object is its own view, which is added to
 * and removed from the container as the pager asks.
 */
package com.zenmeria.IDT_Wristband;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of already inflated page views.
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;
	private Context context;

	public GuidePageAdapter(ArrayList<View> pageViews, Context context) {
		this.pageViews = pageViews;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the same instance, which holds because instantiateItem returns the view as
		// its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// A view may have only one parent, so a page still attached elsewhere is detached before
		// addView.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
