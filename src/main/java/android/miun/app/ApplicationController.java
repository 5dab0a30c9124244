/*
 * Keeps a static handle to the running Application, set in onCreate before the service and flux
 * initializers run, so getInstance returns null only before that point. Requests go through one
 * Volley queue, built lazily on first use and tagged so cancelPendingRequests can drop them by
 * tag. initAppProperty guards a server check with a static flag: set when the request goes out,
 * cleared on a network error so a later call retries, and cleared by clearAppPropertyStatus.
 */
package android.miun.app;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pelraro.libcore.Logger;
import com.ralbero.FluxInitializer;
import com.ralbero.ServiceInitializer;
import com.zenmeria.Community.GsonModel.AppProperty;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetAppPropertyAPI;

/**
 * The application: holds the signed-in user, the Volley request queue, and starts the services
 * and the flux stores.
 */
public class ApplicationController extends Application {

	public static final String TAG = "VolleyPatterns";

	public static String userID;
	public static String userSession;
	public static String userName;
	public static String userPassword;

	private static ApplicationController _instance;

	/** Set once getAppProperty.do has been asked in this run; cleared when the main screen closes. */
	private static boolean _appPropertyChecked = false;

	private RequestQueue _requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		ServiceInitializer.initServices(this);
		FluxInitializer.initServices(this);
	}

	public static synchronized ApplicationController getInstance() {
		return _instance;
	}

	public RequestQueue getRequestQueue() {
		if (_requestQueue == null) {
			_requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return _requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
		// requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}

	public void cancelPendingRequests(Object tag) {
		// If nothing was ever queued the queue is still null; cancelling then does nothing and
		// builds no queue.
		if (_requestQueue != null) {
			_requestQueue.cancelAll(tag);
		}
	}

	/** The force-update check: asks the server once per run and shows its update dialog. */
	public void initAppProperty(final Activity activity) {
		if (_appPropertyChecked) {
			return;
		}
		// The flag is set before the request goes out, so calls made while it is in flight return
		// at once.
		_appPropertyChecked = true;
		GetAppPropertyAPI api = new GetAppPropertyAPI(activity);
		api.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				try {
					AppProperty appProperty = new Gson().fromJson(response, AppProperty.class);
					// The dialog is skipped for an activity that is already closing.
					if (!activity.isFinishing()) {
						GetAppPropertyAPI.checkForceUpdate(activity, appProperty);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing the flag lets the next initAppProperty call send the request again.
				_appPropertyChecked = false;
			}
		});
		api.getAPIData();
	}

	public static void clearAppPropertyStatus() {
		_appPropertyChecked = false;
	}
}
