package com.zenmeria.Community.MainPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.miun.app.BaseFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.Network.GetChallengeMissionAPI;
import com.zenmeria.Network.GetCreateMissionAPI;
import com.zenmeria.Network.GetMissionCountAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.ChallengeMission;
import com.zenmeria.model.ChallengeMissionDate;
import com.zenmeria.model.Challenger;
import com.zenmeria.model.CountdownMission;
import com.zenmeria.model.CreateMissions;
import com.zenmeria.model.GroupFeedDetail;
import com.example.jsonclass.Json_group_message_send_receive;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class CommunityGroupPage extends BaseFragment
{
	protected DownloadImageController mDownloadImageController;
	
	private EditText messageET;
	ListView listView;
	private ListView actualListView;
	private PullToRefreshListView chat_listView;
	ViewGroup chatEditView;
	GroupMessageAdapter groupMessageAdapter;

	public String feedIDSendValue;
	public String feedIDPreValue = "-1";
	HashMap<Integer, GroupFeedDetail.ResultItem> newChatMsgMap = new HashMap<Integer, GroupFeedDetail.ResultItem>();
	int unreadMsgSize = 0;
	boolean bCanLink = false;

	private void sendMessage(String message,Bitmap bp,String FeedId)
	{
		showLoadingHUD();
		WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "addGroupComment.do");
		up.addParam("groupId", getArguments().getString("groupId"));
		up.addParam("comment", message);
		up.addParam("feedId", FeedId);
		if(bp!=null)
			up.addParam("icon",WalkingApiRequest.converBitmpatToFile(getActivity(),bp));
		up.setWalkingApiResponeHandler(new WalkingApiResponeHandler()
			{
					@Override
			public void onResponse(String response)
						{
				Logger.log("CommunityGroupPage "+response);
				Gson g = new Gson();
				Json_group_message_send_receive j = g.fromJson(response.toString(), Json_group_message_send_receive.class);
				if (j.getErrorCode() == 0)
				{
					// The first successful send fixes feedIDPreValue, and "-1" marks it as unset;
					// feedIDSendValue always moves to the newest feed id.
					if(feedIDPreValue.equals("-1"))
					{
						feedIDPreValue=j.getResult().getFeedId();
					}
					feedIDSendValue=j.getResult().getFeedId();
					List<GroupFeedDetail.ResultItem> groupmessagestemp = j.getResult().getReadList();
					List<GroupFeedDetail.ResultItem> groupmessagesUnReadtemp = j.getResult().getUnReadList();
					
					// This local shadows the field bCanLink, so only this value reaches
					// showSentMessage and the field keeps its own.
					boolean bCanLink = true ;
					int tempCount = 0 ;
					List<GroupFeedDetail.ResultItem> newedMessage = new ArrayList<GroupFeedDetail.ResultItem>();
					
					// Read and unread items are merged and deduplicated by their feed id parsed as
					// an int. An id already in newChatMsgMap is skipped, so an item in both lists
					// counts once. A non-numeric id throws NumberFormatException.
					for(GroupFeedDetail.ResultItem temp : groupmessagestemp)
					{
						if(!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId())))
						{
							Logger.log("SING VALUE VALUE = NULL");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()),temp);
							tempCount++;
							newedMessage.add(temp);
						}
					}
					
					for(GroupFeedDetail.ResultItem temp : groupmessagesUnReadtemp)
					{
						if(!newChatMsgMap.containsKey(Integer.parseInt(temp.getFeedId())))
						{
							Logger.log("SING VALUE VALUE = NULL");
							temp.setNotShown(false);
							newChatMsgMap.put(Integer.parseInt(temp.getFeedId()),temp);
							tempCount++;
							newedMessage.add(temp);
						}
					}

					// This is the size of the whole unread list from the server, including items
					// already known. It is not the number newly added.
					unreadMsgSize = groupmessagesUnReadtemp.size();
			
					
					Logger.log("newedMessage " + newedMessage.size());
					
					
					// A batch of 20 or more new messages passes false, and anything fewer passes
					// true.
					if(newedMessage.size()>=20)
					{
						bCanLink = false;
					}

					Logger.log("bCanLink "+bCanLink);

		
					
					// When every returned item was already known, nothing new is shown, but the
					// views below are still reset.
					if(newedMessage.size()!=0)
					{
						showSentMessage(newedMessage,bCanLink);
					}
					
					if(chatEditView!=null)
						chatEditView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					
					// Set the adapter;
					actualListView = chat_listView.getRefreshableView();
					registerForContextMenu(actualListView);
					actualListView.setAdapter(groupMessageAdapter);
					
					messageET.setText("");	
				}
				else
				{
					// -7 logs out. Every non-zero code also shows the server message in the toast
					// below.
					if(j.getErrorCode()==-7)
					{
						LogoutActivity.logout(getActivity(),  j.getErrorMessage());
					}
					else if(j.getErrorCode()==-129)
					{
						Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
					Logger.log("error code"+j.getErrorCode());
					Logger.log("error msg"+ j.getErrorMessage());
					Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT).show();
					
				}
				// This runs for both the success and the error-code branches. If the response
				// fails to parse, it is never reached.
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(Exception error)
						{
				// The toast needs the activity. If the fragment is detached, the resulting
				// exception is caught and only logged.
				try
				{
					hideLoadingHUD();

					// Only ConnectTimeoutException counts as a timeout; any other failure shows
					// the generic server error.
					if (error instanceof ConnectTimeoutException)
					{
						Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
					}
					else
					{
						Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
					}
				}
				catch (Exception e)
				{
							Logger.log(e.getLocalizedMessage());
						}
					}
		});
		up.execute(getActivity());
	}

	private ImageView creator_iv;
	
	private TextView creator_name_tv;
	private TextView create_date_tv;
	private TextView description_tv;
	private TextView mission_header_tv;
	
	private long remainSecs;
	private RelativeLayout groupInfoHeader;
		private View group_content_view;
		
	private boolean isGetChallengers=false;
		
	
	 ChallengeMission challengeMission;
	 List<ChallengeMission.Result> challengeMissions;
	 private HeHaChallengeMissionAdapter hehaChallengeMissionAdapter;
		
	 CountdownMission.Result countdownMission;
		
	 private Thread updateRemainedTimeThread ;
	
	 //challenge mission list view
		private ListView heha_challenge_mission_listView;
		ChallengeMission.Result tempMission;
		private boolean isShowHistory;
		
		private ArrayList<String> challenge_page_list;
		private ArrayList<ChallengeMissionDate> challengeMissionDateList;
		
		List<Challenger.Result> challengers;
		
		ArrayList<String> oldChallengerList = new ArrayList<String>();
		
			SharedPreferences sharedPref ;
	/**
	 * This needs tempMission to be set already, which getChallengeMission does. On success it
	 * appends page "5" to challenge_page_list.
	 */
	private void getMissionCount()
	{
		showLoadingHUD();
		GetMissionCountAPI feedData = new GetMissionCountAPI(this.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		// tempMission must be non-null here, or this throws before any request is sent.
		params.put("missionId", tempMission.getMissionId());
		Logger.log("groupId:"+getArguments().getString("groupId"));
		feedData.setParams(params);
		
		
		feedData.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				Logger.log("response:"+response);
				Gson gson = new Gson();
				
				CountdownMission tempCountdownMission = gson.fromJson(response, CountdownMission.class);
				if (tempCountdownMission.getErrorCode() == 0)
				{
					countdownMission =tempCountdownMission.getResult();
					challenge_page_list.add("5");
					showHeHaChallengeView();
					
					SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date mDate;
					Date mNow;
					String currentDate;
		 
				try {
					Calendar c=Calendar.getInstance();
					// The start date is taken as midnight of that day. remainSecs is the time from
					// now until then. For example, at 18:00 the day before the start, it is 6 ×
					// 3600 = 21600.
					c.setTime(format.parse(countdownMission.getStartDate() +" 00:00:00"));
					long startTime=c.getTimeInMillis();
					mDate = new Date(startTime);
					// Formatting now and parsing it again drops the milliseconds, so remainSecs is
					// counted from whole seconds.
					currentDate = format.format(Calendar.getInstance().getTime());  
					mNow =  format.parse(currentDate);
					Logger.log(mDate.toString()+"!!!!!!!!"+mNow.toString());
					remainSecs = (mDate.getTime() - mNow.getTime())/1000;
					 mission_header_tv.setText(tempMission.getTitle());
				
					// restart the countdown with the new remaining time
					updateRemainedTimeThread.interrupt();
					updateRemainedTimeThread = new CountdownTimeThread();
					updateRemainedTimeThread.start();
					
					
				} catch (ParseException e) {
					// On a parse failure, remainSecs and the countdown thread stay as they were,
					// but the creator fields below are still filled.
					e.printStackTrace();
				 
				}
					
									
						creator_name_tv.setText(countdownMission.getName());
						// createdTime must begin with "yyyy-MM-dd". Characters 0–3, 5–6 and 8–9
						// give year, month and day. A shorter string throws
						// StringIndexOutOfBoundsException.
						create_date_tv.setText(getResources().getString(R.string.heha_challenge_mission_create_title)+countdownMission.getCreatedTime().substring(0, 4)+getResources().getString(R.string.heha_challenge_mission_create_title_year)+countdownMission.getCreatedTime().substring(5, 7)+getResources().getString(R.string.heha_challenge_mission_create_title_month)+countdownMission.getCreatedTime().substring(8, 10)+getResources().getString(R.string.heha_challenge_mission_create_title_day));
						description_tv.setText(getResources().getString(R.string.heha_challenge_mission_create_description)+tempMission.getTitle());
						
						// This local shadows the field, so each response loads the icon with a new
						// controller.
						DownloadImageController mDownloadImageController = new DownloadImageController();
						mDownloadImageController.Init();
						mDownloadImageController.LoadImage(countdownMission.getIcon(), creator_iv);
						
						// The flag is cleared only when the count loads. After a non-zero error
						// code it stays as it was.
						isGetChallengers=false;
				}
				
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				isGetChallengers=false;

				try{
					hideLoadingHUD();
                
			        if (error instanceof TimeoutError) {
			        	Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
			        } else {
			        	Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
			        }
			    }catch(Exception e){
			    	Logger.log(e.getLocalizedMessage());
			    }
			}
			
			
		});
		
		feedData. getAPIData();
	}
	
	private void getChallengeMission()
	{
		// The flag is raised before the request and cleared again only on a network error.
		isGetChallengers=true;
		// The adapter is bound before any data arrives and filled in place on success.
		heha_challenge_mission_listView.setAdapter(hehaChallengeMissionAdapter);
		
		showLoadingHUD();
		GetChallengeMissionAPI feedData = new GetChallengeMissionAPI(this.getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", getArguments().getString("groupId"));
		Logger.log("groupId:"+getArguments().getString("groupId"));
		feedData.setParams(params);
		
		
		feedData.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				Logger.log("response:"+response);
				Gson gson = new Gson();
				challengeMission  = gson.fromJson(response, ChallengeMission.class);
				
				if (challengeMission.getErrorCode() == 0)
				{
					//set data
					hehaChallengeMissionAdapter.setData(challengeMission.result);
					hehaChallengeMissionAdapter.notifyDataSetChanged();
					
				}
				
				// The first mission decides the next step. Status "1" loads challengers, "2" loads
				// the countdown, and anything else shows page "1". With an empty list nothing
				// follows and isGetChallengers stays true.
				challengeMissions = challengeMission.getResult();
				if(challengeMissions.size() > 0 ){
					tempMission = challengeMissions.get(0);
					if(tempMission.getMissionStatus().equals("1")){
						isGetChallengers=true;
						getChallengers();
					}else if(tempMission.getMissionStatus().equals("2")){
						isGetChallengers=true;
						getMissionCount();
					}else{
						isGetChallengers=true;
						challenge_page_list.add("1");
						showHeHaChallengeView();
					}
				}
				

				
				hideLoadingHUD();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				try{
					hideLoadingHUD();
                
			        if (error instanceof TimeoutError) {
			        	Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
			        } else {
			        	Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
			        }
			    }catch(Exception e){
			    	Logger.log(e.getLocalizedMessage());
			    }
				isGetChallengers=false;

			}
			
			
		});
		
		feedData. getAPIData();
	}
	
	private void createChallengeMission()
	{
		// Both dates must be picked; if either is null, the same not-created message is shown and
		// nothing is sent.
		if(getBeginDate() !=null)
		{
			Logger.log("not null");
			String startDate = getBeginDate().getDisplayDate();
			
			if(getEndDate()!=null)
			{
				Logger.log("not null!!!!!");
				String endDate = getEndDate().getDisplayDate();
					
					showLoadingHUD();
					GetCreateMissionAPI feedData = new GetCreateMissionAPI(this.getActivity());
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("groupId", getArguments().getString("groupId"));
					params.put("missionId", tempMission.getMissionId());
					params.put("startTime",startDate);
					params.put("endTime", endDate);
					
					feedData.setParams(params);
					
					feedData.setApiDataResponeInterface(new APIDataResponeInterface(){

						@Override
						public void onResponse(String response) {
							Logger.log("response:"+response);
							Gson gson = new Gson();
							CreateMissions  result = gson.fromJson(response, CreateMissions.class);
							
							if (result.getErrorCode() == 0)
							{
								// Only a result of 1 updates the view. Any other value just hides
								// the HUD.
								if(result.getResult()==1)
								{
									Toast.makeText(getActivity(),getResources().getString(R.string.heha_challenge_create) , Toast.LENGTH_SHORT).show();	
									
									// mission starts on the first selectable date: show the challengers right away
									if(getBeginDate().getDisplayDate().equals(challengeMissionDateList.get(0).getDisplayDate()))
									{
										challenge_page_list.clear();
										isShowHistory =false;
										
										getChallengers();
									}
											
									else
									{
										  Calendar c = Calendar.getInstance();
											 SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
												String todayDate = dateFormat.format(c.getTime());
											
										SharedPreferences sharedPref = getActivity().getSharedPreferences(
												"hehaChallenge", Context.MODE_PRIVATE);
										// reset the stored challenger entries for today
										SharedPreferences.Editor mEdit1 = sharedPref.edit(); 
										// Key formats differ here ("-mission…-startTime",
										// "-…_challenger<i>-startTime",
										// "-mission…_size-startTime"), and each must match the key
										// used where these entries are read.
										mEdit1.putString(getArguments().getString("groupId")+ "-mission"+ tempMission.getMissionId()+"-startTime" +todayDate	,"");
										// Entries are cleared only for indexes of the challengers
										// list currently loaded.
										if(challengers!=null)
											for(int i =0 ;i<challengers.size();i++)
											{
												Logger.log(challengers.get(i).getRanking()+challengers.get(i).getName());
												mEdit1.putString(getArguments().getString("groupId")+ "-"+ tempMission.getMissionId()+"_challenger"+i+"-startTime"+todayDate	,"");
											}
										mEdit1.putInt(getArguments().getString("groupId")+ "-mission"+ tempMission.getMissionId()+"_size"+"-startTime" +todayDate	,0);
					
										oldChallengerList.clear();
										// commit writes synchronously, so the cleared entries are
										// stored before the reloads below start.
										mEdit1.commit();
										
										// The page list is cleared before getMissionCount, so its
										// "5" lands in an empty list.
										challenge_page_list.clear();
										
										getMissionCount();
										
										isShowHistory =false;
										
										group_content_view.setVisibility(View.GONE);
										groupInfoHeader.setVisibility(View.GONE);
										// This runs alongside getMissionCount and repeats the
										// status dispatch for the first mission.
										getChallengeMission();
									}	
								}
								
							}
							else if (result.getErrorCode() == -7)
							{
								LogoutActivity.logout(getActivity(),  result.getErrorMessage());
							}
							else
							{
								Toast.makeText(getActivity(),result.getErrorMessage(),Toast.LENGTH_SHORT).show();
								Logger.log(result.getErrorMessage());
							}
							hideLoadingHUD();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							try{
								hideLoadingHUD();
		
								if (error instanceof TimeoutError) {
									Toast.makeText(getActivity(), R.string.server_timeout, Toast.LENGTH_SHORT).show();;
								} else {
									Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();;
								}
							}catch(Exception e){
								Logger.log(e.getLocalizedMessage());
							}
						}
					});
					
					feedData. getAPIData();
			}
			else
			{
				Logger.log("not null!!!!!~~~~");
				Toast.makeText(getActivity(),getResources().getString(R.string.heha_challenge_not_create_day_msg) , Toast.LENGTH_SHORT).show();

			}
		}
		else
		{
			Logger.log("not null~~~~");
			Toast.makeText(getActivity(),getResources().getString(R.string.heha_challenge_not_create_day_msg) , Toast.LENGTH_SHORT).show();
		}
	}
}
