/*
 * Serves as a base for fragments hosted by one of two MainActivity classes, the device42 one or
 * the IDT_Wristband one. Most public methods check which host the fragment is attached to and
 * forward the call there, or only log when there is no matching host. Between onResume and onPause
 * the fragment is subscribed to the DevicePairingStore singleton. Each store change is diffed
 * against the snapshot held in _state, and the host's alert bar is shown or hidden to match.
 * setBanner wires the walking banner image and its click handling, and it needs parentView to be
 * set first.
 */
package android.miun.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cedarsoftware.util.DeepEquals;
import com.zenmeria.Banner.BannerData;
import com.zenmeria.Banner.BannerMessage;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.IDT_Wristband.WalkingFragment;
import com.zenmeria.IDT_Wristband.WristbandWebView;
import com.zenmeria.Setting.SettingPage;
import com.zenmeria.WristbandSDK.ConnectionStateHandler;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.crashlytics.android.Crashlytics;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.bus.event.BluetoothDeviceStateChangeListener;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.Store;
import com.pelraro.libcore.Logger;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It does two major things: <br>
 * 1. Monitor the changes of the DevicePairingStore. <br>
 * 2. Manage the visibility of the alert bar. <br>
 */
public class BaseFragment extends Fragment implements
		BluetoothDeviceStateChangeListener, Store.StateChangeListener {

	private static String tag = BaseFragment.class.getSimpleName();
	/**
	 * Root view of the subclass layout. Subclasses must assign it before calling setBanner. When
	 * it is null, setBanner only reports an exception to Crashlytics and builds no banner.
	 */
	protected View parentView;
	/**
	 * Last DevicePairingStore snapshot this fragment reacted to, keyed by the store name. It
	 * starts empty, so the first onStateChanged always differs from a non-empty getStateFromStore
	 * result and runs compareDevicePairingStore once. It is replaced only in
	 * compareDevicePairingStore, and only when the stores differ.
	 */
	protected JSONObject _state = new JSONObject();

	/**
	 * Returns a fresh store snapshot. Nothing here assigns it to _state, so _state still begins
	 * empty.
	 */
	protected JSONObject getInitialState() {
		return getStateFromStore();
	}

	/**
	 * Builds a one-key object that maps the store name to DevicePairingStore.instance().clone().
	 * The comparison in onStateChanged relies on this shape. putOpt adds nothing when the key or
	 * the value is null, and a JSONException is swallowed, so either case returns an empty object.
	 */
	protected JSONObject getStateFromStore() {
		JSONObject state = new JSONObject();
		try {
			state.putOpt(DevicePairingStore.instance().getStoreName(),DevicePairingStore.instance().clone());
		}
		catch (JSONException e) {
		}
		return state;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Subscribing before the initial onStateChanged below means store changes made after
		// resume also reach this fragment. onPause undoes the subscription.
		DevicePairingStore.instance().subscribe(this);
		// Reapplies the saved app language on every resume, so a language changed elsewhere shows
		// up here.
		LocaleManagement.changeLocale(
				PrefsHandler.instance().getAppLanguage(), getActivity());
		// Only an IDT_Wristband host starts the wristband here. A device42 host, or no host at
		// all, skips this.
		if (getActivity() != null
				&& !(getActivity() instanceof com.ralbero.device42.MainActivity)
				&& (getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.startWristband();
		}
		// WalkingFragment does not get the immediate comparison on resume. It reacts only when the
		// store notifies it later.
		if (!(this instanceof WalkingFragment)) {
			onStateChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the subscribe in onResume, so a paused fragment gets no store callbacks and
		// does not touch the alert bar.
		DevicePairingStore.instance().unsubscribe(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs only when either MainActivity hosts the fragment. It cancels all pending network
		// requests tagged "VolleyPatterns" in ApplicationController, not only this fragment's, and
		// then hides any loading overlay left by this view.
		if (getActivity() != null
				&& ((getActivity() instanceof com.ralbero.device42.MainActivity) || (getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity))) {
			Logger.log("onDestroyView() .cancelPendingRequests classname : "
					+ this.getClass().getName());
			ApplicationController.getInstance().cancelPendingRequests(
					"VolleyPatterns");

			hideLoadingHUD();
		}
	}

	/**
	 * Host-dispatch pattern shared by the forwarding methods below. The device42 host is checked
	 * first, then the IDT_Wristband host. In any other case, including getActivity() returning
	 * null, only a warning is logged and nothing happens.
	 */
	public void hideLoadingHUD() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).hideLoadingHUD();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity()).hideLoadingHUD();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Same dispatch as hideLoadingHUD. Each host draws its own loading overlay.
	 */
	public void showLoadingHUD() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).showLoadingHUD();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.showLoadingHUD();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	public void setBanner() {

		// The helper's IDT-mode flag chooses between the with-wristband and without-wristband
		// banner variants further down.
		final WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(
				getActivity());

		if (parentView == null) {
			Crashlytics.getInstance();
			Crashlytics
					.logException(new Exception(
							"unexpected null value for parentView at BaseFragment"));
		} else {
			BannerMessage message;

			ImageView banner_icon_over = (ImageView) parentView
					.findViewById(R.id.banner_icon_over);
			View iv = (View) parentView
					.findViewById(R.id.image_banner_container);
			if (mWristbandAppHelper.getWristbandIsIDTMode()) {
				message = new BannerMessage(getActivity(),
						BannerData.BannerPosition.walkingBanner,
						BannerData.WristbandState.withWristband);
			} else {
				message = new BannerMessage(getActivity(),
						BannerData.BannerPosition.walkingBanner,
						BannerData.WristbandState.withoutWristband);
			}

			final BannerMessage.BannerMessageDetails bannerMessageDetails = message
					.getBannerMessage();

			// Everything below needs the overlay ImageView in the layout. Without it, the banner
			// is neither shown nor clickable.
			if (banner_icon_over != null) {
				banner_icon_over.setVisibility(View.VISIBLE);
				banner_icon_over.setBackgroundDrawable(bannerMessageDetails
						.getBannerImageBitMap());
				// Resizes the container to the full screen width while keeping the banner's aspect
				// ratio. Example: a 600x200 image on a screen 1080 pixels wide gives a height of
				// 1080*200/600 = 360. Multiplying before dividing avoids losing the fraction to
				// integer division.
				if (iv != null) {

					int width = bannerMessageDetails.getBannerImageBitMap()
							.getIntrinsicWidth();
					int height = bannerMessageDetails.getBannerImageBitMap()
							.getIntrinsicHeight();

					ViewGroup.LayoutParams params = iv.getLayoutParams();
					params.height = getResources().getDisplayMetrics().widthPixels
							* height / width;
					iv.setLayoutParams(params);
				}

				banner_icon_over.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click does nothing unless a non-empty click URL exists. Every click
						// that passes this check is recorded as an "OnBannerClick" event before
						// any navigation.
						if (bannerMessageDetails != null
								&& bannerMessageDetails.getBannerClickUrl() != null
								&& !"".equalsIgnoreCase(bannerMessageDetails
										.getBannerClickUrl())) {
							CGAConstant.setCountlyAndEvent("Click", "OnBannerClick",
									bannerMessageDetails.getBannerClickUrl(),getActivity());
							if (bannerMessageDetails.isInAppMode()) {
								// With no connection, an in-app banner offers a dialog whose
								// positive button opens the system Wi-Fi picker. The negative
								// button just closes the dialog.
								if (!hasInternetConnected()) {
									Logger.log("no internet connection");

									AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
											getActivity());
									MyAlertDialog.setTitle(getActivity()
											.getResources().getString(
													R.string.noNetwork));

									DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													"android.net.wifi.PICK_WIFI_NETWORK"));

										}
									};
									MyAlertDialog
											.setPositiveButton(
													getActivity()
															.getResources()
															.getString(
																	R.string.wifiSetting),
													OkClick);
									MyAlertDialog
											.setNegativeButton(
													getActivity()
															.getResources()
															.getString(
																	R.string.cancel),
													null);

									MyAlertDialog.show();

								} else {
									// Hides this fragment instead of replacing it, and adds the
									// web view in the main_fragment container. Because of the
									// "toWebView" back-stack entry, pressing Back removes the web
									// view and shows this fragment again with its state kept.
									getActivity()
											.getFragmentManager()
											.beginTransaction()
											.hide(BaseFragment.this)
											.add(R.id.main_fragment,
													new WristbandWebView(
															bannerMessageDetails
																	.getBannerClickUrl()))
											.addToBackStack("toWebView")
											.commit();
								}
							} else {
								// A banner that is not in-app opens the URL through ACTION_VIEW,
								// so another app on the device handles it, usually a browser.
								String url = bannerMessageDetails
										.getBannerClickUrl();
								Intent i = new Intent(
										Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								getActivity().startActivity(i);
							}
						}
					}

				});

			}
		}
	}

	/**
	 * Forwards to the host to show or hide its slider menu.
	 */
	public void showSliderMenu(boolean show) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).showSliderMenu(
					show);
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.showSliderMenu(show);
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Forwards to the host, which handles the invite count. Nothing is returned here.
	 */
	public void getInviteNum() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).getInviteNum();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getInviteNum();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Asks the host's ResideMenu to reload its profile section.
	 */
	public void reloadProfile() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).getResideMenu()
					.reloadProfile();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getResideMenu().reloadProfile();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Asks the host's ResideMenu to reload its item list.
	 */
	public void reloadList() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).getResideMenu()
					.reloadList();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getResideMenu().reloadList();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * True exactly when either MainActivity hosts the fragment, which is the same condition the
	 * forwarding methods depend on.
	 */
	public boolean isMainActivity() {
		boolean isMain = false;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)
				|| (getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			isMain = true;
			Logger.info("main");
		} else {
			Logger.warning("unknown");
		}

		return isMain;
	}

	/**
	 * Forwards the reconnect request to the host.
	 */
	public void doReconnect() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).doReconnect();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.doReconnect();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Only the IDT_Wristband host acts. For the device42 host this only logs.
	 */
	public void readyUpgradeWristband() {

		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.readyUpgradeWristband();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");

		}

	}

	/**
	 * Forwards to either host so it can stop wristband events when leaving.
	 */
	public void leaveActivityStopWristbandEvent() {

		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity())
					.leaveActivityStopWristbandEvent();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.leaveActivityStopWristbandEvent();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");

		}

	}

	/**
	 * Asks the walking SDK singleton directly for the latest steps. No host is involved, so this
	 * also works without a MainActivity.
	 */
	public StepInfo requestLatestSteps() {
		return WalkingSdkManager.instance().requestLatestSteps();
	}

	/**
	 * Profiles go to the SDK only for the IDT_Wristband host, with PHONE too, as its step counter
	 * reads them. Any exception is logged and swallowed, so callers never see a sync failure.
	 */
	public void updateWristBandProfile(Profile profile) {
		// The catch covers only the SDK call. A device42 host or any other host only logs or does
		// nothing.
		try {
			if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
				Logger.info("4.2 device cannot set wristband profile");
			} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
				Logger.info("non 4.2 main");
				WalkingSdkManager.instance().updateUserProfile(profile);
			}
		} catch (Exception ex) {
			Logger.info("updateWristBandProfile Failed to sync to wristband with exception : "
					+ ex.toString());
		}
	}

	/**
	 * Returns false when no known host is attached, so the banner click treats that case as
	 * offline.
	 */
	public boolean hasInternetConnected() {
		boolean internetConnected = false;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			internetConnected = ((com.ralbero.device42.MainActivity) getActivity())
					.hasInternetConnected();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			internetConnected = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.hasInternetConnected();
		} else {
			Logger.warning("unknown");
		}
		return internetConnected;

	}

	/**
	 * Only the IDT_Wristband host starts the wristband. The same call happens automatically in
	 * onResume.
	 */
	public void startWristband() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.startWristband();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}

	}

	/**
	 * Simulates a tap on the left ResideMenu item at the given index, so navigation runs through
	 * the same click handling as user input. The index must match the host's menu order.
	 */
	public void changePage(int index) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((ResideMenuItem) ((com.ralbero.device42.MainActivity) getActivity()).resideMenu
					.getMenuItems(ResideMenu.DIRECTION_LEFT).get(index)).performClick();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((ResideMenuItem) ((com.zenmeria.IDT_Wristband.MainActivity) getActivity()).resideMenu
					.getMenuItems(ResideMenu.DIRECTION_LEFT).get(index)).performClick();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Passes the sync request to the host unchanged, along with the caller's context and callback.
	 * If no host matches, the callback is never invoked from here.
	 */
	public void syncData(final Context c,
			WristbandCallBack<Boolean> listener, boolean im,
			WristbandAppHelper.SyncType syncType) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity()).syncData(c,
					listener, im, syncType);
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.syncData(c, listener, im, syncType);
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Returns -1 when no known host is attached.
	 */
	public int connectionState() {
		int result = -1;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			result = ((com.ralbero.device42.MainActivity) getActivity())
					.connectionState();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			result = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.connectionState();
		} else {
			Logger.warning("unknown");
		}
		return result;
	}

	/**
	 * Also returns -1 without a known host. checkIsMitac compares this value with
	 * WristbandInterface.STATE_CONNECTED.
	 */
	public int getConnectionState() {
		int result = -1;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			result = ((com.ralbero.device42.MainActivity) getActivity())
					.getConnectionState();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			result = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getConnectionState();
		} else {
			Logger.warning("unknown");
		}
		return result;
	}

	/**
	 * Returns null without a known host. checkIsMitac handles null as "not MITAC".
	 */
	public DeviceType getSelectedDeviceType() {
		DeviceType result = null;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			result = ((com.ralbero.device42.MainActivity) getActivity())
					.getSelectedDeviceType();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			result = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getSelectedDeviceType();
		} else {
			Logger.warning("unknown");
		}
		return result;
	}

	/**
	 * Only the IDT_Wristband host opens the upgrade screen. For device42 this only logs.
	 */
	public void toWristbnadUpgradeFragment(SettingPage page) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.toWristbnadUpgradeFragment(page);
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Replaces the main_fragment container with a fade and no back-stack entry, so Back does not
	 * return to the previous fragment. commitAllowingStateLoss does not throw if the host has
	 * already saved its state, but that change can be lost if the activity is later restored.
	 * getActivity() must not be null here.
	 */
	public void showMainFragment(Fragment fragment, String tag) {
		FragmentManager fm = getActivity().getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		ft.replace(R.id.main_fragment, fragment, tag);
		ft.commitAllowingStateLoss();

	}

	/**
	 * Returns true only when the device is connected and the selected type is MITAC. Otherwise it
	 * shows a blocking warning dialog and returns false. Example: a connected wristband of another
	 * type fails the isMitac check, shows the dialog and returns false.
	 */
	public boolean checkIsMitac() {
		boolean result = true;

		DeviceType type = getSelectedDeviceType();
		boolean isMitac = false;
		// Compares ordinals of the same enum, which matches comparing the constants themselves.
		isMitac = (type != null && type.ordinal() == DeviceType.MITAC.ordinal());
		if (getConnectionState() != WristbandInterface.STATE_CONNECTED || !isMitac) {
			result = false;
			AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
			build.setTitle(R.string.ekg_failed_warning_title);
			build.setMessage(R.string.ekg_is_not_mitac_message);
			build.setPositiveButton(R.string.confirm, null);
			build.show();

		}
		return result;

	}

	/**
	 * Only the IDT_Wristband host jumps to the EKG main screen. For device42 this only logs.
	 */
	public void skipToEKGMain() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.skipToEKGMain();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * The EKG methods below reach the host's getMitacEKGHandler(). isMitacEKGHandlerExist tells
	 * whether that handler is present.
	 */
	public void startShowEKGData() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().startShowEKGData();
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().startShowEKGData();
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Stores the guest flag in the host's EKG handler, not in this fragment.
	 */
	public void setGuestMode(boolean isGuest) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().setGuestMode(isGuest);
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().setGuestMode(isGuest);
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Defaults to true, meaning guest, when no known host is attached.
	 */
	public boolean isGuestMode() {
		boolean result = true;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			result = ((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().isGuestMode();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			result = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().isGuestMode();
		} else {
			Logger.warning("unknown");
		}

		return result;
	}

	/**
	 * Forwards the record type string unchanged to the EKG handler.
	 */
	public void showEKGRecordList(String type) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGRecordList(type);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGRecordList(type);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Training without a type. The overload below passes a specific MitacCPCEKG.TrainingType.
	 */
	public void startEKGTraining() {

		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().startEKGTraining();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().startEKGTraining();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Same as startEKGTraining(), but with an explicit training type.
	 */
	public void startEKGTraining(MitacCPCEKG.TrainingType type) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().startEKGTraining(type);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().startEKGTraining(type);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Starts an EKG measurement through the host's handler.
	 */
	public void startEKGMeasure() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {

			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().startEKGMeasure();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().startEKGMeasure();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * The showResult flag goes to the handler, which decides whether a result screen follows the
	 * stop.
	 */
	public void stopEKG(boolean showResult) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().stopEKG(showResult);
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().stopEKG(showResult);
			Logger.info("non 4.2 main");
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Returns false without a known host, so callers treat that as "not measuring".
	 */
	public boolean isMeasure() {
		boolean res = false;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			res = ((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().isMeasure();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			res = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().isMeasure();
		} else {
			Logger.warning("unknown");
		}
		return res;
	}

	/**
	 * Stores the guest age in the host's EKG handler. Nothing here checks the range of age.
	 */
	public void setGuestAge(int age) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().setGuestAge(age);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().setGuestAge(age);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Falls back to 30 when no known host is attached.
	 */
	public int getGuestAge() {
		int res = 30;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			res = ((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().getGuestAge();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			res = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().getGuestAge();
		} else {
			Logger.warning("unknown");
		}
		return res;
	}

	/**
	 * All arguments pass unchanged to the handler. isbackList is simply handed along.
	 */
	public void showEKGResultFormRecord(Object object, String ekgType,
			String showEkgType, boolean isbackList) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGResultFormRecord(object,
							ekgType, showEkgType, isbackList);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGResultFormRecord(object,
							ekgType, showEkgType, isbackList);
		} else {
			Logger.warning("unknown");
		}

	}

	/**
	 * Like showEKGResultFormRecord, with an extra currentIndex that the handler receives
	 * unchanged.
	 */
	public void showEKGResultTips(Object object, String ekgType,
			String showEkgType, int currentIndex, boolean isbackList) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGResultTips(object, ekgType,
							showEkgType, currentIndex, isbackList);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGResultTips(object, ekgType,
							showEkgType, currentIndex, isbackList);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Resumes the EKG data display through the host's handler.
	 */
	public void continueShowEKGData() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().continueShowEKGData();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().continueShowEKGData();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * The isContinue flag goes to the handler unchanged.
	 */
	public void showEKGWarning(boolean isContinue) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGWarning(isContinue);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler().showEKGWarning(isContinue);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Lets the host perform the fragment switch with the given tag, unlike showMainFragment, which
	 * does the transaction here.
	 */
	public void changeFragment(Fragment targetFragment, String ekgTag) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity()).changeFragment(
					targetFragment, ekgTag);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.changeFragment(targetFragment, ekgTag);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Returns false without a known host. Otherwise the host computes the result and may show a
	 * loading overlay when showLoading is true.
	 */
	public boolean connectState(boolean showLoading) {
		boolean result = false;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			result = ((com.ralbero.device42.MainActivity) getActivity())
					.connectState(showLoading);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			result = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.connectState(showLoading);
		} else {
			Logger.warning("unknown");
		}
		return result;
	}

	/**
	 * Pairs with registerConnectionStateHandler. Both use the same host dispatch.
	 */
	public void unregisterConnectionStateHandler() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.unregisterConnectionStateHandler();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.unregisterConnectionStateHandler();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Only the IDT_Wristband host disconnects. For device42 this only logs.
	 */
	public void disconnectDevice() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.disconnectDevice();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Reaches each host's mWristbandAppHelper field directly instead of a host method.
	 */
	public void StopWristband() {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity()).mWristbandAppHelper
					.StopWristband();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity()).mWristbandAppHelper
					.StopWristband();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Target of compareDevicePairingStore. The host owns the alert bar, so without a known host
	 * the alert state does not change.
	 */
	public void setAlertVisible(boolean visible, String message) {

		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity()).setAlertVisible(
					visible, message);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.setAlertVisible(visible, message);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Forwards to the host to open the wristband setup activity.
	 */
	public void intentToWristbandSetupActivity() {

		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.intentToWristbandSetupActivity();
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.intentToWristbandSetupActivity();
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Forwards the chosen device type to the host.
	 */
	public void switchDevice(DeviceType deviceType) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.switchDevice(deviceType);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.switchDevice(deviceType);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * Forwards to the host, which shows the toast.
	 */
	public void showToast(String message) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity()).showToast(message);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.showToast(message);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * The handler is registered with the host, so it stays registered until
	 * unregisterConnectionStateHandler is called.
	 */
	public void registerConnectionStateHandler(ConnectionStateHandler handler) {
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {

			Logger.info("4.2 main");
			((com.ralbero.device42.MainActivity) getActivity())
					.registerConnectionStateHandler(handler);
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.registerConnectionStateHandler(handler);
		} else {
			Logger.warning("unknown");
		}
	}

	/**
	 * True when the host exposes a non-null EKG handler. Callers can check this before using the
	 * EKG methods above.
	 */
	public boolean isMitacEKGHandlerExist() {
		boolean result = false;
		if ((getActivity() instanceof com.ralbero.device42.MainActivity)) {
			Logger.info("4.2 main");
			result = ((com.ralbero.device42.MainActivity) getActivity())
					.getMitacEKGHandler() != null;
		} else if ((getActivity() instanceof com.zenmeria.IDT_Wristband.MainActivity)) {
			Logger.info("non 4.2 main");
			result = ((com.zenmeria.IDT_Wristband.MainActivity) getActivity())
					.getMitacEKGHandler() != null;
		} else {
			Logger.warning("unknown");
		}
		return result;
	}

	/**
	 * Wristband support is enabled from API 18 (JELLY_BEAN_MR2) upward, the level that added
	 * Bluetooth Low Energy.
	 */
	public boolean canEnableWristband() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return true;
		}
		return false;
	}

	/**
	 * Hook that subclasses may override. It always returns true here and is not read anywhere in
	 * this class.
	 */
	protected boolean showAlertWhenBluetoothOrDeviceConnectStateChange() {
		return true;
	}

	@Override
	public void onStateChanged() {
		// A cheap structural check of the _state snapshot against a fresh store snapshot. The
		// finer decision is left to compareDevicePairingStore.
		if (!DeepEquals.deepEquals(_state, getStateFromStore())) {
			compareDevicePairingStore();
		}
	}

	private void compareDevicePairingStore() {

		// On the first call currentStore is null, because _state starts empty.
		DevicePairingStore currentStore = (DevicePairingStore) _state
				.opt(DevicePairingStore.instance().getStoreName());
		DevicePairingStore latestStore = DevicePairingStore.instance().clone();
		// When the stores are equal, the alert bar and _state stay as they are. The Crashlytics
		// keys below are still refreshed.
		if (DevicePairingStore.equals(currentStore, latestStore)) {
			// do nothing
		}
		else {
			// The decision order sets priority. The in-app count hides the alert regardless of
			// device, then comes Bluetooth being off, then a disconnected device. Example:
			// external type Qi, Bluetooth on, Disconnected shows the Qi "not around" message.
			if (latestStore.isUseInappCount()) {
				setAlertVisible(false, "");
			}
			else if (latestStore.getExternalDeviceType() != DevicePairingStore.DeviceType.None) {
				if(!latestStore.isBluetoothOn()) {
					setAlertVisible(true, getString(R.string.noBluetooth));
				}
				else if (latestStore.getConnectionState() == DevicePairingStore.ConnectionState.Disconnected) {
					// Only Dao and Qi have a disconnected message. Other device types leave the
					// alert bar as it was.
					switch (latestStore.getExternalDeviceType()){
						case Dao:
							setAlertVisible(true, getString(R.string.wristband_setting_not_arround_wristband));
							break;
						case Qi:
							setAlertVisible(true, getString(R.string.wristband_setting_not_arround_wristband_qi));
							break;
						default:
							break;
					}
				}
				else {
					setAlertVisible(false, "");
				}
			}
			else{
				// External device type None without the in-app count changes no alert. Only a log
				// line is written, and the snapshot is still saved below.
				Logger.log("DevicePairingStore has weird case");
			}
			try {
				// Saving the latest snapshot makes the next notification with the same store state
				// produce no change.
				_state.put(DevicePairingStore.instance().getStoreName(),latestStore);
			}
			catch (JSONException e) {
				Logger.error(e);
			}
		}
		/// for crashlytics
		Crashlytics.setBool("device connected", !(latestStore.getConnectionState() != DevicePairingStore.ConnectionState.Connected));
		Crashlytics.setString("external device", latestStore.getExternalDeviceType().toString());
		Crashlytics.setBool("using inapp", latestStore.isUseInappCount());
		Crashlytics.setBool("bluetooth on", latestStore.isBluetoothOn());
		Crashlytics.setString("device mac address", latestStore.getDeviceMacAddress());
		Crashlytics.setString("device serial number", latestStore.getDeviceSerialNumber());

	}
}
