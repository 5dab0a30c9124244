/*
 * Shows a three-page tutorial dialog in a ViewPager, with a row of dot indicators that follows the
 * current page and a confirm button that closes it. Each page is built by the inner
 * tutorPagerAdapter from an info object holding a picture resource, a description and step text.
 * The adapter's constructor allocates the shared imageViews array, one slot per page, so it has to
 * be created before onCreateView fills the dots and before GuidePageChangeListener reads them. If
 * the checkbox is ticked on confirm, "Not_alert" is stored as true in the preferences named by
 * login.SHARE_PREF_KEY.
 */
package com.elbetra.amap;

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

import com.ralbero.R;
import com.elbetra.IDT_Wristband.login;

import java.util.ArrayList;
import java.util.List;

	public class Amap_dialogFragment extends DialogFragment{

		private ViewPager viewPager;
		private ViewGroup viewPoints;
		private ImageView[] imageViews;
		private ImageView imageView;

		/**
		 * Plain factory that takes no arguments and sets no fragment arguments.
		 */
		static Amap_dialogFragment newInstance() {
	        Amap_dialogFragment f = new Amap_dialogFragment();

	        return f;
	    }
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        int style = DialogFragment.STYLE_NORMAL;
	        // Uses normal dialog style with the AmapDialogFragment theme, set in onCreate before
	        // the dialog is built.
	        setStyle(style, R.style.AmapDialogFragment);
	        
	    }
		

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {	
			// The title bar is removed before the content view is inflated.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	        View view= inflater.inflate(R.layout.amap_luckwalk_tutorial_layout, container);
				List<info> list=new ArrayList<info>();   
				list.add(new info(1, R.drawable.mockup_phone_screen_merge, getString(R.string.route_tracking_tutor1), getString(R.string.route_tracking_step11)));
				list.add(new info(2, R.drawable.mockup_phone_screen_2, getString(R.string.route_tracking_tutor2), getString(R.string.route_tracking_step12)));
				list.add(new info(3, R.drawable.mockup_phone_screen_3, getString(R.string.route_tracking_tutor3), getString(R.string.route_tracking_step13)));
				

				// This has to come before the dot loop, because the adapter's constructor creates
				// imageViews with list.size() slots, which the loop then fills.
				final tutorPagerAdapter pAdapter = new tutorPagerAdapter(getActivity(), list);
				viewPager = (ViewPager) view.findViewById(R.id.guidePages);	
			
				viewPager.setAdapter(pAdapter);
				
				viewPoints = (ViewGroup) view.findViewById(R.id.viewGroup);
				
		        //Dot selecting place
				for (int i = 0; i < list.size(); i++) {
					imageView = new ImageView(getActivity());
					LinearLayout.LayoutParams s = new LinearLayout.LayoutParams(20,20);
					s.leftMargin =10;
					s.rightMargin =10;
					imageView.setLayoutParams(s);
					imageViews[i] = imageView;
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.dot_selected);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.dot_unseleted);
					}
					viewPoints.addView(imageViews[i]);
				}
				viewPager.setOnPageChangeListener(new GuidePageChangeListener());
				
				
				View btn_container = view.findViewById(R.id.btn_confirm);
		        btn_container.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	CheckBox cb=(CheckBox)view.findViewById(R.id.checkbox);
		            	if(cb.isChecked()){
		            		SharedPreferences sp= getActivity().getSharedPreferences(login.SHARE_PREF_KEY, 0);
		        			SharedPreferences.Editor PE = sp.edit();
		        			// Preferences open with mode 0, and commit writes the flag
		        			// synchronously before the dialog is dismissed.
		        			PE.putBoolean("Not_alert", true);
		        			PE.commit(); 
		            	}
		                getDialog().dismiss();
		                
		            } 
		        });
		        
	        return view;
	    }
		
		class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
			  
			@Override
		    public void onPageScrollStateChanged(int arg0) {
				
		    }
	  
		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    	
		}
	  
		    @Override
		    public void onPageSelected(int position) {
			    for (int i = 0; i < imageViews.length; i++) {
				    imageViews[position].setBackgroundResource(R.drawable.dot_selected);
			  
			        if (position != i) {
				        imageViews[i].setBackgroundResource(R.drawable.dot_unseleted);
			        }
		        }
		    }
		}

		
		/**
		 * Data for one tutorial page; the adapter reads picID, description and step from it.
		 */
		public class info {

			private int id;
			private int picID;
			private String description;
			private String step;

			public info(int id, int picID, String description, String step) {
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

		
		public class tutorPagerAdapter extends PagerAdapter {
			LayoutInflater inflater = null;
			List<info> list;

			public tutorPagerAdapter(Context context, List<info> list) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.list = list;
				// Assigns the enclosing fragment's imageViews field, so the dot array's size
				// always matches the page count of this adapter.
				imageViews=new ImageView[list.size()];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				
				// The page is inflated with no parent and then added to the container by hand; the
				// page view itself is returned as the page key.
				LinearLayout v = (LinearLayout) inflater.inflate(
						R.layout.amap_page_viewer, null);

				info i = list.get(position);

				TextView tv_step = (TextView) v.findViewById(R.id.step);
				tv_step.setText(i.getStep());

				// set image
				ImageView iv = (ImageView) v.findViewById(R.id.tutorPic);
				iv.setBackgroundResource(i.getPicID());

				// set description
				TextView tv_description = (TextView) v
						.findViewById(R.id.desciption);
				tv_description.setText(i.getDescription());

				container.addView(v);

				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(((View) object));
				
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				// Because instantiateItem returns the view itself as the key, plain equality is
				// enough to match a view to its page.
				return arg0.equals(arg1);
			}

		}
}
