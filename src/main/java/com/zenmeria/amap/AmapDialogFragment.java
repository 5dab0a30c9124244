/*
 * Shows a titleless themed dialog with a three-page tutorial in a ViewPager and a row of dots
 * marking the current page. onCreateView builds the Info list and hands it to TutorPagerAdapter,
 * whose constructor allocates the shared imageViews array. onCreateView then fills that array with
 * one dot per page, and GuidePageChangeListener restyles the same array when the page changes, so
 * the adapter has to be created before the dot loop runs. The confirm button stores a "Not_alert"
 * flag in the general preferences when its checkbox is ticked, then dismisses the dialog.
 */
package com.zenmeria.amap;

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
import com.ralbero.R;

import java.util.ArrayList;
import java.util.List;

public class AmapDialogFragment extends DialogFragment {

    private ViewGroup viewPoints;
    private ImageView imageView;
    /**
     * One dot per tutorial page; allocated in the TutorPagerAdapter constructor and filled in
     * onCreateView.
     */
    private ImageView[] imageViews;
    private ViewPager viewPager;

    static AmapDialogFragment newInstance() {
        return new AmapDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle is called in onCreate so the theme is in place before the dialog is built.
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.AmapDialogFragment;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the content view is inflated, so the dialog shows
        // no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.amap_luckwalk_tutorial_layout, container);

        List<Info> list = new ArrayList<>();
        list.add(new Info(1, R.drawable.mockup_phone_screen_merge, getString(R.string.route_tracking_tutor1), getString(R.string.route_tracking_step11)));
        list.add(new Info(2, R.drawable.mockup_phone_screen_2, getString(R.string.route_tracking_tutor2), getString(R.string.route_tracking_step12)));
        list.add(new Info(3, R.drawable.mockup_phone_screen_3, getString(R.string.route_tracking_tutor3), getString(R.string.route_tracking_step13)));

        // The adapter also allocates imageViews for the page indicator dots
        TutorPagerAdapter pAdapter = new TutorPagerAdapter(getActivity(), list);

        viewPager = (ViewPager) view.findViewById(R.id.guidePages);
        viewPager.setAdapter(pAdapter);

        viewPoints = (ViewGroup) view.findViewById(R.id.viewGroup);
        // Each dot is a 20 by 20 pixel view with 10 pixel side margins; index 0 starts selected
        // because the pager opens on its first page.
        for (int i = 0; i < list.size(); i++) {
            imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams s = new LinearLayout.LayoutParams(20, 20);
            s.leftMargin = 10;
            s.rightMargin = 10;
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

        View btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                // Unticked leaves any earlier stored value unchanged; ticked sets the flag to true
                // and commits before the dialog is dismissed.
                if (cb.isChecked()) {
                    SharedPreferences sp = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor PE = sp.edit();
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
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Marks the dot at index as selected and every other dot unselected; with three pages
            // and index 1, dots 0 and 2 get dot_unseleted.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[index].setBackgroundResource(R.drawable.dot_selected);
                if (index != i)
                    imageViews[i].setBackgroundResource(R.drawable.dot_unseleted);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    public class TutorPagerAdapter extends PagerAdapter {
        LayoutInflater inflater = null;
        List<Info> list;

        public TutorPagerAdapter(Context context,
                                 List<Info> list) {
            inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
            // Sizes the outer fragment's dot array to the page count, which onCreateView and
            // onPageSelected both index into.
            imageViews = new ImageView[list.size()];

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand; the returned view
            // itself serves as the page key that isViewFromObject compares against.
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.amap_page_viewer, null);

            Info i = list.get(position);

            TextView tv_step = (TextView) v.findViewById(R.id.step);
            tv_step.setText(i.getStep());

            ImageView iv = (ImageView) v.findViewById(R.id.tutorPic);
            iv.setBackgroundResource(i.getPicID());

            TextView tv_description = (TextView) v.findViewById(R.id.desciption);
            tv_description.setText(i.getDescription());
            container.addView(v);
            return v;
        }

        /**
         * Receives the view returned by instantiateItem and detaches it from the pager.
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
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Data for one tutorial page: a drawable resource for the picture, plus the step text and the
     * description text; id holds the page number 1 to 3 as built in onCreateView.
     */
    public static class Info {
        private int id;
        private int picID;
        private String description;
        private String step;

        public Info(int id, int picID, String description, String step) {
            super();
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
