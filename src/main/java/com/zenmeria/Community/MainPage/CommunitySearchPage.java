/*
 * Shows a searchable list of either friends or groups handed in at construction, and narrows it as
 * the user types. The SearchType chooses which list, adapter, hint and tap action are used. Each
 * inner adapter filters the page's full list by case-insensitive substring and swaps its own shown
 * list for the result. Tapping a row hides the keyboard and stacks a profile or group page over
 * this one, while the close button pops the back stack. The type and both lists go into the saved
 * state as JSON, so a re-created instance can rebuild them.
 */
package com.zenmeria.Community.MainPage;

import android.app.Fragment;
import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.OtherUserProfilePageFragment;
import com.zenmeria.Network.DownloadImageController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunitySearchPage extends BaseFragment {
	SearchType type;
	/**
	 * Full, unfiltered lists; only the one matching type is set, and the filters always search
	 * these rather than what is currently shown.
	 */
	List<CommunityUser> userList;
	List<CommunityGroup> groupList;

	ListView lvResult;
	TextView tvSearch;
	/**
	 * Only the adapter for the current type is created in onCreateView; the other stays null.
	 */
	CommunitySearchPage.UserAdapter userAdapter;
	CommunitySearchPage.GroupAdapter groupAdapter;

	/**
	 * Used when the system re-creates the fragment; the type and the list then come back from the
	 * saved state in onCreate.
	 */
	public CommunitySearchPage() {
	}

	/**
	 * Friends are ranked 1..n in the order given, so the list must already be sorted as the ranks
	 * should read. A rank stays with its user after filtering, so a filtered list can show 04
	 * right after 01. Groups are stored unchanged, and the unchecked cast means list must hold the
	 * element type that matches type.
	 */
	public CommunitySearchPage(SearchType type, List<?> list) {
		this.type = type;

		if (type == SearchType.FRIEND) {
			userList = (List<CommunityUser>) list;
			for (int i = 0; i < userList.size(); i++) {
				userList.get(i).setRank(i + 1);
			}
			CGAConstant.setCountlyAndScreen("Friend_Search", getActivity());
		} else if (type == SearchType.GROUP) {
			groupList = (List<CommunityGroup>) list;
			CGAConstant.setCountlyAndScreen("Group_Search", getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores what onSaveInstanceState wrote; the list this type does not use was saved as
		// the JSON text null and comes back as null.
		if (savedInstanceState != null) {
			type = (SearchType) savedInstanceState.getSerializable("type");
			userList = new Gson().fromJson(savedInstanceState.getString("userList"),
					new TypeToken<List<CommunityUser>>(){}.getType());
			groupList = new Gson().fromJson(savedInstanceState.getString("groupList"),
					new TypeToken<List<CommunityGroup>>(){}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("type", type);
		outState.putString("userList", new Gson().toJson(userList));
		outState.putString("groupList", new Gson().toJson(groupList));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.community_search, container, false);

		lvResult = (ListView) v.findViewById(R.id.search_result_view);
		tvSearch = (TextView) v.findViewById(R.id.tv_search);
		tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action and leaves other editor actions to
				// default handling; performSearch only logs, because the list is already filtered
				// on each text change.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(v.getText().toString().toLowerCase());
					handled = true;
				}
				return handled;
			}
		});
		
		tvSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                
                
                Logger.log("searchString: " + cs);

                // Filters on every keystroke through the adapter made for this type; the Filter
                // runs the matching off the UI thread and publishes the result back on it.
                if (type == SearchType.FRIEND) {
                userAdapter.getFilter().filter(cs);
                } else if (type == SearchType.GROUP) {
                
                    groupAdapter.getFilter().filter(cs);
                }
        
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
                 
            }

            @Override
            public void afterTextChanged(Editable arg0) {
             
            }

          });

		if (type == SearchType.FRIEND) {
			tvSearch.setHint(getString(R.string.community_search_hint));
			userAdapter = new CommunitySearchPage.UserAdapter(getActivity(), userList);
			lvResult.setAdapter(userAdapter);
			lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the profile page is stacked on top.
					imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),	InputMethodManager.RESULT_UNCHANGED_SHOWN);

					CommunityUser user = (CommunityUser) userAdapter.getItem(position);
							
					Fragment fragment =  OtherUserProfilePageFragment.newInstance(user.getUserId());
					// Hiding this fragment and adding the new one with addToBackStack keeps this
					// view, so Back shows the search results again as they were left.
					getActivity().getFragmentManager().beginTransaction().hide(CommunitySearchPage.this).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
				}
			});
		} else if (type == SearchType.GROUP) {
			tvSearch.setHint(getString(R.string.community_search_hint_2));
			groupAdapter = new CommunitySearchPage.GroupAdapter(getActivity(), groupList);
			lvResult.setAdapter(groupAdapter);
			lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),	InputMethodManager.RESULT_UNCHANGED_SHOWN);

					CommunityGroup group = (CommunityGroup) groupAdapter.getItem(position);

					Fragment fragment = CommunityGroupPage.newInstance(
							group.getGroupId(), "");
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunitySearchPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();
				}
			});
		}

		// Close hides the keyboard and pops the back stack, which assumes this page was added to
		// it.
		ImageView closeBtn = (ImageView) v.findViewById(R.id.iv_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				getActivity().getFragmentManager().popBackStack();
			}
		});

		return v;
	}

	private void performSearch(String searchStr) {
		Logger.log("search button clicked");
		
	}
	
	/**
	 * Same rule as in the group list adapter: a char in U+4E00..U+9FBF counts 2, any other counts
	 * 1.
	 */
	public int getCharVisualLength(char tempChar) {
		String str = Character.toString(tempChar);
		if (str == null) {
			return 0;
		} else {

			String regex = "[\\u4E00-\\u9FBF]+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str.trim());
			if (m.find()) {
				return 2;
			} else {
				return 1;
			}
		}

	}

	public int getVisualLength(String strName) {
		char[] ch = strName.toCharArray();
		int visualLength = 0; // visual string length: a Chinese character counts 2, any other character counts 1.
		for (int j = 0; j < ch.length; j++) {
			visualLength += getCharVisualLength(ch[j]);
		}
		return visualLength;
	}
	
	/**
	 * Uses three sizes instead of six: a visual length of 30 or more gets M, 20 to 29 gets L, and
	 * less than 20 gets XL. A name of 12 CJK characters measures 24 and gets L.
	 */
	public void setTextSizeWithText(TextView view, Context context) {		
    	int textLengthForRequired = getVisualLength(view.getText().toString());		
		if (textLengthForRequired >= 30) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_M));
		} else if (textLengthForRequired >= 20) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_L));
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.community_group_text_XL));
		}
    }

	/**
	 * Backs the friend list. The ArrayAdapter is built with no resource and no items, and getItem,
	 * getCount and getView all read users instead, which filtering replaces.
	 */
	public class UserAdapter extends ArrayAdapter<CommunityUser> {
		public List<CommunityUser> users;
		DownloadImageController mDownloadImageController;

		public UserAdapter(Context context, List<CommunityUser> users) {
			super(context, 0);
			this.users = users;
			
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}

		@Override
		public CommunityUser getItem(int position) {
			return users.get(position);
		}

		@Override
		public int getCount() {
			return users.size() > 0 ? users.size() : 0;
		}
				
	    /**
	     * Each call builds a new Filter: performFiltering reads the page's userList on a worker
	     * thread, and publishResults swaps users on the UI thread and redraws. An empty query
	     * matches every name, since any string contains the empty string; after lowercasing, "an"
	     * matches both "Stand" and "ANT".
	     */
	    @Override
	    public Filter getFilter() {
	        return new Filter() {
	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {                
	                users = (List<CommunityUser>) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	          
	                FilterResults results = new FilterResults();
	                ArrayList<CommunityUser> FilteredArrayNames = new ArrayList<CommunityUser>();

	                constraint = constraint.toString().toLowerCase();
	                // Every user name must be non-null, or toLowerCase throws inside the filter.
	                for (int i = 0; i < userList.size(); i++) {
	                    String name = userList.get(i).getUserName();
	                    if (name.toLowerCase().contains(constraint.toString()))  {
	                        FilteredArrayNames.add(userList.get(i));
	                    }
	                }

	                results.count = FilteredArrayNames.size();
	                results.values = FilteredArrayNames;
	                return results;              
	            }
	        };
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.community_expandable_list_item_friend, null);
			}

			// If position is beyond the current list, the view is returned without binding.
			if (users.size() > position) {
				final CommunityUser user = users.get(position);

				TextView userName = (TextView) convertView.findViewById(R.id.friend_name);
				userName.setText(user.getUserName());
				setTextSizeWithText(userName, getActivity());

				TextView userStep = (TextView) convertView.findViewById(R.id.friend_step);
				TextView stepTitle = (TextView) convertView .findViewById(R.id.friend_step_count_by);
				LinearLayout ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
				TextView userRank = (TextView) convertView.findViewById(R.id.tv_rank);
				userStep.setText(user.getCurrentStep() + "");
				stepTitle.setText(getActivity().getString(R.string.community_step_count));

				// Zero-pads to two digits: rank 3 shows "03" and rank 120 shows "120".
				userRank.setText(String.format("%02d", user.getRank()));

				// for set ll_star count
				ll_star.removeAllViews();
				// Old stars are removed first because the row may be recycled; at most 7 stars are
				// added, whatever getStarNum returns.
				for (int i = 0; i < user.getStarNum() && i < 7; i++) {
					ImageView starView = new ImageView(getActivity());
					starView.setBackgroundResource(R.drawable.stars);
					ll_star.addView(starView);
				}

				ImageView userProfilePicStatus = (ImageView) convertView.findViewById(R.id.friend_profile_pic_status);
				
				// The status marker is always hidden in search results.
				userProfilePicStatus.setVisibility(View.INVISIBLE);
				
				ImageView userProfilePic = (ImageView) convertView.findViewById(R.id.friend_profile_pic);

				mDownloadImageController.LoadImage(user.getIcon(), userProfilePic);
			}

			return convertView;
		}
	}
	
	/**
	 * Group counterpart of UserAdapter, with the same filter and list-swapping scheme over
	 * groupList and group names.
	 */
	public class GroupAdapter extends ArrayAdapter<CommunityGroup> {
		public List<CommunityGroup> groups;
		DownloadImageController mDownloadImageController;

		public GroupAdapter(Context context, List<CommunityGroup> group ) {
			super(context, 0);
			groups = group;
			mDownloadImageController = new DownloadImageController();
			mDownloadImageController.Init();
		}

		@Override
		public CommunityGroup getItem(int position) {
			return groups.get(position);
		}

		@Override
		public int getCount() {
			return groups.size() > 0 ? groups.size() : 0;
		}
		
		
	    @Override
		public Filter getFilter() {
	        return new Filter() {
	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {                
	            	groups = (List<CommunityGroup>) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	          
	                FilterResults results = new FilterResults();
	                ArrayList<CommunityGroup> FilteredArrayNames = new ArrayList<CommunityGroup>();

	                constraint = constraint.toString().toLowerCase();
	                for (int i = 0; i < groupList.size(); i++) {
	                    String name = groupList.get(i).getGroupName();
	                    if (name.toLowerCase().contains(constraint.toString()))  {
	                        FilteredArrayNames.add(groupList.get(i));
	                    }
	                }

	                results.count = FilteredArrayNames.size();
	                results.values = FilteredArrayNames;
	                return results;              
	            }
	        };
	    }

	    

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.community_expandable_list_item_group, null);
			}

			if (groups.size() > position) {
				CommunityGroup group = groups.get(position);
				// Search rows show no unread count; the row layout carries a badge, so it is
				// hidden on each bind.
				convertView.findViewById(R.id.unread_msg_container).setVisibility(View.INVISIBLE);
				TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
				groupName.setText(group.getGroupName());

				TextView groupMember = (TextView) convertView.findViewById(R.id.group_member);
				groupMember.setText(getString(R.string.community_member_num, group.getMemberNum()));

				TextView groupStep = (TextView) convertView.findViewById(R.id.group_step);
				groupStep.setText(group.getAvgStep() + "");

				ImageView groupProfilePic = (ImageView) convertView.findViewById(R.id.group_profile_pic);

				mDownloadImageController.LoadImage(group.getGroupImage(), groupProfilePic);
			}

			return convertView;
		}
	}
	
	/**
	 * Chosen at construction and kept in saved state; every type check in this page branches on
	 * it.
	 */
	public enum SearchType {
		FRIEND, GROUP,
	}
}
