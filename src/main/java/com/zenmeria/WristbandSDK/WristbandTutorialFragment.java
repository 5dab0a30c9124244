/*
 * Shows a swipeable wristband tutorial fragment. onCreateView inflates the layout, looks up the
 * top-bar views, wires the back button and finish text to pop the back stack, sets the title, and
 * builds three pages with a matching row of dot indicators. The pages go to a GuidePageAdapter and
 * the dots to a GuidePageChangeListener on the ViewPager. findView must run before fillContent and
 * setValue, since both use the views it finds.
 */
package com.zenmeria.WristbandSDK;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.GuidePageAdapter;
import com.zenmeria.IDT_Wristband.GuidePageChangeListener;
import com.ralbero.R;

import java.util.ArrayList;

public class WristbandTutorialFragment extends BaseFragment {
    private static String tag = "WristbandTutorialActivity";
    private ImageView mTopBarLeftBtn;
    private TextView app_topicTv;
    private TextView wristband_setting_finishTv;
    private View contentView ;

    private ViewGroup viewPoints;
    private ViewPager viewPager;
    private ViewGroup viewPics;
    private ArrayList<View> pageViews;
    private ImageView imageView;// 新建圓點圖片對象
    private ImageView[] imageViews; // 定義引導界面的圖片對象圓點圖片集合

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.wristband_fragment_tutorial,
                container,
                false);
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


    private void fillContent() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both clickable views lead to the same back action; any other view reaching this
                // listener is ignored.
                if (v == mTopBarLeftBtn) {
                    backFunction();
                } else if (v == wristband_setting_finishTv){
                    backFunction();
                }

            }
        };
        mTopBarLeftBtn.setOnClickListener(listener);
        wristband_setting_finishTv.setOnClickListener(listener);
    }

    private void setValue() {
        app_topicTv.setText(getString(R.string.wristband_setting_wristband));
    }

    private void setViewPager(){
        // Needs the fragment to be attached, since getActivity() supplies the inflater, the dot
        // views and the adapter's context.
        LayoutInflater inflater =getActivity().getLayoutInflater();

        pageViews = new ArrayList<View>();
        viewPics = (ViewGroup) contentView.findViewById(R.id.container);

        // Three pages from the same layout; the dot array and loop both use pageViews.size(), so
        // adding a page here adds a dot with no other change.
        pageViews.add(inflater.inflate(R.layout.style1, null));
        pageViews.add(inflater.inflate(R.layout.style1, null));
        pageViews.add(inflater.inflate(R.layout.style1, null));

        // 圖片集合
        imageViews = new ImageView[pageViews.size()];
        viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
        // 引導圖片加載
        viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);
        // 循環新建底部圓點ImageView對象，將生成的對象加入到容器和集合中
        for (int i = 0; i < pageViews.size(); i++) {
            // Each dot is 20 by 20 pixels with 50 pixels of left and right padding; the imageView
            // field ends up holding only the last dot.
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(50, 0, 50, 0);
            imageViews[i] = imageView;
            // 初始默認初始為第一張圖片
            if (i == 0) {
                // The first dot starts white to mark the first page, the rest grey, matching the
                // ViewPager's starting page.
                imageViews[i].setBackgroundResource(R.drawable.circle_white);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.circle_grey);
            }

            viewPoints.addView(imageViews[i]);
        }

        // 設置Adapter,數據適配器
        viewPager.setAdapter(new GuidePageAdapter(pageViews,getActivity()));
        // 設置監聽器,滑動事件監聽器
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(imageViews));
    }
    private void backFunction(){
        // Pops the activity's framework fragment manager back stack, not a support one; with an
        // empty stack nothing is popped.
        getActivity().getFragmentManager().popBackStack();
    }
}
