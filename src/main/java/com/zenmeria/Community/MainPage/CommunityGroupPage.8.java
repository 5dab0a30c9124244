package com.zenmeria.Community.MainPage;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.Challenger;
import com.zenmeria.model.CompletedMission;
import com.zenmeria.model.GroupFeedDetail;
import com.zenmeria.model.GroupMemberDetail;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.List;

public class CommunityGroupPage extends BaseFragment {
	List<Challenger.Result> challengers;
	private boolean isShowHistory;
	protected DownloadImageController mDownloadImageController;
	SharedPreferences sharedPref;
	CompletedMission.Result tempCompletedMission;
	ChallengeMission.Result tempMission;
	View v;
	int dayType = 1;

	/**
	 * Non-static so getView can read the fragment's isShowHistory, tempMission,
	 * tempCompletedMission and sharedPref. These must be set before the list draws: the mission
	 * matching the mode and sharedPref are dereferenced on every row.
	 */
	public class HeHaChallengerAdapter extends ArrayAdapter<Challenger.Result>{
        DisplayImageOptions options;
        public List<Challenger.Result> challengers;
        DownloadImageController mDownloadImageController;
        Fragment frg;

		public HeHaChallengerAdapter(Context context, List<Challenger.Result> challengers, Fragment frg){
			super(context,0);
			this.challengers = challengers;
            this.frg = frg;
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
		}

		public void setData(List<Challenger.Result> challengers){
			this.challengers = challengers;
		}

		@Override
		public int getCount() {
			// The super constructor got no list, so super.getCount() counts only the adapter's own
			// internal list, which is empty unless add() is called on it. An empty challengers
			// list therefore normally gives 0 rows.
			if(challengers == null){
				return 0;
			} else if(challengers.size() > 0){
				return challengers.size();
			}
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_daily_result_item, null);

			final Challenger.Result tempChallenger = challengers.get(position);
			final TextView cell_ranking_tv = (TextView) convertView.findViewById(R.id.tv_rank);
            final ImageView cell_ranking_iv = (ImageView) convertView.findViewById(R.id.rankingImageview);
			final ImageView cell_winner_icon = (ImageView) convertView.findViewById(R.id.friend_profile_pic_status);
			final ImageView cell_userProfile_iv = (ImageView) convertView.findViewById(R.id.friend_profile_pic);
			final TextView cell_challenger_name = (TextView) convertView.findViewById(R.id.friend_name);
			final TextView cell_step_title = (TextView) convertView.findViewById(R.id.friend_step_count_by);
			final TextView cell_step = (TextView) convertView.findViewById(R.id.friend_step);
			final ProgressBar cell_progressBar = (ProgressBar) convertView.findViewById(R.id.step_progressBar1);
			final ProgressBar cell_greenProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_green);
			final ImageView previous_btn = (ImageView) convertView.findViewById(R.id.left_iv);
			final ImageView next_btn = (ImageView) convertView.findViewById(R.id.right_iv);
            LinearLayout ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);

		    // The winner icon needs rank 1 and a positive step count in the first day entry. A
		    // first-ranked challenger with no steps, or only zero steps, gets no icon.
		    if (tempChallenger.getRanking()==1 && tempChallenger.getSteps().size() > 0 && tempChallenger.getSteps().get(0).getStep() > 0){
                cell_winner_icon.setVisibility(View.VISIBLE);
            }
            else{
                cell_winner_icon.setVisibility(View.INVISIBLE);
            }
			// Pads to at least two digits: rank 3 shows "03", rank 123 stays "123".
			cell_ranking_tv.setText(String.format("%02d", tempChallenger.getRanking()));

			cell_challenger_name.setText(tempChallenger.getName());
            Logger.log(tempChallenger.getSteps().toString());
			if(tempChallenger.getSteps().size() > 0) {
				cell_step_title.setText(tempChallenger.getSteps().get(0).getDayTitle());
				cell_step.setText("" +tempChallenger.getSteps().get(0).getStep());
                // The raw step count is used as progress, and ProgressBar clamps it to the bar's
                // maximum.
                cell_greenProgressBar.setProgress(tempChallenger.getSteps().get(0).getStep());
			} else {
				cell_step_title.setText(getString(R.string.heha_challenge_today_step_title));
				cell_step.setText("0");
				cell_greenProgressBar.setProgress(0);
			}
            // Rows are recycled, so stars from a previously bound challenger are cleared before
            // adding this one's. The loop caps the display at 7 stars whatever getStarNum returns.
            ll_star.removeAllViews();
            for (int i=0; i < tempChallenger.getStarNum() && i < 7; i++) {

                ImageView starView = new ImageView(getActivity());
                starView.setBackgroundResource(R.drawable.stars);
                ll_star.addView(starView);
            }


            // In history mode the rank change icon is hidden and the step title is replaced by a
            // fixed history label, overwriting the day title set above.
            if (isShowHistory){
                cell_ranking_iv.setVisibility(View.GONE);
                cell_step_title.setText(R.string.heha_challenge_history_step_title);
                setTextSizeWithText(cell_step_title, getActivity());
            }
            else {
                switch (getRankStatus(tempChallenger.getName(), tempChallenger.getRanking())) {
                    case 0:
                        cell_ranking_iv.setVisibility(View.GONE);
                        break;
                    case 1:
                        cell_ranking_iv.setVisibility(View.VISIBLE);

                        cell_ranking_iv.setImageResource(R.drawable.icon_increase);
                        break;
                    case 2:
                        cell_ranking_iv.setVisibility(View.VISIBLE);


                        cell_ranking_iv.setImageResource(R.drawable.icon_decrease);
                        break;
                }
            }

			cell_progressBar.setProgress(10000);
			// Setting left iv and right iv.
			int missionType;
			if(isShowHistory) {
				missionType = tempCompletedMission.getMissionType();
			} else {
				missionType = tempMission.getMissionType();
			}
            // Types 1 and 3 get day navigation. A new listener is set on every bind, because it
            // captures this row's views and this challenger's entries, and a recycled row must not
            // keep a previous challenger's.
            if (missionType == 1 || missionType == 3){
                previous_btn.setVisibility(View.VISIBLE);
                next_btn.setVisibility(View.VISIBLE);
                // Steps through the challenger's day entries, starting from the one currently shown.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.log("Size "+tempChallenger.getSteps().size());
                        if(v == previous_btn) {
                            int index=0;
                            for(int i =0; i<tempChallenger.getSteps().size();i++){

                                // The current entry is found by matching the shown title text
                                // against each day title, so the first entry with an equal title
                                // wins. When nothing matches, as after the history title replaces
                                // it, index stays 0: previous then does nothing and next jumps to
                                // entry 1.
                                if(cell_step_title.getText().equals(tempChallenger.getSteps().get(i).getDayTitle())){
                                    index=i;
                                    break;
                                }
                            }
                            Logger.log("~~~~previous"+index);


                            if(index>0) {
                                index--;

                                cell_step_title.setText(""+tempChallenger.getSteps().get(index).getDayTitle());
                                cell_step.setText(""+tempChallenger.getSteps().get(index).getStep());
                                cell_greenProgressBar.setProgress(tempChallenger.getSteps().get(index).getStep());
                            }

                        } else if(v == next_btn) {

                            int index=0;
                            for(int i =0; i<tempChallenger.getSteps().size();i++){

                                if(cell_step_title.getText().equals(tempChallenger.getSteps().get(i).getDayTitle())){
                                    index=i;
                                    break;
                                }
                            }
                            Logger.log("~~~~next"+index);
                            if(index<tempChallenger.getSteps().size()-1) {
                                index++;

                                cell_step_title.setText(""+tempChallenger.getSteps().get(index).getDayTitle());
                                cell_step.setText(""+tempChallenger.getSteps().get(index).getStep());
                                cell_greenProgressBar.setProgress(tempChallenger.getSteps().get(index).getStep());
                            }
						}
					}
				};
				previous_btn.setOnClickListener(listener);
				next_btn.setOnClickListener(listener);
            }  else if(missionType == 2) {
                previous_btn.setVisibility(View.GONE);
                next_btn.setVisibility(View.GONE);

            }

			// Highlights the row whose name equals the stored "username". Both branches set a
			// colour so a recycled row does not keep a previous highlight.
			if(sharedPref.getString("username", "").equals(tempChallenger.getName())) {
                convertView.setBackgroundColor(frg.getResources().getColor(R.color.llk_color_c5));

			} else {

				convertView.setBackgroundColor(Color.WHITE);
			}
            mDownloadImageController.LoadImage(tempChallenger.getIcon(), cell_userProfile_iv);

			return convertView;
		}

	}

	/**
	 * Static, so unlike the other adapters it needs no fragment state and has its own image
	 * controller.
	 */
	public static class HeHaChallengeMissionAdapter extends ArrayAdapter<ChallengeMission.Result> {
		public List<ChallengeMission.Result> missions;
        DisplayImageOptions options;
        DownloadImageController mDownloadImageController;


		public HeHaChallengeMissionAdapter(Context context, List<ChallengeMission.Result> mission){
			super(context,0);
			this.missions = mission;

            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();

		}

		public void setData(List<ChallengeMission.Result> mission){
			this.missions = mission;
		}

		@Override
		public int getCount() {
			if(missions == null){
				return 0;
			} else if (missions.size() > 0){
				return missions.size();
			}
			return super.getCount();
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.challenge_mission_item, null);
			// Rows beyond the list come back inflated but unfilled, which can only happen while
			// getCount exceeds missions.size().
			if(missions.size() > position){
				ChallengeMission.Result mission = missions.get(position);
				ImageView cell_icon = (ImageView) convertView.findViewById(R.id.mission_icon);
				TextView cell_title = (TextView) convertView.findViewById(R.id.mission_title);
				TextView cell_name = (TextView) convertView.findViewById(R.id.mission_name);


				cell_title.setText(mission.getContent());
				cell_name.setText(mission.getTitle());

                mDownloadImageController.LoadImage(mission.getIcon(), cell_icon);

			}

			return convertView;
		}
	}



	/**
	 * Uses the fragment's mDownloadImageController rather than its own, so that field must be
	 * initialised before rows with images are drawn.
	 */
	public class GroupMessageAdapter extends ArrayAdapter<GroupFeedDetail.ResultItem>{
		public List<GroupFeedDetail.ResultItem> messages;

		public GroupMessageAdapter(Context context, List<GroupFeedDetail.ResultItem> message){
			super(context,0);
			this.messages = message;
		}

		public void setMessage(List<GroupFeedDetail.ResultItem> message){
			messages = message;
		}

		@Override
		public int getCount() {
			if(messages == null || messages.size() <= 0){
				return super.getCount();
			}
			return messages.size();
		}

		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}

		@Override
		public boolean isEnabled(int position){
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmessage_cell, null);
			if(messages.size() > position){
				GroupFeedDetail.ResultItem message = messages.get(position);
				ViewGroup userView = (ViewGroup) convertView.findViewById(R.id.user);
				ViewGroup friendView = (ViewGroup) convertView.findViewById(R.id.friend);
				TextView unreadBar = (TextView) convertView.findViewById(R.id.unreadMsgbar);
				TextView systemBar = (TextView) convertView.findViewById(R.id.systemMsgbar);
                // A recycled row may have shown any of the four layouts, so every branch sets the
                // visibility of all of them. A system message shows only the system bar. A
                // non-null unread marker shows only the unread bar. Otherwise the sender's id
                // picks the own or friend layout.
                if (message.getIsSystemMsg() == 0) {
                    systemBar.setVisibility(View.GONE);
                    if (message.getUnreadBar() != null) {
                        userView.setVisibility(View.GONE);
                        friendView.setVisibility(View.GONE);
                        unreadBar.setVisibility(View.VISIBLE);
                    } else {
                        unreadBar.setVisibility(View.GONE);
                        // Calls equals on the message's user id, so a message with a null user id
                        // fails here.
                        if (message.getUserId().equals(ApplicationController.userID)) {
                            userView.setVisibility(View.VISIBLE);
                            friendView.setVisibility(View.GONE);
                            TextView username = (TextView) convertView.findViewById(R.id.username);
                            // Keeps the text up to two characters past the first colon, so
                            // "10:25:43" shows as "10:25". With no colon, indexOf gives -1 and
                            // only the first two characters are kept.
                            username.setText(message.getCreatedTime().substring(0, message.getCreatedTime().indexOf(":") + 3));
                            TextView usermessage = (TextView) convertView.findViewById(R.id.usermessage);
                            usermessage.setText(message.getComment());



                            ImageView imageView = (ImageView) convertView.findViewById(R.id.userSendImage);
                            imageView.setAdjustViewBounds(true);
                            // The image is hidden when there is no reward image, so a recycled row
                            // does not keep an earlier picture.
                            if (message.getRewardImage() != null) {
                                imageView.setVisibility(View.VISIBLE);
                                mDownloadImageController.LoadImage(message.getRewardImage(), imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }



                        } else {
                            userView.setVisibility(View.GONE);
                            friendView.setVisibility(View.VISIBLE);
                            ImageView propic = (ImageView) convertView.findViewById(R.id.profile_pic);
                            mDownloadImageController.LoadImage(message.getIcon(), propic);
                            TextView friendname = (TextView) convertView.findViewById(R.id.friendname);
                            friendname.setText(message.getUserName());
                            TextView frienTime = (TextView) convertView.findViewById(R.id.friendtime);
                            frienTime.setText(message.getCreatedTime().substring(0, message.getCreatedTime().indexOf(":") + 3));
                            TextView friendmessage = (TextView) convertView.findViewById(R.id.friendmessage);
                            friendmessage.setText(message.getComment());
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.friendsendImage);
                            imageView.setAdjustViewBounds(true);
                            if (message.getRewardImage() != null) {
                                imageView.setVisibility(View.VISIBLE);
                                mDownloadImageController.LoadImage(message.getRewardImage(), imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    systemBar.setText(message.getComment());
                    systemBar.setVisibility(View.VISIBLE);
                    userView.setVisibility(View.GONE);
                    friendView.setVisibility(View.GONE);
                    unreadBar.setVisibility(View.GONE);
                }
			}
			return convertView;
		}

	}

	/**
	 * Its dayType field shadows the fragment's dayType. setDayType changes only this adapter's
	 * value.
	 */
	public class GroupMemberAdapter extends ArrayAdapter<GroupMemberDetail.Result.GroupMembers>{
		public List<GroupMemberDetail.Result.GroupMembers> members;
		public int dayType;
        DisplayImageOptions options;
        DownloadImageController mDownloadImageController;

		public GroupMemberAdapter(Context context, List<GroupMemberDetail.Result.GroupMembers> members, String currentDate){
			super(context,0);
			this.members = members;
			// currentDate must be an integer string; anything else makes parseInt throw
			// NumberFormatException.
			this.dayType = Integer.parseInt(currentDate);
            mDownloadImageController = new DownloadImageController();
            mDownloadImageController.Init();
		}

		public void setDayType(int index){
			dayType = index;
		}

		public int getDayType(){
			return dayType;
		}

		@Override
		public int getCount() {
			// Reads members.size() directly, so the members list passed in must be non-null. When
			// it is empty, the adapter's own list count is used, which is 0 unless add() was
			// called.
			return members.size() > 0 ? members.size() : super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_groupmember_cell, null);
			// The first row is always highlighted by position, whichever member it holds.
			if(position == 0){
				convertView.setBackgroundColor(getResources().getColor(R.color.llk_color_c5));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			if(members.size() > position){
				GroupMemberDetail.Result.GroupMembers member = members.get(position);
				TextView userName = (TextView) convertView.findViewById(R.id.lblListItem);
				userName.setText(member.getUserName());
                setTextSizeWithText(userName, getContext());
				TextView userStep = (TextView) convertView.findViewById(R.id.dob);
				TextView stepTitle = (TextView) convertView.findViewById(R.id.desc_tv);
                LinearLayout ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
				TextView userRank = (TextView) convertView.findViewById(R.id.tv_rank);
                userRank.setText(String.format("%02d", member.getRank()));
                ll_star.removeAllViews();
                for (int i=0; i < member.getStarNum() && i < 7; i++) {
                    ImageView starView = new ImageView(getActivity());
                    starView.setBackgroundResource(R.drawable.stars);
                    ll_star.addView(starView);
                }

				// Day type 1 shows the member's seven-day total. Any other value shows the current
				// step count with its own label.
				if (dayType == 1){
					userStep.setText("" + member.getTotalStep());
					stepTitle.setText(getActivity().getString(R.string.community_7days_total_step_count));

				} else {
					userStep.setText("" + member.getCurrentStep());
					stepTitle.setText(getActivity().getString(R.string.community_step_count));
				}
				ImageView brandView = (ImageView) convertView.findViewById(R.id.profile_pic_status);
				// Only a brand flag of exactly 1 shows the badge. INVISIBLE rather than GONE keeps
				// its space in the layout.
				if (member.getIsBrand() == 1){
					brandView.setVisibility(View.VISIBLE);
				} else {
					brandView.setVisibility(View.INVISIBLE);
				}
				ImageView profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);

                mDownloadImageController.LoadImage(member.getIcon(), profile_pic);
			}
			return convertView;
		}


	}
}
