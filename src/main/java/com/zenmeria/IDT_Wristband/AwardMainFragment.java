/*
 * Shows the walking award shelf. It builds the personal step and streak trophies from the device's
 * daily step reports. It builds the group trophies, whose counts come from a server reward list
 * checked against stored daily steps. It lays the trophies out three per row in a ListView with
 * two tabs. onCreateView loads the strings, then the group and personal trophies, then fills
 * listManager, whose index 0 (all) and 1 (personal) match the tab index, and sizes the grid before
 * attaching the adapter. A step sync started in onAttach rebuilds the personal trophies when it
 * finishes, and tapping a cell opens AwardTrophyFragment with the tab, the cell's list index and
 * listManager.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GroupReward;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GroupRewardAPI;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AwardMainFragment extends BaseFragment {

	/**
	 * Created in onAttach, so the sync callback can post to it and have the personal rebuild run
	 * on the thread that attached the fragment instead of touching the views itself.
	 */
	private Handler syncHandler;
	private TextView tv_notice_noTrophy;
	private View v;
	/**
	 * noOfRows, totalTrophy and extra are shared between calculateRowsAndColms and the adapter,
	 * whose getCount and last-row handling read them, so the grid must be sized for a list before
	 * an adapter for that list is attached.
	 */
	private int noOfRows;
	private int totalTrophy;
	private int extra;
	private Date joinGroupDate;
	private Date rewardDate;

	/**
	 * Group reward items from the last response that had errorCode 0.
	 */
	private List<GroupReward.GroupRewardItem> list_gr;
	private ImageView[] tabs = new ImageView[2];
	/**
	 * Index into both tabs and listManager: 0 is the all tab, 1 the personal tab.
	 */
	private int tabSelected = 0;
	private int viewIdx = 0;
	private static final int pageMax = 12;

	/**
	 * Indexed by tab: 0 holds allTrophy, 1 holds pTrophy. Both lists are cleared and refilled in
	 * place, so an adapter built on them sees new contents after invalidateViews.
	 */
	private List<ArrayList<Trophy>> listManager = new ArrayList<ArrayList<Trophy>>();
	private ArrayList<Trophy> allTrophy = new ArrayList<Trophy>();
	private ListView listview;
	private ArrayAdapter adapter;

	/*personal award*/
	private ArrayList<Trophy> pTrophy = new ArrayList<Trophy>();
	// small pic
	private int[] pTrophyIdx = { R.drawable.awardboard_badge_thumbnail_walk1,
			R.drawable.awardboard_badge_thumbnail_walk2,
			R.drawable.awardboard_badge_thumbnail_walk3 };
	
	/**
	 * Social pictures, passed as the last Trophy argument and indexed in step with the matching
	 * name array.
	 */
	private int[] socPTrophyIdx = { R.drawable.social_steps5k,
			R.drawable.social_steps8k,
			R.drawable.social_steps10k };
	private int[] socGTrophyIdx = { R.drawable.social_fds2,
			R.drawable.social_fds5,
			R.drawable.social_fds10,
			R.drawable.social_fds20,
			R.drawable.social_fds100 };
	private int[] socSTrophyIdx = { R.drawable.social_cal3,
			R.drawable.social_cal7,
			R.drawable.social_cal30,
			R.drawable.social_cal60};

	// large pic
	private int[] pTrophyIdxL = { R.drawable.awardboard_largebadge_walk1,
			R.drawable.awardboard_largebadge_walk2,
			R.drawable.awardboard_largebadge_walk3 };
	// lock
	private int[] pTrophyLock = { R.drawable.awardboard_badge_thumbnail_walk_lockmask, R.drawable.awardboard_badge_thumbnail_walk_lockmask1 };
	// lock_L
	private int[] pTrophyLockL = { R.drawable.awardboard_largebadge_walk_back_lockmask, R.drawable.awardboard_largebadge_walk_back_lockmask1};

	// background
	private int[] pTrophyShadow = { R.drawable.awardboard_largebadge_walk_back, R.drawable.awardboard_largebadge_walk_back1 };
	
	/**
	 * Filled by loadString; its length sets how many personal step trophies loadTrophy creates.
	 */
	private String[] pTrophyName;
	private String[] pTrophyDetail;
	private String[] pTrophyDes;
	private String[] pTrophyShareString;

	/*group award*/
	private ArrayList<Trophy> gTrophy = new ArrayList<Trophy>();
	// small pic
	private int[] gTrophyIdx = { R.drawable.awardboard_badge_thumbnail_friend1,
			R.drawable.awardboard_badge_thumbnail_friend2,
			R.drawable.awardboard_badge_thumbnail_friend3,
			R.drawable.awardboard_badge_thumbnail_friend4,
			R.drawable.awardboard_badge_thumbnail_friend5 };
	// large pic
	private int[] gTrophyIdxL = { R.drawable.awardboard_largebadge_friend1,
			R.drawable.awardboard_largebadge_friend2,
			R.drawable.awardboard_largebadge_friend3,
			R.drawable.awardboard_largebadge_friend4,
			R.drawable.awardboard_largebadge_friend5 };
	// lock
	private int[] gTrophyLock = { R.drawable.awardboard_badge_thumbnail_friend_lockmask,
			R.drawable.awardboard_badge_thumbnail_friend_lockmask1 };
	// lock_L
	private int[] gTrophyLockL = { R.drawable.awardboard_largebadge_friend_lockmask,
			R.drawable.awardboard_largebadge_friend_lockmask1};
	//background
	private int[] gTrophyShadow = { R.drawable.awardboard_largebadge_friend_back };
	private String[] gTrophyName;
	private String[] gTrophyDetail;
	private String[] gTrophyDes;
	private String[] gTrophyShareString;

	/*special award*/
	private ArrayList<Trophy> sTrophy = new ArrayList<Trophy>();
	// small pic
	private int[] sTrophyIdx = { R.drawable.awardboard_badge_thumbnail_cal1,
			R.drawable.awardboard_badge_thumbnail_cal2,
			R.drawable.awardboard_badge_thumbnail_cal3,
			R.drawable.awardboard_badge_thumbnail_cal4 };
	// large pic
	private int[] sTrophyIdxL = { R.drawable.awardboard_largebadge_cal1,
			R.drawable.awardboard_largebadge_cal2,
			R.drawable.awardboard_largebadge_cal3,
			R.drawable.awardboard_largebadge_cal4 };
	// lock
	private int[] sTrophyLock = { R.drawable.awardboard_badge_thumbnail_cal_lockmask };
	// lock_L
	private int[] sTrophyLockL = { R.drawable.awardboard_largebadge_cal_lockmask };
	//background
	private int[] sTrophyShadow = { R.drawable.awardboard_largebadge_cal_back };
	private String[] sTrophyName;
	private String[] sTrophyDetail;
	private String[] sTrophyDes;
	private String[] sTrophyShareString;

	private ViewGroup viewPoints;
	private ViewGroup viewPics;

	private ImageView imageView;
	private ImageView[] imageViews;
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	/**
	 * Cells per row. ViewHolder holds exactly three cell layouts, so the adapter can index at most
	 * three cells per row.
	 */
	private int listItem = 3;
	
	/**
	 * When mode is 1, onCreateView opens the detail of trophy target on the personal tab at once,
	 * then sets mode back to 0 so the next view creation does not open it again.
	 */
	private int mode = 0;
	private int target = 0;
	
	public AwardMainFragment() {}
	public AwardMainFragment(int mode,int target) {
		this.mode = mode;
		this.target = target; 
	}
	/**
	 * Starts a step sync as soon as the fragment attaches. When the sync callback fires, the
	 * handler reloads the personal trophies from the newly synced reports.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		syncHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// New Trophy objects start with time 0, so the counts are rebuilt from zero.
				// Without the clears, each sync would append another seven entries. gTrophy is
				// left as it is.
				pTrophy.clear();
				allTrophy.clear();
				listManager.clear();
				loadString();
				loadTrophy();

				for (int i = 0; i < pTrophy.size(); i++) {
					allTrophy.add(pTrophy.get(i));
				}
				// The adapter holds these same list objects, and noOfRows is not recomputed here.
				// The personal list always has seven entries (three step, four streak), so the row
				// count stays valid.
				listManager.add(allTrophy);
				listManager.add(pTrophy);
				listview.invalidateViews();
			}
		};

		syncData(getActivity(), new WristbandCallBack<Boolean>() {

			@Override
			public void callback(int errorCode, Boolean t) {
				// Posted whatever errorCode is, so the rebuild also runs after a failed sync,
				// using the reports already stored.
				syncHandler.sendEmptyMessage(0);
			}
		}, false, WristbandAppHelper.SyncType.Step);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// tabSelected is always overwritten here, so a tab given to setCurrent before the view is
		// created is replaced by the argument or 0.
		if (getArguments() != null) {
			tabSelected = getArguments().getInt("tabSelected", 0);
		} else {
			tabSelected = 0;
		}

		v = inflater.inflate(R.layout.award_trophy_shelf2, container,false);
		listview = (ListView) v.findViewById(R.id.trophyList);
		tv_notice_noTrophy = (TextView) v.findViewById(R.id.no_trophy_notice);

		pTrophyShareString = new String[] { String.format(getString(R.string.share_person_content),5000),
				String.format(getString(R.string.share_person_content),8000),
				getString(R.string.share_max_person_content)};
		gTrophyShareString = new String[] { String.format(getString(R.string.share_group_content),2),
				String.format(getString(R.string.share_group_content),5),
				String.format(getString(R.string.share_group_content),10),
				String.format(getString(R.string.share_group_content),20),
				String.format(getString(R.string.share_group_content),100)};
		sTrophyShareString = new String[] { String.format(getString(R.string.share_canlendar_content),3),
				String.format(getString(R.string.share_canlendar_content),7),
				String.format(getString(R.string.share_canlendar_content),30),
				String.format(getString(R.string.share_canlendar_content),100) };
		// The description and detail arrays must be filled before getGroupReward and loadTrophy
		// below, which copy them by index into each Trophy. The detail text becomes the Trophy's
		// shareString.
		pTrophyDes = new String[] {getString(R.string.trophy_5k),
				getString(R.string.trophy_8k),
				getString(R.string.trophy_10K)};
		sTrophyDes = new String[] {getString(R.string.trophy_3day),
				getString(R.string.trophy_7day),
				getString(R.string.trophy_30day),
				getString(R.string.trophy_60day)};
		gTrophyDes = new String[] {getString(R.string.trophy_2p),
				getString(R.string.trophy_5p),
				getString(R.string.trophy_10p),
				getString(R.string.trophy_20p),
				getString(R.string.trophy_100p)};
		pTrophyDetail = new String[] { getString(R.string.trophy_detail_5k),
				getString(R.string.trophy_detail_8k),
				getString(R.string.trophy_detail_10k)};
		gTrophyDetail = new String[] { getString(R.string.trophy_detail_2p),
				getString(R.string.trophy_detail_5p),
				getString(R.string.trophy_detail_10p),
				getString(R.string.trophy_detail_20p),
				getString(R.string.trophy_detail_100p)};
		sTrophyDetail = new String[] { getString(R.string.trophy_detail_3d),
				getString(R.string.trophy_detail_7d),
				getString(R.string.trophy_detail_30d),
				getString(R.string.trophy_detail_60d)};
		
		
		ImageView back = (ImageView)v.findViewById(R.id.award_back_btn);
		MyUtilities.expandTouchArea(container, back, 20);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops back-stack entries up to and including the one named toWalkBadge. When the
				// back stack is empty, the tap does nothing.
				if (getActivity() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0)
					getActivity().getFragmentManager().popBackStack("toWalkBadge", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		
		// loadString must run before getGroupReward and loadTrophy, which index its name arrays.
		// getGroupReward only builds gTrophy and starts the request here; its counts arrive later
		// in the response callback.
		pTrophy.clear();
		allTrophy.clear();
		gTrophy.clear();
		listManager.clear();
		loadString();
		getGroupReward();
		loadTrophy();

		// allTrophy gets the same Trophy objects as pTrophy, so a count raised on one shows on
		// both tabs.
		for (int i = 0; i < pTrophy.size(); i++) {
			allTrophy.add(pTrophy.get(i));
		}

		listManager.add(allTrophy);
		listManager.add(pTrophy);

		// The detail fragment gets tab 1, so target is an index into pTrophy.
		if (mode == 1) {
			mode = 0;
			AwardTrophyFragment atf = new AwardTrophyFragment(1, target, listManager);
			getActivity().getFragmentManager().beginTransaction().hide(this)
					.add(R.id.main_fragment, atf).addToBackStack(null).commit();
		}

		// getCount returns noOfRows, so sizing must come before the adapter for the same list is
		// attached.
		calculateRowsAndColms(listManager.get(tabSelected));
		adapter = new MyCustomAdapter(getActivity(), R.layout.award_board_shelf_list, listManager.get(tabSelected));
		listview.setAdapter(adapter);

		// The notice shows only when the selected tab's list has no trophies.
		if (listManager.get(tabSelected).size() == 0) {
			tv_notice_noTrophy.setVisibility(View.VISIBLE);
		} else {
			tv_notice_noTrophy.setVisibility(View.GONE);
		}
		
		// tabs
		tabs[0] = (ImageView) v.findViewById(R.id.all);
		tabs[1] = (ImageView) v.findViewById(R.id.personal);

		changeTab(tabSelected);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only the first two names are reachable, because tabs holds two views and the
				// same i indexes both arrays.
				String[] tabsToCountly = { "Walking_Achievement_All",
						"Walking_Achievement_Personal",
						"Walking_Achievement_Group",
						"Walking_Achievement_Special"};
				
				for (int i = 0; i < tabs.length; i++) {
					if (v == tabs[i]) {
						
						CGAConstant.setCountlyAndEvent("Award_Board","button_press", tabsToCountly[i], getActivity());
					
						changeTab(i);
						// Same order as in onCreateView: the grid is sized for the new list first,
						// then a new adapter is attached, and only then is tabSelected updated for
						// the cell click listeners.
						calculateRowsAndColms(listManager.get(i));
						adapter = new MyCustomAdapter(getActivity(),
								R.layout.award_board_shelf_list, listManager.get(i));
						listview.setAdapter(adapter);
						tabSelected = i;

						if (listManager.get(i).size() == 0) {
							tv_notice_noTrophy.setVisibility(View.VISIBLE);
						} else {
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

		return v;
	}

	/**
	 * Replaces each name array with a new one read from resources. Trophies built after this call
	 * take these names; ones already built keep their old strings.
	 */
	public void loadString() {
		String[] pTrophyNameTemp={getResources().getString(R.string.steps5k),
				getResources().getString(R.string.steps8k),
				getResources().getString(R.string.steps10k)};
		pTrophyName=pTrophyNameTemp;
		
		String[] gTrophyNameTemp={getResources().getString(R.string.m2),
				getResources().getString(R.string.m5),
				getResources().getString(R.string.m10),
				getResources().getString(R.string.m20),
				getResources().getString(R.string.m100)};
		gTrophyName=gTrophyNameTemp;
		
		String[] sTrophyNameTemp={getResources().getString(R.string.s3),
				getResources().getString(R.string.s7),
				getResources().getString(R.string.s30),
				getResources().getString(R.string.s60)};
		sTrophyName=sTrophyNameTemp;

	}
	/**
	 * Gives the selected tab the pressed image and every other tab the unpressed one; selected
	 * must be a valid index into tabs.
	 */
	public void changeTab(int selected) {
		int press = R.drawable.community_tab_green2;
		int unpress = R.drawable.community_tab;

		for (int i = 0; i < tabs.length; i++) {
			if (i == selected) {
				tabs[i].setImageResource(press);
			} else {
				tabs[i].setImageResource(unpress);
			}
		}
	}

	
	/**
	 * viewIdx is stored only; tabSelected is replaced in onCreateView.
	 */
	public void setCurrent(int tab, int pagerIdx) {
		this.tabSelected = tab;
		this.viewIdx = pagerIdx;
	}

	/**
	 * Keeps a row's three cell layouts in column order, stored as the row view's tag so recycled
	 * rows skip the lookups.
	 */
	static class ViewHolder {
		ArrayList<LinearLayout> imgList = new ArrayList<LinearLayout>();
	}

	/**
	 * Renders one row for every three trophies of list. It is built with no items of its own and
	 * takes its count from the fragment's noOfRows, so list is its only data source.
	 */
	public class MyCustomAdapter extends ArrayAdapter {

		Context context;
		int rowXmlId;
		ArrayList<Trophy> list;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Trophy> list) {
			super(context, textViewResourceId);
			this.rowXmlId = textViewResourceId;
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Comes from the last calculateRowsAndColms call, not from list, so the two must
			// describe the same list.
			return noOfRows;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			View v = convertView;

			/*
			 * A non-null convertView is a recycled row, so only its contents are
			 * updated instead of inflating a new row layout.
			 * */
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = mInflater.inflate(rowXmlId, null, false);

				LinearLayout image1 = (LinearLayout) v.findViewById(R.id.trophyV1);
				LinearLayout image2 = (LinearLayout) v.findViewById(R.id.trophyV2);
				LinearLayout image3 = (LinearLayout) v.findViewById(R.id.trophyV3);

				holder.imgList.add(image1);
				holder.imgList.add(image2);
				holder.imgList.add(image3);

				// to store views incide layout
				v.setTag(holder);
			} else {
				// get views incide layout
				holder = (ViewHolder) v.getTag();
			}

			// last, partially filled row
			if ((position == noOfRows - 1) && extra != 0) {
				// Only the last row comes here, and only when extra is not 0; its first extra
				// cells are filled. Example: 7 trophies give 3 rows and extra 1, so row 2 fills
				// cell 0 with k = 3*2+0 = 6.
				for (int i = 0; i < extra; i++) {
					holder.imgList.get(i).setVisibility(View.VISIBLE);

					// Maps row and column to the list index: row 1, column 2 gives k = 3*1+2 = 5.
					final int k = listItem * position + i;
					LinearLayout ll = holder.imgList.get(i);

					ImageView iv = (ImageView) ll
							.findViewById(R.id.trophy_img);
					iv.setBackgroundResource(list.get(k).getPicId());// change
																		// image
					ImageView iv2 = (ImageView) ll.findViewById(R.id.lock_mark);
					iv2.setBackgroundResource(list.get(k).getLock());

					// 影子
					iv = (ImageView) ll.findViewById(R.id.trophy_shadow);
					iv.setVisibility(View.VISIBLE);
					TextView tv = (TextView) ll.findViewById(R.id.trophy_status);

					// time counts how many times the trophy was earned. A non-zero time shows the
					// count and hides the lock mask; 0 shows the lock text and mask.
					if (list.get(k).getTime() != 0) {

						tv.setText(String.format(getResources().getString(R.string.already_get), list.get(k).getTime()));
						iv2.setVisibility(View.INVISIBLE);
					} else {

						tv.setText(getResources().getString(R.string.lock));
						iv2.setVisibility(View.VISIBLE);
					}

					// This branch hides this fragment and adds the detail fragment on top, so this
					// fragment's views stay alive underneath.
					ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.log("" + list.get(k).getTrophyName());

							AwardTrophyFragment atf = new AwardTrophyFragment(tabSelected, k, listManager);
							getActivity().getFragmentManager().beginTransaction().hide(AwardMainFragment.this).add(R.id.main_fragment, atf).addToBackStack(null).commit();
						}
					});
					// The cell's view id becomes its list index k.
					ll.setId(k);
				}
				// A recycled row may come from a full row with all cells visible, so the unused
				// cells must be hidden again here.
				for (int i = extra; i < listItem; i++) {
					holder.imgList.get(i).setVisibility(View.INVISIBLE);
				}

			} else {

				// Full rows fill all three cells, which needs list to hold at least 3*(position+1)
				// trophies.
				for (int i = 0; i < listItem; i++) {
					// Made visible again because a recycled view may be the former last row with
					// hidden cells.
					holder.imgList.get(i).setVisibility(View.VISIBLE);

					final int k = listItem * position + i;
					LinearLayout ll = holder.imgList.get(i);

					ImageView iv = (ImageView) ll
							.findViewById(R.id.trophy_img);
					iv.setBackgroundResource(list.get(k).getPicId());// change
																		// image
					ImageView iv2 = (ImageView) ll.findViewById(R.id.lock_mark);
					iv2.setBackgroundResource(list.get(k).getLock());
					iv = (ImageView) ll.findViewById(R.id.trophy_shadow);
					iv.setVisibility(View.VISIBLE);

					TextView tv = (TextView) ll.findViewById(R.id.trophy_status);

					if (list.get(k).getTime() != 0) {

						tv.setText(String.format(getResources().getString(R.string.already_get), list.get(k).getTime()));
						iv2.setVisibility(View.INVISIBLE);

					} else {

						tv.setText(getResources().getString(R.string.lock));
						iv2.setVisibility(View.VISIBLE);

					}

					// Unlike the last-row branch, this one replaces this fragment in the container
					// with the detail fragment.
					ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Logger.log("" + list.get(k).getTrophyName());
							Logger.log(tabSelected + " " + k);

							AwardTrophyFragment atf = new AwardTrophyFragment(
									tabSelected, k, listManager);
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.replace(R.id.main_fragment, atf)
									.addToBackStack(null).commit();

						}
					});
					ll.setId(k);

				}
			}
			return v;
		}
	}

	/**
	 * Creates the five group trophies with zero counts, then requests the user's group rewards.
	 * Each reward dated on or after the group join date whose stored daily steps reach 10000
	 * raises one group trophy count. The request is asynchronous, so counts appear only after the
	 * response, which redraws the list.
	 */
	public void getGroupReward() {

		// 按照實際idx加入
		for (int i = 0; i < gTrophyName.length; i++) {

			// idx runs 7 to 11. Only the last group trophy uses the second pair of lock masks.
			if (i == gTrophyName.length - 1) {
				gTrophy.add(new Trophy(i + 7, gTrophyIdx[i], gTrophyIdxL[i],
						gTrophyShadow[0], gTrophyLock[1], gTrophyLockL[1],
						gTrophyName[i],gTrophyDetail[i],gTrophyDes[i],socGTrophyIdx[i]));
			} else {
				gTrophy.add(new Trophy(i + 7, gTrophyIdx[i], gTrophyIdxL[i],
						gTrophyShadow[0], gTrophyLock[0], gTrophyLockL[0],
						gTrophyName[i],gTrophyDetail[i],gTrophyDes[i],socGTrophyIdx[i]));
			}

		}

		GroupRewardAPI data = new GroupRewardAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the app language, device fields from GsonConstant, and the user id
		// and session from ApplicationController.
		params.put("lang", PrefsHandler.instance().getAppLanguage());
		params.put("device", "" + GsonConstant.Device);
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		data.setParams(params);

		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("server Group award response " + response.toString());
				Gson g = new Gson();
				// 判斷是否有異常
				GroupReward j2 = g.fromJson(response.toString(),
						GroupReward.class);

				Logger.log("response parse error " + j2.getErrorCode() + "  ");
				// errorCode 0 means success. Any other value is only logged, and every count stays
				// at 0.
				if (j2.getErrorCode() == 0) {

					list_gr = j2.getResult();

					if (list_gr.size() != 0) {
						for (int index = 0; index < list_gr.size(); index++) {

							GroupReward.GroupRewardItem gr = list_gr.get(index);

							List<GroupReward.RewardList> rl = gr.getRewardList();

							if (rl != null) {
								// Sets the joinGroupDate field. The per-reward check below parses
								// the full join date string separately.
								String joinGroupDateString = gr.getJoinGroupDate();
								SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
								try {
									joinGroupDate = simpledateformat.parse(gr.getJoinGroupDate().subSequence(0, 11).toString());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								for (int z = 0; z < rl.size(); z++) {
									
									String rewardDateString = rl.get(z).getRewardDate();
									SimpleDateFormat simpledateformat_parser = new SimpleDateFormat("yyyy-MM-dd");
									
									try {
										// Rewards dated before the join date are skipped. If
										// either date fails to parse, the catch falls through and
										// the reward is still checked against the step database.
										Date joinDate = simpledateformat_parser.parse(joinGroupDateString);
										Date rewardedDate = simpledateformat_parser.parse(rewardDateString);
										if (joinDate.compareTo(rewardedDate) > 0) {
											continue;
										}
										System.out.println(joinDate + " - dateString1 is an earlier date than " + rewardDateString + " - dateString2");
									} catch (ParseException e) {
										e.printStackTrace();
									}
									

									DBManager2 db2 = DBManager2.instance();

									Logger.log("str=" + rewardDateString);

									// Looks up daily steps by the same date string in the local
									// database; a missing day adds nothing.
									StepInfo tempInfo = db2
											.findStepDailyByDateString(rewardDateString);

									if (tempInfo == null) {

									} else {
										// rewardId is offset by 8: ids 8 to 12 map to gTrophy
										// indexes 0 to 4.
										if (tempInfo.getSteps() >= 10000) {
											(gTrophy.get(rl.get(z).getRewardId() - 8))
													.increase();
										}
									}

								}

							}

						}
					}

					// Redraws the rows so they show the counts just raised.
					listview.invalidateViews();

				} else {
					Logger.log("error code " + j2.getErrorCode());
					Logger.log("error msg " + j2.getErrorMessage());
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		data.getAPIData();
	}

	/**
	 * Adds one dot per page in pageViews to viewPoints, the first white and the rest grey. It then
	 * attaches the pager adapter and a change listener that receives the dots. pageViews,
	 * viewPoints and viewPager must be set before calling.
	 */
	public void setPagePoint() {
		// 存放小圓點图像的集合
		imageViews = new ImageView[pageViews.size()];

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(50, 0, 50, 0);// 与左右两边有边距
			imageViews[i] = imageView;

			if (i == 0) {
				// 默認第一個圓點是白色
				imageViews[i].setBackgroundResource(R.drawable.circle_white);
			} else {
				// 其他圓點均為灰色
				imageViews[i].setBackgroundResource(R.drawable.circle_grey);
			}

			viewPoints.addView(imageViews[i]);
		}
		// 設置Adapter
		viewPager.setAdapter(new GuidePageAdapter(pageViews, getActivity()));
		// 設置滑動监听器
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(
				imageViews));

	}

	/**
	 * Appends seven personal trophies to pTrophy: three step trophies at idx 0 to 2 and four
	 * streak trophies at idx 3 to 6. It then counts them from the device step reports. It appends
	 * without clearing, so callers clear pTrophy first; the get(0) to get(6) calls below rely on
	 * these seven being the first entries.
	 */
	public void loadTrophy() {

		// 按照實際idx加入，特別注意背後陰影抓對
		for (int i = 0; i < pTrophyName.length; i++) {
			// The third step trophy takes the second shadow and lock masks; the others take the
			// first.
			if (i == 2) {
				pTrophy.add(new Trophy(i, pTrophyIdx[i], pTrophyIdxL[i],
						pTrophyShadow[1], pTrophyLock[1], pTrophyLockL[1],
						pTrophyName[i],pTrophyDetail[i],pTrophyDes[i],socPTrophyIdx[i]));
			} else {
				pTrophy.add(new Trophy(i, pTrophyIdx[i], pTrophyIdxL[i],
						pTrophyShadow[0], pTrophyLock[0], pTrophyLockL[0],
						pTrophyName[i],pTrophyDetail[i],pTrophyDes[i],socPTrophyIdx[i]));
			}
		}

		// 按照實際idx加入，特別注意背後陰影抓對
		for (int i = 0; i < sTrophyName.length; i++) {
			// idx 3 to 6 follow the step trophies, so get(3) to get(6) below are the 3, 7, 30 and
			// 60 day streak trophies in sTrophyName order.
			pTrophy.add(new Trophy(i + 3, sTrophyIdx[i], sTrophyIdxL[i],
					sTrophyShadow[0], sTrophyLock[0], sTrophyLockL[0],
					sTrophyName[i],sTrophyDetail[i],sTrophyDes[i],socSTrophyIdx[i]));
		}

		DailyStepReport dr;
		List<DailyStepReport> dReport = MyUtilities.getDeviceStepReport(WalkingSdkManager.instance(), getActivity());

		// Keep only the records from 2015 onwards
		List<DailyStepReport> dReport2 = new ArrayList<DailyStepReport>();
		for (DailyStepReport report_item : dReport) {
			String date = report_item.getDayRaw();
			// The year is the first four characters of the raw day, so "2014-12-31" is dropped and
			// "2015-01-01" kept.
			int year = Integer.parseInt(date.substring(0, 4));
			if (!(year < 2015)) {
				dReport2.add(report_item);
			}
		}

		String previous = "";
		String current = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date c = new Date();
		current = sdf.format(c);

		int day = 0;

		Long h = Long.valueOf(0);

		Logger.log("trophy record " + dReport2.size());

		for (int i = 0; i < dReport2.size(); i++) {
			dr = dReport2.get(i);
			h = dr.getStep();
			String date = dr.getDayRaw();
			Calendar cal = Calendar.getInstance();
			// If parsing fails, cal keeps the current time, and the day-before check compares
			// previous with yesterday's date.
			try {
				cal.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Logger.log("date testing " + i + ")  " + previous + " "+ sdf.format(cal.getTime()));
			// For the first entry previous is empty, so day always starts at 0. previous is set
			// only after the comparison, so each entry is checked against the one before it.
			cal.add(Calendar.DATE, -1);

			if (!sdf.format(cal.getTime()).equals(previous)) {
				day = 0;
			}
		
			previous = date;

			// The thresholds nest: 12000 steps count toward the 10k, 8k and 5k trophies; 9000
			// counts toward 8k and 5k and ends the streak.
			if (h >= 10000) {
				pTrophy.get(2).increase();
				pTrophy.get(1).increase();
				pTrophy.get(0).increase();
				
				// count a streak trophy each time the run of 10k days reaches a multiple of its length
				day++;
				// day counts consecutive entries of dReport2 at or above 10000 steps, in list
				// order, and goes back to 0 on any lower entry. It also goes back to 0 when the
				// previous date is not the day before. Example: seven such entries in a row count
				// the 3-day trophy twice, at 3 and 6, and the 7-day trophy once.
				if(day % 3 == 0)
				{
					pTrophy.get(3).increase();
				}
				if(day % 7 == 0)
				{
					pTrophy.get(4).increase();
				}
				if(day % 30 == 0)
				{
					pTrophy.get(5).increase();
				}
				if(day % 60 == 0)
				{
					pTrophy.get(6).increase();
				}
			} else if (h >= 8000) {
				pTrophy.get(1).increase();
				pTrophy.get(0).increase();
				day = 0;
			} else if (h >= 5000) {
				pTrophy.get(0).increase();
				day = 0;
			} else {
				day = 0;
			}
		}
	}

	public List<ArrayList<Trophy>> getList() {
		return listManager;
	}

	/**
	 * Holds one trophy's picture resources and texts, plus time, the number of times it was
	 * earned; a time of 0 shows it as locked on the shelf.
	 */
	public static class Trophy {
		private int idx;
		private int picId;
		private int picId_L;
		private int shadow;
		private int lock;
		private int lock_L;
		private int time;
		private String trophyName;
		private String shareString;
		private String trophyDes;
		private int soc_pic;

		public Trophy(int idx, int picId, int picId_L, int shadow,
				int lock, int lock_L, String name,String shareString,String trophyDes,int soc_pic) {
			super();
			this.idx = idx;
			this.picId = picId;
			this.picId_L = picId_L;
			this.shadow = shadow;
			this.lock = lock;
			this.lock_L = lock_L;
			this.trophyName = name;
			this.time = 0;
			this.shareString = shareString;
			this.trophyDes = trophyDes;
			this.soc_pic = soc_pic;

		}
		
		public int getSoc_pic() {
			return soc_pic;
		}

		public String getTrophyDes() {
			return trophyDes;
		}
		
		public String getShareString() {
			return shareString;
		}

		public void setShareString(String shareString) {
			this.shareString = shareString;
		}

		/**
		 * The only way time changes. Counts only grow, so a recount needs new Trophy objects.
		 */
		public void increase() {
			this.time++;
		}

		public int getIdx() {
			return idx;
		}

		public int getPicId() {
			return picId;
		}

		public int getPicId_L() {
			return picId_L;
		}

		public int getShadow() {
			return shadow;
		}

		public int getLock() {
			return lock;
		}

		public int getLock_L() {
			return lock_L;
		}

		public String getTrophyName() {
			return trophyName;
		}

		public int getTime() {
			return time;
		}

	}

	/**
	 * Sets noOfRows and extra for list at listItem cells per row. Seven trophies give 7/3 = 2 full
	 * rows and extra 1, so 3 rows; six give 2 rows and extra 0; an empty list gives 0 rows.
	 */
	public void calculateRowsAndColms(ArrayList<Trophy> list) {

		totalTrophy = 0;
		noOfRows = 0;
		extra = 0;
		totalTrophy = list.size();

		// One or two trophies give a single row, and extra stays 0.
		if (totalTrophy < listItem && totalTrophy > 0) {
			noOfRows = 1;
		} else {
			noOfRows = totalTrophy / listItem;
			extra = totalTrophy % listItem;
			noOfRows = extra != 0 ? (noOfRows + 1) : noOfRows;
		}
		Logger.log("row=" + noOfRows + " extra=" + extra + " total="
				+ totalTrophy);
	}
	
	/**
	 * Reports the screen to analytics on every start, including returns from the detail fragment.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Walking_Achievement", getActivity());
	}
	
}
