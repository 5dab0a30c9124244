package com.zenmeria.Community.MainPage;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetGroupDetailAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.model.GroupDetail;
import com.zenmeria.model.GroupFeedDetail;
import com.zenmeria.model.GroupMemberDetail;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.ywb.YWBMainFragment;
import com.zenmeria.zxing.GroupQrCodeActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

import org.apache.http.conn.ConnectTimeoutException;

public class CommunityGroupPage extends BaseFragment {

	SharedPreferences sharedPref;

	View v;
	int dayType = 1;

	ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForAdd = new ArrayList<GroupFeedDetail.ResultItem>();
	ArrayList<GroupFeedDetail.ResultItem> newChatMsgListForDisplay = new ArrayList<GroupFeedDetail.ResultItem>();
	HashMap<Integer, GroupFeedDetail.ResultItem> newChatMsgMap = new HashMap<Integer, GroupFeedDetail.ResultItem>();
	GroupMemberDetail groupMemberDetail;
	List<GroupMemberDetail.Result.GroupMembers> groupmembers;
	List<GroupFeedDetail.ResultItem> groupmessages;
	GroupMessageAdapter groupMessageAdapter;
	GroupMemberAdapter groupMemberAdapter;
	int unreadMsgSize = 0;
	int msgAdded = 0;

	/* Pull to refresh */
	private PullToRefreshListView chat_listView;
	boolean pullToRefresh = false;

	ListView listView;
	GroupDetail.Result groupInfoData;
	private TextView group_name_top_bar;
	private ImageView groupIcon;
	private TextView groupDec;
	private TextView groupAdmin;
	private TextView memberNum;
	private TextView tvStep;
	private TextView tvTotalStep;
	private TextView tvDistance;
	private TextView tvCal;
	private TextView tvCreateDate;

	protected DownloadImageController mDownloadImageController;

	boolean stopCalucate = false;

	public String feedIDPreValue = "-1";

	private void findViewById(int id) {
	}

	public void updateGroupSetting(final int type, final String id) {
		showLoadingHUD();
		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN
				+ "groupSetting.do");
		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

			@Override
			public void onResponse(String response) {
				// The activity is read once. Toasts are shown only when it is non-null, since the
				// fragment may be detached when the response arrives.
				Activity activity = getActivity();
				Gson gson = new Gson();
				UpdateResponse updateResponse = gson.fromJson(response,
						UpdateResponse.class);

				// Success needs both errorCode 0 and result 1. Anything else shows the
				// update-failed toast.
				if (updateResponse.getErrorCode() == 0
						&& updateResponse.getResult() == 1) {
					if (type == 2) {
						if (activity != null) {
							Toast.makeText(
									getActivity(),
									getString(R.string.community_group_member_quitted),
									Toast.LENGTH_SHORT).show();
							// After quitting (type 2), popping the back stack leaves this group's
							// page.
							getActivity().getFragmentManager().popBackStack();
						}
					} else if (type == 5) {
						if (activity != null) {
							Toast.makeText(
									getActivity(),
									getString(R.string.community_group_member_deleted),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (activity != null)
						Toast.makeText(getActivity(),
								getString(R.string.community_update_fail),
								Toast.LENGTH_SHORT).show();
				}

				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(Exception e) {
				// getActivity() can be null once the fragment is detached. Any exception from the
				// toasts is logged instead of being thrown.
				try {
					hideLoadingHUD();
					if (e instanceof ConnectTimeoutException) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Logger.log(ex.getLocalizedMessage());
				}
			}
		});
		up.addParam("type", "" + type);
		// String concatenation turns a missing groupId argument into the text "null".
		up.addParam("groupId", "" + getArguments().getString("groupId"));
		// Only deletion (type 5) names the member to remove.
		if (type == 5) {
			up.addParam("targetUserId", id);
		}
		up.execute(getActivity());
	}

	public void showActionSheet() {
		final Dialog myDialog = new Dialog(getActivity(),
				R.style.CustomTheme);
		myDialog.setContentView(R.layout.action_sheet_group);
		final RelativeLayout rlQuitGroup = (RelativeLayout) myDialog
				.findViewById(R.id.rl_quit_group);
		final RelativeLayout rlInviteMember = (RelativeLayout) myDialog
				.findViewById(R.id.rl_invite_member);
		final RelativeLayout rlDeleteMember = (RelativeLayout) myDialog
				.findViewById(R.id.rl_delete_member);
		final RelativeLayout rlGroupSetting = (RelativeLayout) myDialog
				.findViewById(R.id.rl_group_setting);
		final RelativeLayout rlShowGroupQrCode = (RelativeLayout) myDialog
				.findViewById(R.id.rl_show_group_qr_code);
		// Members with isAdmin 0 cannot invite, delete members or change group settings.
		if (groupMemberDetail != null && groupMemberDetail.getResult() != null
				&& groupMemberDetail.getResult().getIsAdmin() == 0) {
			rlInviteMember.setVisibility(View.GONE);

			rlDeleteMember.setVisibility(View.GONE);

			rlGroupSetting.setVisibility(View.GONE);
		}

		// Deleting is hidden when the group has only one member.
		if (groupMemberDetail != null
				&& groupMemberDetail.getResult() != null
				&& groupMemberDetail.getResult().groupMembers.size() <= 1) {
			rlDeleteMember.setVisibility(View.GONE);
		}

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet is dismissed first, so it is gone whichever action follows.
				myDialog.dismiss();
				if (v == rlQuitGroup) {
					CGAConstant
							.setCountlyAndEvent("Community", "button_press",
									"Group_Leave",
									CommunityGroupPage.this.getActivity());

					WristbandDialog
							.showDialog(
									getString(R.string.community_group_quit_title),
									getString(R.string.community_group_quit_message),
									getActivity(),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											updateGroupSetting(2, "");
										}
									},
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									},
									getString(R.string.community_group_quit),
									getString(R.string.cancel), false);

				} else if (v == rlInviteMember) {

					Fragment fragment = CommunityAddMemberPage
							.newInstance(getArguments().getString("groupId"));
					// hide plus add, rather than replace, keeps this page's views and state. Back
					// pops the added page and shows this one again.
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				} else if (v == rlDeleteMember) {
					Fragment fragment = new CommunityDeleteMemberPage(
							getArguments().getString("groupId"), groupmembers);
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				} else if (v == rlGroupSetting) {

					Fragment fragment = CommunityAddGroupPage
							.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				} else if (v == rlShowGroupQrCode) {

					Fragment fragment = GroupQrCodeActivity
							.newInstance(getArguments().getString("groupId"));
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, fragment)
							.addToBackStack(null).commit();

				}
			}
		};
		rlQuitGroup.setOnClickListener(listener);
		rlInviteMember.setOnClickListener(listener);
		rlDeleteMember.setOnClickListener(listener);
		rlGroupSetting.setOnClickListener(listener);
		rlShowGroupQrCode.setOnClickListener(listener);

		TextView tvCancel = (TextView) myDialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// The width is set to the full screen width, and gravity is applied after show, so the
		// sheet spans the bottom edge.
		myDialog.getWindow().getAttributes().width = metrics.widthPixels;
		myDialog.show();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	public void getGroupDetail() {
		if (getActivity() != null) {
			showLoadingHUD();
		}
		GetGroupDetailAPI data = new GetGroupDetailAPI(getActivity());
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("groupId", getArguments().getString("groupId"));
		data.setParams(datas);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Logger.log("response:" + response);
				Gson gson = new Gson();
				GroupDetail result = gson.fromJson(response, GroupDetail.class);
				if (result.getErrorCode() == 0) {

					// groupInfoData must be set before displayGroupInfo runs, because the member
					// count is read from it.
					groupInfoData = result.getResult();
					displayGroupInfo(result.getResult());

				} else if (result.getErrorCode() == -7) {
					// Error code -7 logs the user out with the server's message.
					LogoutActivity.logout(getActivity(),
							result.getErrorMessage());
				}
				if (getActivity() != null) {
					hideLoadingHUD();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					hideLoadingHUD();
					if (error instanceof TimeoutError) {
						Toast.makeText(getActivity(), R.string.server_timeout,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logger.log(e.getLocalizedMessage());
				}
			}
		});
		data.getAPIData();
	}

	public void displayGroupInfo(GroupDetail.Result result) {
		groupDec.setText("" + result.getGroupDec());
		groupAdmin.setText(getActivity().getResources().getString(
				R.string.community_group_admin)
				+ getArguments().getString("adminName"));
		mDownloadImageController.LoadImage(result.getGroupImage(), groupIcon);
		memberNum.setText(getActivity().getResources().getString(
				R.string.community_groupchat_mem_num,
				groupInfoData.getGroupNum()));
		tvStep.setText("" + result.getPastAvgSteps());
		tvTotalStep.setText("" + result.getPastTotalSteps());
		tvDistance.setText("" + result.getPastAvgKilometers());
		tvCal.setText("" + result.getPastAvgCalories());
		tvCreateDate.setText("" + result.getCreatedTime());
		group_name_top_bar.setText(result.getGroupName());
		Logger.log(result.getGroupName() + "  "
				+ result.getGroupName().indexOf(getString(R.string.ywb_title)));
		// The YWB button is only shown for groups whose name contains the YWB title
		View btn_ywb = v.findViewById(R.id.button_wbh);
		if (result.getGroupName().indexOf(getString(R.string.ywb_title)) != -1) {
			btn_ywb.setVisibility(View.VISIBLE);
			btn_ywb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().getFragmentManager().beginTransaction()
							.hide(CommunityGroupPage.this)
							.add(R.id.main_fragment, new YWBMainFragment())
							.addToBackStack(null).commit();
				}
			});
		} else {
			btn_ywb.setVisibility(View.GONE);
		}
	}

	public void sortingList(int sortingCase) {
		getGorupMemberListData("" + sortingCase);
		dayType = sortingCase;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for positive input. For example,
	 * 11dp at density 1.5 gives 16.5 + 0.5 = 17.
	 */
	public int getPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Moves up to 20 messages, newest feed IDs first, into the displayed
	 * message list, inserting an unread bar after the unread messages
	 */
	private void showMessageListData(boolean isReload) {
		// Copying into a TreeMap sorts by feed ID, so descendingKeySet walks from the highest ID
		// down.
		TreeMap<Integer, GroupFeedDetail.ResultItem> sortedMsgByFeedID = new TreeMap<Integer, GroupFeedDetail.ResultItem>(
				newChatMsgMap);

		Logger.log("newCHAPMSGMAPSIZE " + newChatMsgMap.size());
		int count = 0;
		NavigableSet<Integer> nset = sortedMsgByFeedID.descendingKeySet();
		for (Integer key : nset) {
			if (count == 20) {
				break;
			}
			// Outside a reload, items whose notShown flag is already set are skipped. The flag is
			// set at 403 right after an item is taken, so each later pull continues with lower
			// feed IDs instead of repeating ones already displayed.
			if (isReload || !newChatMsgMap.get(key).isNotShown()) {
				if (unreadMsgSize > 0) {
					// The unread bar goes in just before the item at newest-first position
					// unreadMsgSize. With unreadMsgSize 3 the list reads m10, m9, m8, bar, m7…,
					// and after the reverse the bar sits directly above the three newest messages.
					// The bar does not raise count, and no bar appears when unreadMsgSize is 20 or
					// more.
					if (unreadMsgSize == count) {
						GroupFeedDetail.ResultItem resultItem_ = new GroupFeedDetail.ResultItem();
						resultItem_.setUnreadBar(true);
						newChatMsgListForAdd.add(resultItem_);
					}
				}
				newChatMsgListForAdd.add(newChatMsgMap.get(key));
				count++;
				newChatMsgMap.get(key).setNotShown(true);
			}
		}
		// The size includes the unread bar, if any. Fewer than 20 entries means this pass ran out
		// of messages, so pulling for more is turned off.
		if (newChatMsgListForAdd.size() < 20) {
			Logger.log("count < 20");
			chat_listView.setPullToRefreshEnabled(false);
		} else {
			chat_listView.setPullToRefreshEnabled(true);
		}

		Logger.log("count " + count);
		// Reversing puts the page oldest first. Prepending at index 0 places this older page above
		// what is already shown.
		Collections.reverse(newChatMsgListForAdd);
		newChatMsgListForDisplay.addAll(0, newChatMsgListForAdd);

		newChatMsgListForAdd.clear();
		// The adapter is created once. Later passes hand it the same display list.
		if (groupMessageAdapter == null) {
			groupMessageAdapter = new GroupMessageAdapter(getActivity(),
					newChatMsgListForDisplay);
		} else {
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		}
		groupMessageAdapter.notifyDataSetChanged();
		if (pullToRefresh) {
			chat_listView.onRefreshComplete();
			// The selection is posted so it runs after the list has laid out the prepended items.
			chat_listView.post(new Runnable() {

				@Override
				public void run() {
					((ListView) chat_listView.getRefreshableView())
							.setSelection(0);
				}
			});
		}
	}

	/**
	 * Prepares the group messages for display
	 */
	private void prepareMessageListData() {

		int currentMsgSize = groupmessages.size();
		if (!pullToRefresh) {
			msgAdded = 0;
			newChatMsgListForDisplay.clear();
			currentMsgSize = groupmessages.size();
		} else {
			// On a pull, the size counts what has already been shown. It is used below as an index
			// bound into groupmessages, so it must not exceed groupmessages.size(), or get()
			// throws.
			currentMsgSize = msgAdded + newChatMsgListForDisplay.size();
		}
		if (currentMsgSize >= 20) {
			stopCalucate = false;
			Logger.log("tommy msg size 1: " + msgAdded);
			Logger.log("tommy msg size 2: " + currentMsgSize);
			// Items are copied from index currentMsgSize-1 down to 0, and the reverse at 478
			// restores their original order. With 3 messages the adds are 2, 1, 0, which become 0,
			// 1, 2.
			for (int i = 1; i <= currentMsgSize; i++) {
				newChatMsgListForAdd
						.add(groupmessages.get(currentMsgSize - i));
				Logger.log("tommy currentMsgSize : " + currentMsgSize);
			}
		} else {
			stopCalucate = false;
			// With 5 or fewer messages the list fills from the top instead of the bottom.
			if (currentMsgSize <= 5) {
				chat_listView.getRefreshableView().setStackFromBottom(false);
			}
			// A single message or none leaves nothing older to pull for.
			if (currentMsgSize <= 1) {
				chat_listView.setPullToRefreshEnabled(false);
			}
			for (int i = 1; i <= currentMsgSize; i++) {
				newChatMsgListForAdd
						.add(groupmessages.get(currentMsgSize - i));
				Logger.log("tommy msg size 3: " + (currentMsgSize - i));
				// This fires when index 0 is copied, which happens in this branch whenever
				// currentMsgSize is at least 1.
				if (currentMsgSize - i <= 0) {
					stopCalucate = true;
				}
			}
		}

		Collections.reverse(newChatMsgListForAdd);
		newChatMsgListForDisplay.addAll(0, newChatMsgListForAdd);

		newChatMsgListForAdd.clear();
		if (groupMessageAdapter == null) {
			groupMessageAdapter = new GroupMessageAdapter(getActivity(),
					newChatMsgListForDisplay);
		} else {
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		}
		groupMessageAdapter.notifyDataSetChanged();
	}

	private void prepareMemberList(String type) {
		if (groupmembers.size() > 0) {
			// Move the current user to the top of the list
			for (int i = 0; i < groupmembers.size(); i++) {
				// The current user's entry is moved to index 0. A missing stored userId compares
				// against "".
				if (groupmembers.get(i).getUserId()
						.compareTo(sharedPref.getString("userId", "")) == 0) {
					GroupMemberDetail.Result.GroupMembers member = groupmembers
							.get(i);
					groupmembers.remove(i);
					groupmembers.add(0, member);
				}
			}
			groupMemberAdapter = new GroupMemberAdapter(getActivity(),
					groupmembers, type);
			listView.setAdapter(groupMemberAdapter);
		}
	}

	private void showSentMessage(
			List<GroupFeedDetail.ResultItem> groupmessagestemp,
			boolean bCanLink) {
		// A fresh send clears the display and resets every notShown flag, so later
		// showMessageListData passes can take those messages again. groupmessagestemp must not be
		// empty here, or get(size - 1) throws.
		if (!bCanLink) {
			Logger.log("BCANLINK = FALSE");
			newChatMsgListForDisplay.clear();

			TreeMap<Integer, GroupFeedDetail.ResultItem> target = new TreeMap<Integer, GroupFeedDetail.ResultItem>();
			target.putAll(newChatMsgMap);

			for (Iterator<Integer> iter = target.keySet().iterator(); iter
					.hasNext();) {
				Integer key = (Integer) iter.next();
				newChatMsgMap.get(key).setNotShown(false);
			}
			feedIDPreValue = groupmessagestemp.get(groupmessagestemp.size() - 1)
					.getFeedId();
			Logger.log("feedIDPREVALUE" + feedIDPreValue);

		}
		int count = 0;
		for (GroupFeedDetail.ResultItem temp : groupmessagestemp) {
			if (count >= 20) {
				break;
			}

			// Every feed ID in the list must parse as an integer and already be a key of
			// newChatMsgMap. Otherwise parseInt throws or get returns null.
			newChatMsgMap.get(Integer.parseInt(temp.getFeedId()))
					.setNotShown(true);
			newChatMsgListForAdd.add(temp);
			count++;

		}
		if (newChatMsgListForAdd.size() < 20) {
			Logger.log(" count < 20");
			chat_listView.setPullToRefreshEnabled(false);
		} else {
			chat_listView.setPullToRefreshEnabled(true);
		}
		Collections.reverse(newChatMsgListForAdd);

		int temp = newChatMsgListForDisplay.size();
		Logger.log(" newChatMsgListForDisplay.size() " + temp);
		Logger.log(" groupmessagestemp " + groupmessagestemp.size());
		// Sent messages are appended after the current display, unlike the prepend used when
		// loading older pages.
		newChatMsgListForDisplay.addAll(temp, groupmessagestemp);

		newChatMsgListForAdd.clear();
		if (groupMessageAdapter == null) {
			groupMessageAdapter = new GroupMessageAdapter(getActivity(),
					newChatMsgListForDisplay);
		} else {
			groupMessageAdapter.setMessage(newChatMsgListForDisplay);
		}
		groupMessageAdapter.notifyDataSetChanged();
	}

}
