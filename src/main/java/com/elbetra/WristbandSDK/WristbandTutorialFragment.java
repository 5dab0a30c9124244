/*
 * Shows a three-page swipeable wristband tutorial inside a fragment. onCreateView inflates the
 * layout and then calls findView, fillContent, setValue and setViewPager in that order, because
 * the later steps use the views the earlier ones look up. setViewPager builds one dot per page
 * under the pager and hands the pages to GuidePageAdapter and the dots to GuidePageChangeListener.
 * Both the back button and the finish text pop the activity's fragment back stack.
 */
package com.elbetra.WristbandSDK;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbero.R;
import com.elbetra.IDT_Wristband.GuidePageAdapter;
import com.elbetra.IDT_Wristband.GuidePageChangeListener;

import java.util.ArrayList;

public class WristbandTutorialFragment extends BaseFragment {
	private static String tag = "WristbandTutorialActivity";
	private View contentView;
	
	private ImageView mTopBarLeftBtn;
   private TextView app_topicTv , wristband_setting_finishTv;
   private ImageView imageView;
	 /**
	  * One dot per entry in pageViews, at the same index as its page.
	  */
	 private ImageView[] imageViews;
	 private ViewGroup viewPics;
     private ViewGroup viewPoints;

     private ViewPager viewPager;
     private ArrayList<View> pageViews;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view and the framework adds it
		// to container.
		contentView = inflater.inflate(R.layout.wristband_fragment_tutorial, container , false);
		findView();
		fillContent();
		setValue();
		setViewPager();
		return contentView;
	}



	
	private void findView(){
		mTopBarLeftBtn = (ImageView) contentView.findViewById(R.id.backBtn);
		app_topicTv = (TextView) contentView.findViewById(R.id.app_topic);
		wristband_setting_finishTv = (TextView) contentView.findViewById(R.id.wristband_setting_finish);
		
	}
	
	private void fillContent(){
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (v == mTopBarLeftBtn){
					backFunction();
				}else if (v == wristband_setting_finishTv){
					backFunction();
					
				}
			}
				
		};
		mTopBarLeftBtn.setOnClickListener(listener);
		wristband_setting_finishTv.setOnClickListener(listener);
	}

	
	private void setValue(){
		app_topicTv.setText(getString(R.string.wristband_setting_wristband));
		
	}
	
	private void setViewPager (){
		LayoutInflater inflater =getActivity().getLayoutInflater();

		pageViews = new ArrayList<View>();
		viewPics = (ViewGroup) contentView.findViewById(R.id.container);

		// All three pages are inflated from the same layout, so they start out identical.
		pageViews.add(inflater.inflate(R.layout.style1, null));
		pageViews.add(inflater.inflate(R.layout.style1, null));
		pageViews.add(inflater.inflate(R.layout.style1, null));
	
		
		imageViews = new ImageView[pageViews.size()];
		
		// Both the dot group and the pager are looked up inside viewPics, the R.id.container view.
		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
		
		viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);
		

		for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getActivity());
            // ViewGroup.LayoutParams takes pixels, so each dot is 20 by 20 px on any screen
            // density.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(50, 0, 50, 0);
            imageViews[i] = imageView;
            // Only the first dot starts white, matching the pager's initial page 0.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.circle_white);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.circle_grey);
            }
            viewPoints.addView(imageViews[i]);
    }




    //设置Adapter
    viewPager.setAdapter(new GuidePageAdapter(pageViews, getActivity()));

    //设置监听，主要是设置点点的背景
    viewPager.setOnPageChangeListener(new GuidePageChangeListener(imageViews));

	}
	private void backFunction(){
		// Only has an effect if the transaction that showed this fragment was added to that
		// manager's back stack; otherwise nothing is popped.
		getActivity().getFragmentManager().popBackStack();
	}
	
	
	private void showToast(String msg){
		// Toast.makeText needs a Looper, so unlike the sync helper this must be called on the UI
		// thread.
		Toast toast = Toast.makeText(this.getActivity().getApplication(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
