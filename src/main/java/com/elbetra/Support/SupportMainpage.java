/*
 * Builds a two-tab support screen: one tab shows a FAQ web page, the other a contact form that is
 * checked, sent to the backend and paired with an upload of the zipped SDK log directory.
 * onCreateView inflates both tab pages once and swaps them in a single container, with one shared
 * click listener that acts on whichever view was pressed. The form views are kept in fields so
 * hiddenKeyBoard, sendQandA and the network callbacks can read and clear them after the view
 * exists. The loading-HUD calls in reportQuestion and sendQandA cast the host to MainActivity,
 * while onCreateView hides the action bar only when the host is one. onStart and onStop pair the
 * analytics start and stop calls.
 */
package com.elbetra.Support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.BaseFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.ReportQuestion;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.Logout;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AddUserQandAAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.model.UpdateResponse;
import com.elbetra.register.Register;
import com.elbetra.tool.WebClientClient;
import com.elbetra.tool.ZipHelper;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import ly.count.android.api.Countly;

public class SupportMainpage extends BaseFragment {

	// value for FAQ tab and Q&A tab
	private ImageView faqTab;
	/**
	 * The two tab images are also the click targets; the shared listener tells them apart by
	 * comparing view references.
	 */
	private ImageView qandaTab;

	// tab content showing area
	private RelativeLayout frame;

	// FAQ tab
	private WebView faqWebview;

	private ListView faqListview;

	// second tab form
	private RelativeLayout submitBtn;
	/**
	 * Besides holding the name, etName supplies the window token for hiddenKeyBoard, and its null
	 * state tells that method whether onCreateView has run yet.
	 */
	private EditText etName;
	private EditText etMail;
	private Spinner spinner;

	private RelativeLayout rl_title;
	/**
	 * Filled by onItemSelected and read by sendQandA as the "topics" value, so an empty title
	 * blocks submission; it is cleared after a successful send.
	 */
	private TextView tv_spinner_title;
	/**
	 * Entries come from the support_title_code array; onItemSelected reads them back through this
	 * adapter by position.
	 */
	private ArrayAdapter<CharSequence> adapter;
	private EditText etQuestion;
	private TextView tvHotLine;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.support_fragment_main, container,
				false);

		// Only a MainActivity host gets its action bar hidden; any other host skips this step.
		if (getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			act.hideActionBar();

		}

		// ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
		// layout; it is set on the activity's window, so it still applies after this fragment
		// leaves.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();

			}
		});

		// first tab layout
		final View pageone = inflater.inflate(R.layout.support_fragment_pageone,
				container, false);
		// second tab layout
		final View pagetwo = inflater.inflate(R.layout.support_fragment_pagetwo,
				container, false);

		faqTab = (ImageView) v.findViewById(R.id.faq);
		qandaTab = (ImageView) v.findViewById(R.id.qanda);
		frame = (RelativeLayout) v.findViewById(R.id.mylayout);
		// first tab
		faqWebview = (WebView) pageone.findViewById(R.id.wv_support_faq);
		faqWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		faqWebview.getSettings().setJavaScriptEnabled(true);
		// The FAQ page is loaded only here; later tab switches re-add the same pageone view, so
		// the WebView keeps its loaded page instead of reloading.
		faqWebview.loadUrl(GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.FAQ);
		Log.d("SING VALUE load URL", GsonConstant.DocDOMAIN + GsonConstant.DocDomainLink.FAQ);
		WebClientClient.SetWebViewClient(faqWebview);
		// second tab
		pagetwo.findViewById(R.id.secondMain).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping empty space on the form page dismisses the soft keyboard.
						LogUtil.i("asdasdasd", "onClick xxx ");
						hiddenKeyBoard();
					}
				});

		submitBtn = (RelativeLayout) pagetwo.findViewById(R.id.ll_submit_btn);
		etName = (EditText) pagetwo.findViewById(R.id.etv_name);
		etMail = (EditText) pagetwo.findViewById(R.id.etv_mail);
		tv_spinner_title = (TextView) pagetwo.findViewById(R.id.tv_spinner_title);
		spinner = (Spinner) pagetwo.findViewById(R.id.title_spinner);
		rl_title = (RelativeLayout) pagetwo.findViewById(R.id.rl_title);
		rl_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole title row forwards taps to the spinner, so tapping the row opens the
				// drop-down list.
				spinner.performClick();

			}
		});
		
		
		etQuestion = (EditText) pagetwo.findViewById(R.id.etv_question);
		tvHotLine = (TextView) pagetwo.findViewById(R.id.phone_tv);
		tvHotLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly, which needs the CALL_PHONE permission; the
				// number is whatever text the hotline view shows.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + ((TextView)v).getText().toString()));
				getActivity().startActivity(intent);
				
			}
		});
		adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.support_title_code, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// shown title is the part after the "+" of the entry
				String temp = adapter.getItem(arg2).toString();
				// For an entry "A+Account", indexOf("+") is 1 and the substring starts at 2,
				// giving "Account"; an entry with no "+" gives -1 + 1 = 0, so the whole entry is
				// shown.
				temp = temp.substring(temp.indexOf("+")+1,temp.length());
				tv_spinner_title.setText(temp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// initial first tab to screen
		frame.addView(pageone);

		// press marks the selected tab and unpress the other; nothing here sets them at start, so
		// the first images come from the layout.
		final int press = R.drawable.community_tab_green2;
		final int unpress = R.drawable.community_tab;

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v == faqTab) {

					// Stopping then starting the tracker restarts tracking for the activity before
					// the screen name for the new tab is reported.
					EasyTracker.getInstance(getActivity()).activityStop(getActivity());
					EasyTracker.getInstance(getActivity()).activityStart(getActivity());
					CGAConstant.setCountlyAndScreen("Help_FAQ", getActivity());

					faqTab.setImageResource(press);
					qandaTab.setImageResource(unpress);
					// Clearing the frame first keeps one page on screen and avoids adding a view
					// that already has a parent, which would throw on a second tap of the same
					// tab.
					frame.removeAllViews();
					frame.addView(pageone);
					hiddenKeyBoard();

				} else if (v == qandaTab) {
					
					EasyTracker.getInstance(getActivity()).activityStop(getActivity());
					EasyTracker.getInstance(getActivity()).activityStart(getActivity());
					CGAConstant.setCountlyAndScreen("help_Contact_Us", getActivity());

					faqTab.setImageResource(unpress);
					qandaTab.setImageResource(press);
					frame.removeAllViews();
					frame.addView(pagetwo);
					hiddenKeyBoard();

				} else if (v == submitBtn) {
					
					// With no connection nothing is sent; a dialog offers the Wi-Fi settings
					// instead.
					if (Register.hasInternetConnected(getActivity())) {
						
						// The event is logged before validation, so it counts every online press,
						// including ones the form check then rejects.
						CGAConstant.setCountlyAndEvent("Support", "button_press", "help_Contact_Us_Submitted", getActivity());
						
						// sendQandA checks the form itself and runs reportQuestion only when the
						// form passes that check.
						sendQandA();
						
						hiddenKeyBoard();
					} else {
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
						MyAlertDialog.setTitle(R.string.no_internet);

						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
							}
						};
						MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
						MyAlertDialog.setNegativeButton(R.string.cancel, null);
						MyAlertDialog.show();
					}
				}

			}
		};

		// One listener serves the two tabs and the submit button.
		faqTab.setOnClickListener(listener);
		qandaTab.setOnClickListener(listener);
		submitBtn.setOnClickListener(listener);

		return v;
	}

	/**
	 * Any view in the fragment's window would give a usable token; the null check covers calls
	 * made before onCreateView has set the fields.
	 */
	private void hiddenKeyBoard(){
		if (etName != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The keyboard is hidden only when the fragment becomes hidden, not when it is shown
		// again.
		if(hidden){
			hiddenKeyBoard();
		}
	}

	boolean isEmailValid(CharSequence email) {
		// matches() needs the whole string to fit Android's built-in email pattern, so surrounding
		// spaces make it fail.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// zips the walking SDK log directory and uploads it
	private void reportQuestion() {
		// The HUD shown here is hidden again right after zipping, before the upload starts; the
		// upload callbacks hide it once more when the reply arrives.
		WalkingSdkManager walkingSDKManager = WalkingSdkManager.getInstance(getActivity());
		((MainActivity) getActivity()).showLoadingHUD();
		LogUtil.i("UploadFileAPIController", "reportQuestion "
				+ new File(walkingSDKManager.getSDKLogFileDirectory()));
		ZipHelper zh = new ZipHelper();
		String sdkLogPath = walkingSDKManager.getSDKLogFileDirectory();
		File file = new File(sdkLogPath);

		// The archive is written inside the very directory being zipped, as sdk-log.zip.
		File outputFile = new File(file, "/sdk-log.zip");

		// A zip failure closes the HUD, shows a server error and skips the upload.
		try {
			zh.zip(file, outputFile);
		} catch (IOException e) {
			e.printStackTrace();
			((MainActivity) getActivity()).hideLoadingHUD();
			Toast.makeText(getActivity(), R.string.server_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		((MainActivity) getActivity()).hideLoadingHUD();

		// The archive goes to DOMAIN_API + "uploadFile.do" as the "file" parameter, added just
		// before upload starts the request.
		UploadFileAPIController up = new UploadFileAPIController(
				GsonConstant.DOMAIN_API + "uploadFile.do");
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				LogUtil.i("UploadFileAPIController", "onResponse reportQuestion " + response);
				// A null activity means the fragment has been detached, so the reply is dropped
				// without UI work.
				if(getActivity()!=null){
					Gson g = new Gson();
					ReportQuestion j = g.fromJson(response.toString(), ReportQuestion.class);
					// A nonzero error code shows the server's message centred; an error code of 0
					// or an unparsable reply shows nothing.
					if (j != null && j.getErrorCode() != 0) {
						Toast toast = Toast.makeText(getActivity(), j.getErrorMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					((MainActivity) getActivity()).hideLoadingHUD();
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.server_error,
							Toast.LENGTH_SHORT).show();
					((MainActivity) getActivity()).hideLoadingHUD();
				}
			}
		});
		up.addParam("file", outputFile);
		up.upload(getActivity());

	}

	// function send form to backend
	private void sendQandA() {
		String name = etName.getText().toString();
		// Only question is trimmed: a name of just spaces passes the empty check, and a mail with
		// surrounding spaces fails isEmailValid.
		String mail = etMail.getText().toString();
		String title = tv_spinner_title.getText().toString();
		String question = etQuestion.getText().toString().trim();
		Log.d("Support Page", name + " " + mail + " " + title + " " + question);

		// Empty fields are reported before the email format, so one toast is shown per press.
		if (name.length() == 0 || mail.length() == 0 || title.length() == 0
				|| question.length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.support_form_empty),
					Toast.LENGTH_SHORT).show();
		} else if (!isEmailValid(mail)) {
			Toast.makeText(getActivity(), getString(R.string.email_format_error),
					Toast.LENGTH_SHORT).show();
		} else {

			// reportQuestion zips synchronously and then starts its own upload; the form request
			// below does not wait for it and is sent even when zipping failed.
			reportQuestion();
			((MainActivity) getActivity()).showLoadingHUD();
			AddUserQandAAPI api = new AddUserQandAAPI(getActivity());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("email", mail);
			params.put("topics", title);
			params.put("questions", question);

			api.setParams(params);
			api.setApiDataResponeInterface(new APIDataResponeInterface() {
				@Override
				public void onResponse(String response) {
					if (getActivity() == null) {
						return;
					}

					Gson gson = new Gson();
					UpdateResponse j = gson.fromJson(response,
							UpdateResponse.class);
					if (j == null) {
						Toast.makeText(getActivity(),
								getString(R.string.support_form_submit_fail),
								Toast.LENGTH_SHORT)
								.show();
						((MainActivity) getActivity()).hideLoadingHUD();
						return;
					}

					// Success needs both an error code of 0 and a result of 1; for example, error
					// code 0 with result 0 shows the failure toast and keeps the form text.
					if (j.getErrorCode() == 0 && j.getResult() == 1) {

						// re-initial form
						etName.setText("");
						etMail.setText("");
						tv_spinner_title.setText("");
						etQuestion.setText("");

						Toast.makeText(getActivity(),
								getString(R.string.support_form_submitted),
								Toast.LENGTH_SHORT)
								.show();

					} else {
						// Error code -7 also calls Logout.logout with the server's message before
						// the usual failure toast.
						if(j.getErrorCode() == -7){
							Logout.logout(getActivity(), j.getErrorMessage());	
						}
						Toast.makeText(getActivity(),
								getString(R.string.support_form_submit_fail),
								Toast.LENGTH_SHORT)
								.show();
						
						Log.e("error code",
								String.valueOf(j.getErrorCode()));
						Log.e("error msg", j.getErrorMessage());
					}
					((MainActivity) getActivity()).hideLoadingHUD();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport error shows the "submit delay" message rather than the failure
					// one, and leaves the form text in place.
					if (getActivity() == null) {
						return;
					}
					((MainActivity) getActivity()).hideLoadingHUD();
					Toast.makeText(
							getActivity(),
							getString(R.string.support_form_submit_delay),
							Toast.LENGTH_SHORT).show();

				}
			});
			api.getAPIData();
		}

	}

	/**
	 * Multiplies by the screen density and adds 0.5 so truncation rounds to nearest: at density
	 * 2.0, 10 gives 20.5 and becomes 20; at 1.5, 15 gives 23.0 and becomes 23.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();

		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		// onStart always reports the Help_FAQ screen, whatever tab is showing when the fragment
		// starts again.
		CGAConstant.setCountlyAndScreen("Help_FAQ", getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();

		// Balances the activityStart call made in onStart.
		EasyTracker.getInstance(this.getActivity()).activityStop(this.getActivity()); 

	}

}
