/*
 * Shows one walking trophy per page of a ViewPager, with four tab buttons that each switch to
 * their own trophy list from listManager. The tab index and page index live in tabSelected and
 * viewIdx, and every handler reads them to find the trophy on screen. Opening a tab or restoring
 * the view calls changeTab to highlight it and addPager to build a fresh TrophyPagerAdapter and
 * page dots. PageChangeListener then keeps viewIdx, the dots and the share button in step with
 * swipes. The tab, page and lists survive re-creation as Gson JSON in the saved-state Bundle.
 */
package com.zenmeria.IDT_Wristband;

import android.app.FragmentManager;
import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.IDT_Wristband.AwardMainFragment.Trophy;
import com.zenmeria.tool.NetworkManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.List;

public class AwardTrophyFragment extends BaseFragment {

    /**
     * Allocated again on each addPager call.
     */
    private ArrayList<View> pageViews;
    private ImageView imageView;
    private ImageView[] tabs = new ImageView[4];
    private ImageView personalTab;
    private ImageView groupTab;
    private ImageView specialTab;
    private ViewPager viewPager;

    /**
     * One trophy list per tab and indexed by tab position (0 to 3 for the four tab buttons). It
     * must hold at least tabSelected + 1 lists before onCreateView runs, or the lookup there
     * fails.
     */
    private List<ArrayList<Trophy>> listManager;
    private View v;
    private View green;
    private View grey;
    private TextView tv_notice_noTrophy;
    private ViewGroup viewPics;
    /**
     * Parent of the page-indicator dots. It is looked up in setPagePoint, so it stays null until
     * the first addPager call.
     */
    private ViewGroup viewPoints;
    private View[] imageViews;
    private View[] views;
    private PagerAdapter pAdapter;
    /**
     * Index into tabs and listManager of the tab on screen.
     */
    private int tabSelected;
    /**
     * Page shown in the pager. The prev/next buttons and addPager read it, and
     * PageChangeListener.onPageScrolled writes it.
     */
    private int viewIdx;
    private ImageButton btn_share;
    private TextView nameView, detailView;
    private RelativeLayout btn_share_container;

    /**
     * Used when the system re-creates the fragment; the tab, the page and the lists then come back
     * from the saved state in onCreate.
     */
    public AwardTrophyFragment() {
    }

    /**
     * Sets the starting tab, the starting page in that tab and the per-tab trophy lists used to
     * build the view.
     */
    public AwardTrophyFragment(int tab, int idx,
            List<ArrayList<Trophy>> listManager) {
        super();
        this.listManager = listManager;
        this.tabSelected = tab;
        this.viewIdx = idx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            tabSelected = savedInstanceState.getInt("tabSelected");
            viewIdx = savedInstanceState.getInt("viewIdx");
            // The TypeToken keeps the generic element type, so Gson rebuilds Trophy objects rather
            // than untyped maps. It reads the same keys that onSaveInstanceState writes.
            listManager = new Gson().fromJson(savedInstanceState.getString("listManager"),
                    new TypeToken<List<ArrayList<Trophy>>>(){}.getType());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabSelected", tabSelected);
        outState.putInt("viewIdx", viewIdx);
        // Trophy lists are stored as one JSON string, because the Bundle has no direct slot for
        // them.
        outState.putString("listManager", new Gson().toJson(listManager));
    }

    private ImageView btn_pre;
    private ImageView btn_next;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout first, because every later lookup, including those in setPagePoint
        // and addPager through the field v, searches this view.
        v = inflater
                .inflate(R.layout.award_board_fragment2, container, false);

        btn_share_container = (RelativeLayout) v.
                findViewById(R.id.btn_share_container);
        btn_pre = (ImageView) v.findViewById(R.id.left_btn);
        btn_next = (ImageView) v.findViewById(R.id.right_btn);
        btn_share = (ImageButton) v.findViewById(R.id.btn_share);
        tv_notice_noTrophy = (TextView) v
                .findViewById(R.id.no_trophy_notice);
        nameView = (TextView) v.findViewById(R.id.trophy_name);
        detailView = (TextView) v.findViewById(R.id.trophy_detail);
        ImageView back = (ImageView) v.findViewById(R.id.award_back_btn);
        MyUtilities.expandTouchArea(container, back, 20);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (getActivity().getFragmentManager()
                            .getBackStackEntryCount() > 0) {
                        // Pops every entry down to and including the transaction recorded under
                        // the name "toWalkBadge". It only does so when the back stack is non-empty
                        // and the fragment is still attached.
                        getActivity().getFragmentManager().popBackStack(
                                "toWalkBadge",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        });

        ImageButton btnGripView = (ImageButton) v
                .findViewById(R.id.btn_switch_mode);
        btnGripView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to AwardMainFragment and passes the current tab, so that view opens on
                // the same category. It goes on the back stack so Back returns here.
                AwardMainFragment am = new AwardMainFragment();
                Bundle args = new Bundle();
                args.putInt("tabSelected", tabSelected);
                am.setArguments(args);
                getActivity()
                        .getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_fragment, am)
                        .addToBackStack(null).commit();
            }
        });

        tabs[0] = (ImageView) v.findViewById(R.id.all);
        tabs[1] = (ImageView) v.findViewById(R.id.personal);
        tabs[2] = (ImageView) v.findViewById(R.id.group);
        tabs[3] = (ImageView) v.findViewById(R.id.special);
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Analytics event names, in the same order as the tabs array, so tabsToCountly[i]
                // matches tabs[i].
                String[] tabsToCountly = { "Walking_Achievement_All",
                        "Walking_Achievement_Personal",
                        "Walking_Achievement_Group",
                        "Walking_Achievement_Special" };
                for (int i = 0; i < tabs.length; i++) {
                    if (v == tabs[i]) {

                        CGAConstant.setCountlyAndEvent("Award_Board",
                                "button_press", tabsToCountly[i], getActivity());

                        // setPagePoint only appends dots, so the old tab's dots must be removed
                        // before addPager builds the new set.
                        viewPoints.removeAllViews();
                        changeTab(i);
                        // A new tab always opens on its first page, and addPager reads viewIdx to
                        // place the pager. It must be reset before that call.
                        viewIdx = 0;
                        addPager(inflater, listManager.get(i));
                        tabSelected = i;
                        // With an empty list, the arrows and the share button are hidden and a "no
                        // trophy" notice shows. The share handler therefore never runs against an
                        // empty tab from this view.
                        if (listManager.get(i).size() == 0) {
                            btn_pre.setVisibility(View.GONE);
                            btn_next.setVisibility(View.GONE);
                            btn_share_container.setVisibility(View.GONE);
                            tv_notice_noTrophy
                                    .setVisibility(View.VISIBLE);
                        } else {
                            btn_pre.setVisibility(View.VISIBLE);
                            btn_next.setVisibility(View.VISIBLE);
                            // Right after addPager, the current item is viewIdx, which is 0. A
                            // trophy with time greater than 0 counts as earned, and only earned
                            // trophies show the share button.
                            if (listManager.get(tabSelected)
                                    .get(viewPager.getCurrentItem()).getTime() > 0) {
                               btn_share_container.setVisibility(View.VISIBLE);
                            } else {
                                btn_share_container.setVisibility(View.GONE);
                            }
                           tv_notice_noTrophy.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        };

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(listener);
        }

        // Builds the initial tab from tabSelected and viewIdx, which come from the constructor or
        // the restored state.
        changeTab(tabSelected);
        addPager(inflater, listManager.get(tabSelected));

        if (listManager.get(tabSelected).size() == 0) {
            btn_pre.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            btn_share_container.setVisibility(View.GONE);
            tv_notice_noTrophy.setVisibility(View.VISIBLE);
        } else {
            btn_pre.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            if (listManager.get(tabSelected).get(viewPager.getCurrentItem())
                    .getTime() > 0) {
                btn_share_container.setVisibility(View.VISIBLE);
            } else {
                btn_share_container.setVisibility(View.GONE);
            }
            tv_notice_noTrophy.setVisibility(View.GONE);
        }

        btn_pre.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // viewIdx is pre-decremented, so it never goes below 0. For example, on page 2 a
                // click moves to page 1, and on page 0 nothing happens.
                if (viewIdx > 0) {
                    viewPager.setCurrentItem(--viewIdx);
                }
            }
        });

        btn_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps viewIdx within 0 to getCount() - 1. For example, with 5 trophies a click
                // on page 4 does nothing.
                if (viewIdx < pAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(++viewIdx);
                }
            }
        });
        btn_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                {
                    // A locked trophy (time 0) shows the share_lock toast instead of sharing.
                    if (listManager.get(tabSelected)
                            .get(viewPager.getCurrentItem()).getTime() > 0) {
                        if (listManager.get(tabSelected).size() > 0) {
                            // Sharing goes ahead only while the static WalkingFragment.tutorClick
                            // flag is false. It is set to true before the action sheet opens.
                            if (!WalkingFragment.tutorClick) {
                                WalkingFragment.tutorClick = true;

                                if (NetworkManager
                                        .checkInternetConnected(getActivity())) {

                                    Bundle budle = new Bundle();
                                    // The Bundle gets the trophy's social image resource id and
                                    // its description under the keys read by the share action
                                    // sheet. It stays empty if the current item is past the list's
                                    // end.
                                    if (viewPager.getCurrentItem() < listManager
                                            .get(tabSelected).size()) {
                                        Trophy trophy = listManager
                                                .get(tabSelected)
                                                .get(viewPager
                                                        .getCurrentItem());
                                        budle.putInt("share_image_path",
                                                trophy.getSoc_pic());
                                        budle.putString("share_message_string",
                                                trophy.getTrophyDes());
                                    }

                                    CGAConstant.setCountlyAndEvent(
                                            "Award_Board", "button_press",
                                            "Walking_Trophy_Share",
                                            getActivity());

                                    MyUtilities
                                            .showActionSheet(
                                                    getActivity(),
                                                    AwardTrophyFragment.this,
                                                    budle,
                                                    CGAConstant.share_awardBoard);

                                }
                            }

                        }

                    } else {
                        Toast.makeText(
                                getActivity(),
                                getResources()
                                        .getString(R.string.share_lock),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
    }

    /**
     * Adds one dot per adapter page to viewPoints, a green dot labelled with the 1-based page
     * number at position and grey dots elsewhere. For example, count 5 and position 2 give grey,
     * grey, green "3", grey, grey. Existing children are not removed, so callers must clear
     * viewPoints first.
     */
    public void setPagePoint(int position) {
        viewPoints = (ViewGroup) v.findViewById(R.id.viewGroup);
        for (int i = 0; i < pAdapter.getCount(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (i == position) {
                green = inflater.inflate(R.layout.award_board_viewpoint_green,
                        null);
                TextView tv = (TextView) green.findViewById(R.id.pageNo);
                tv.setText("" + (position + 1));
                viewPoints.addView(green);
            } else {
                grey = inflater.inflate(R.layout.award_board_viewpoint_grey,
                        null);
                viewPoints.addView(grey);
            }
        }
    }

    /**
     * Gives the selected tab the green drawable and all other tabs the plain one. Nothing is
     * checked on range, and a selected index outside 0 to 3 leaves all tabs plain.
     */
    public void changeTab(int selected) {
        int press = R.drawable.community_tab_green2;
        int unpress = R.drawable.community_tab;
        for (int i = 0; i < tabs.length; i++) {
            if (i == selected)
                tabs[i].setImageResource(press);
            else
                tabs[i].setImageResource(unpress);
        }
    }

    /**
     * Replaces the adapter with one over the given list and moves to viewIdx. The page listener is
     * attached only after setCurrentItem, so this first move fires no onPageSelected, and
     * setPagePoint builds the dots directly. The screen-view event uses the first trophy's index
     * and is skipped for an empty list.
     */
    public void addPager(LayoutInflater inflater, ArrayList<Trophy> list) {
        pageViews = new ArrayList<View>();
        pAdapter = new TrophyPagerAdapter(getActivity(), list);

        viewPager = (ViewPager) v.findViewById(R.id.guidePages);

        viewPager.setAdapter(pAdapter);
        viewPager.setCurrentItem(viewIdx);
        viewPager.setOnPageChangeListener(new PageChangeListener(list));
        setPagePoint(viewIdx);
        if (list.size() > 0) {
            CGAConstant.setCountlyAndScreen("Walking_Trophy_"
                    + list.get(0).getIdx(), getActivity());
            Logger.log("GAV3_addPager" + list.get(0).getIdx());
        }
    }

    /**
     * Builds one inflated page per trophy on demand. The view itself is the key object returned to
     * ViewPager, which is why isViewFromObject compares the two directly.
     */
    public class TrophyPagerAdapter extends PagerAdapter {
        LayoutInflater inflater = null;
        /**
         * These fields hold only the views of the most recently built page and are overwritten on
         * each instantiateItem call.
         */
        private ImageView trophyView;
        private ImageView shadow;
        private ImageView lock;
        private TextView name;
        private TextView detail;
        private TextView status;
        private TextView description;


        public TrophyPagerAdapter(Context context, List<Trophy> list) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
        }

        List<Trophy> list;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout v = (LinearLayout) inflater.inflate(
                    R.layout.award_trophy_item2, null);
            trophyView = (ImageView) v.findViewById(R.id.trophy_l);
            trophyView.setImageResource(list.get(position).getPicId_L());
            shadow = (ImageView) v.findViewById(R.id.trophy_bg);
            shadow.setImageResource(list.get(position).getShadow());
            lock = (ImageView) v.findViewById(R.id.lock_mark);
            name = (TextView) v.findViewById(R.id.trophy_name);
            detail = (TextView) v.findViewById(R.id.trophy_detail);
            status = (TextView) v.findViewById(R.id.trophy_time);
            description = (TextView) v.findViewById(R.id.trophy_des);

            // A non-zero time means the trophy is unlocked. The lock mark is hidden and the time
            // is formatted into the already_get string. Otherwise, the trophy's large lock
            // drawable is set as the lock background and the status reads "lock".
            if (list.get(position).getTime() != 0) {
                lock.setVisibility(View.INVISIBLE);
                status.setText(String.format(
                        getResources().getString(R.string.already_get), list
                                .get(position).getTime()));

            } else {
                lock.setBackgroundResource(list.get(position).getLock_L());
                lock.setVisibility(View.VISIBLE);
                status.setText(getResources().getString(R.string.lock));

            }
            name.setText(list.get(position).getTrophyName());
            detail.setText(list.get(position).getShareString());
            description.setText(list.get(position).getTrophyDes());
            // The page must be added to the container before it is returned, and destroyItem
            // removes that same view.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count follows the list given at construction, so a new tab needs a new
            // adapter, which addPager supplies.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Bound to one tab's list by addPager and replaced together with the adapter on each tab
     * switch.
     */
    public class PageChangeListener extends SimpleOnPageChangeListener {
        List<Trophy> list;

        public PageChangeListener(List<Trophy> list) {
            this.list = list;

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

            // During a drag, position is the leftmost page in view. Storing it here lets the
            // prev/next buttons move from where the user swiped to, not only from where they last
            // clicked.
            viewIdx = position;
        }

        @Override
        public void onPageSelected(int position) {
            // Removes the dots and rebuilds them, as setPagePoint does, so that exactly one green
            // dot marks the page just selected.
            viewPoints.removeAllViews();

            CGAConstant.setCountlyAndScreen("Walking_Trophy_"
                    + list.get(position).getIdx(), getActivity());
            Logger.log("GAV3_onpagescrolled" + list.get(position).getIdx());
            for (int i = 0; i < list.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (i == position) {
                    green = inflater.inflate(
                            R.layout.award_board_viewpoint_green, null);
                    TextView tv = (TextView) green.findViewById(R.id.pageNo);
                    tv.setText("" + (position + 1));
                    viewPoints.addView(green);
                } else {
                    grey = inflater.inflate(
                            R.layout.award_board_viewpoint_grey, null);
                    viewPoints.addView(grey);
                }
            }
            // The share button shows only for an earned trophy. It reads through listManager and
            // tabSelected, which point to the same list as this listener's own list once the tab
            // click handler has run.
            if (listManager.get(tabSelected).get(viewPager.getCurrentItem())
                    .getTime() > 0) {
                btn_share_container.setVisibility(View.VISIBLE);
            } else {
                btn_share_container.setVisibility(View.GONE);
            }
        }

    }
}
