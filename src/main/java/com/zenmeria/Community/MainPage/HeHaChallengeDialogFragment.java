/*
 * Shows a dialog with a paged tutorial of five pages in a ViewPager, plus previous and next
 * arrows, a row of indicator dots, a close button and a confirm button. onCreateView builds the
 * page list: page 1 is shared, and pages 2 to 5 take their images by app language (simplified
 * Chinese, English, or else the _tc set), with text always from string resources. The adapter's
 * constructor allocates the shared imageViews array, so it must run before the dot loop fills that
 * array. GuidePageChangeListener then uses imageViews and the arrow views to move the highlight,
 * switch the arrows and log a screen event for each page. Confirm logs an event and, if the
 * checkbox is ticked, stores a flag in the "hehaChallenge" preferences before dismissing.
 */
package com.zenmeria.Community.MainPage;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.ralbero.PrefsHandler;
import com.ralbero.R;

import java.util.ArrayList;
import java.util.List;

public class HeHaChallengeDialogFragment extends DialogFragment {

	/**
	 * imageView keeps only the dot created most recently in the loop, while imageViews keeps every
	 * dot indexed by page position.
	 */
	private ImageView prvImageView, nextImageView, imageView;
	private ImageView[] imageViews;
	private ViewPager viewPager;
	private ViewGroup viewPoints;
	private ImageView closeImageView;

	static HeHaChallengeDialogFragment newInstance() {
		return new HeHaChallengeDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the style is in place before the dialog is built.
		setStyle(STYLE_NORMAL, R.style.HeHaChallengeDialogFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A window feature must be requested before the dialog's content is set, so this comes
		// before the layout is inflated.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = inflater.inflate(R.layout.heha_challenge_tutorial_layout, container);
		prvImageView = (ImageView) view.findViewById(R.id.previousImageView);
		nextImageView = (ImageView) view.findViewById(R.id.nextImageView);
		// Hidden at first because the pager opens on page 0.
		prvImageView.setVisibility(View.GONE);
		prvImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard stops paging below the first page.
				if (viewPager.getCurrentItem() > 0) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				}

			}
		});
		nextImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 4 is the last index of the five-page list; for example, from page 3 this moves
				// to 4, and on page 4 a tap does nothing.
				if (viewPager.getCurrentItem() < 4)
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		// Every branch below adds pages 2 to 5, so the list always holds five pages.
		List<Info> list = new ArrayList<Info>();
		list.add(new Info(1, R.drawable.challenge_tutorial_img1,
				getString(R.string.heha_challenge_tutor_description_1),
				getString(R.string.heha_challenge_tutor_title_1)));
		// Simplified Chinese is checked first, then English; any other language falls to the _tc
		// images.
		if(LocaleManagement.isSimpChinese(PrefsHandler
				.instance().getAppLanguage())){
			list.add(new Info(2, R.drawable.challenge_tutorial_img2,
					getString(R.string.heha_challenge_tutor_description_2),
					getString(R.string.heha_challenge_tutor_title_2)));
			list.add(new Info(3, R.drawable.challenge_tutorial_img3,
					getString(R.string.heha_challenge_tutor_description_3),
					getString(R.string.heha_challenge_tutor_title_3)));
			list.add(new Info(4, R.drawable.challenge_tutorial_img4,
					getString(R.string.heha_challenge_tutor_description_4),
					getString(R.string.heha_challenge_tutor_title_4)));
			list.add(new Info(5, R.drawable.challenge_tutorial_img5,
					getString(R.string.heha_challenge_tutor_description_5),
					getString(R.string.heha_challenge_tutor_title_5)));
		}else if(LocaleManagement.isEnglish(PrefsHandler
				.instance().getAppLanguage())){
			list.add(new Info(2, R.drawable.challenge_tutorial_img2_en,
					getString(R.string.heha_challenge_tutor_description_2),
					getString(R.string.heha_challenge_tutor_title_2)));
			list.add(new Info(3, R.drawable.challenge_tutorial_img3_en,
					getString(R.string.heha_challenge_tutor_description_3),
					getString(R.string.heha_challenge_tutor_title_3)));
			list.add(new Info(4, R.drawable.challenge_tutorial_img4_en,
					getString(R.string.heha_challenge_tutor_description_4),
					getString(R.string.heha_challenge_tutor_title_4)));
			list.add(new Info(5, R.drawable.challenge_tutorial_img5_en,
					getString(R.string.heha_challenge_tutor_description_5),
					getString(R.string.heha_challenge_tutor_title_5)));
		}else{
			list.add(new Info(2, R.drawable.challenge_tutorial_img2_tc,
					getString(R.string.heha_challenge_tutor_description_2),
					getString(R.string.heha_challenge_tutor_title_2)));
			list.add(new Info(3, R.drawable.challenge_tutorial_img3_tc,
					getString(R.string.heha_challenge_tutor_description_3),
					getString(R.string.heha_challenge_tutor_title_3)));
			list.add(new Info(4, R.drawable.challenge_tutorial_img4_tc,
					getString(R.string.heha_challenge_tutor_description_4),
					getString(R.string.heha_challenge_tutor_title_4)));
			list.add(new Info(5, R.drawable.challenge_tutorial_img5_tc,
					getString(R.string.heha_challenge_tutor_description_5),
					getString(R.string.heha_challenge_tutor_title_5)));
		}

		// The adapter also allocates imageViews for the page indicator dots.
		TutorPagerAdapter pAdapter = new TutorPagerAdapter(getActivity(), list);

		viewPager = (ViewPager) view.findViewById(R.id.guidePages);

		viewPager.setAdapter(pAdapter);

		viewPoints = (ViewGroup) view.findViewById(R.id.viewGroup);

		// Each dot gets a 20x20 pixel size and 10 pixel side margins.
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(getActivity());

			LinearLayout.LayoutParams s = new LinearLayout.LayoutParams(20, 20);
			s.leftMargin = 10;
			s.rightMargin = 10;
			imageView.setLayoutParams(s);
			// This works only because the TutorPagerAdapter constructor already sized imageViews
			// to list.size().
			imageViews[i] = imageView;

			// The first dot starts green to match the pager's starting page 0.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.challenge_dot_green);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.dot_unseleted);
			}

			viewPoints.addView(imageViews[i]);
		}

		// Registered after the dots exist, since onPageSelected indexes imageViews.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		View btn_container = view.findViewById(R.id.btn_confirm);

		closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		btn_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("HeHa_Battle",
						"button_press", "Challenge_Intro_Confirm", getActivity());
				// The checkbox is looked up at click time through the captured final view.
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				if (cb.isChecked()) {
					// commit writes the flag synchronously, so it is stored before the dialog is
					// dismissed.
					SharedPreferences sp = getActivity()
							.getSharedPreferences("hehaChallenge", Context.MODE_PRIVATE);
					SharedPreferences.Editor PE = sp.edit();
					PE.putBoolean("Not_alert", true);
					PE.commit();
				}

				getDialog().dismiss();
			}
		});

		return view;
	}

	/**
	 * A non-static inner class, so it can reach the fragment's arrow views and imageViews.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Logs a screen name for positions 0 to 4 only; any other position logs nothing.
			switch (position) {
			case 0:
				CGAConstant.setCountlyAndScreen(
						"Challenge_Intro_0", getActivity());
				break;
			case 1:
				CGAConstant.setCountlyAndScreen(
						"Challenge_Intro_1", getActivity());
				break;
			case 2:
				CGAConstant.setCountlyAndScreen(
						"Challenge_Intro_2", getActivity());
				break;
			case 3:
				CGAConstant.setCountlyAndScreen(
						"Challenge_Intro_3", getActivity());
				break;
			case 4:
				CGAConstant.setCountlyAndScreen(
						"Challenge_Intro_4", getActivity());
				break;
			}

			// The first page hides the previous arrow, page 4 hides the next arrow, and middle
			// pages show both.
			if (position == 0) {
				prvImageView.setVisibility(View.GONE);
				nextImageView.setVisibility(View.VISIBLE);
			} else if (position == 4) {
				prvImageView.setVisibility(View.VISIBLE);
				nextImageView.setVisibility(View.GONE);
			} else {
				prvImageView.setVisibility(View.VISIBLE);
				nextImageView.setVisibility(View.VISIBLE);
			}

			// Greens the selected dot and sets every other dot to unselected; for position 2 with
			// five dots, dot 2 is green and dots 0, 1, 3 and 4 are unselected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.challenge_dot_green);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.dot_unseleted);
				}
			}
		}
	}

	/**
	 * An inner class whose constructor writes the fragment's imageViews field as a side effect.
	 */
	public class TutorPagerAdapter extends PagerAdapter {
		LayoutInflater inflater = null;
		List<Info> list = null;

		public TutorPagerAdapter(Context context, List<Info> list) {
			// Page 0's screen event is logged here because ViewPager does not call onPageSelected
			// for the page it shows first.
			CGAConstant.setCountlyAndScreen(
					"Challenge_Intro_0", getActivity());
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
			imageViews = new ImageView[list.size()];
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Inflated without a parent and then added to the container by hand; the view itself
			// is returned as the page key.
			LinearLayout v = (LinearLayout) inflater.inflate(
					R.layout.challenge_page_viewer, null);

			Info i = list.get(position);

			TextView tv_step = (TextView) v.findViewById(R.id.step);
			// The step field holds the tutorial title string, which is shown in the step TextView.
			tv_step.setText(i.getStep());

			ImageView iv = (ImageView) v.findViewById(R.id.tutorPic);
			iv.setBackgroundResource(i.getPicID());

			TextView tv_description = (TextView) v.findViewById(R.id.desciption);
			tv_description.setText(i.getDescription());

			container.addView(v);
			return v;
		}

		/**
		 * Removes the same view that instantiateItem returned as the key for that position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page view matches its key because instantiateItem returns the view itself as the
			// key.
			return (arg0.equals(arg1));
		}
	}

	/**
	 * The adapter reads step, picID and description from each page.
	 */
	public static class Info {
		private int id;
		private int picID;
		private String description;
		private String step;

		/**
		 * description comes before step; callers pass the description string, then the title
		 * string.
		 */
		public Info(int id, int picID, String description, String step) {
			this.id = id;
			this.picID = picID;
			this.description = description;
			this.step = step;

		}

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getPicID() {
			return picID;
		}

		public void setPicID(int picID) {
			this.picID = picID;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
