/*
 * Decides at launch whether to send a logged-in user straight to the main screen or to show a
 * four-page onboarding pager with sign-in, sign-up and guest buttons. onCreate stores the target
 * server name, builds a hidden progress dialog, tags crash reports with the step sensor type, then
 * runs selectServer (copying server URLs from ProductFavorStore into GsonConstant and registering
 * push) before init. _state keeps the ProductFavorStore snapshot last applied; onResume subscribes
 * and re-checks it, onPause unsubscribes. The guest path chains two requests: guestregister.do
 * creates an account and saves its session, then updateGuestProfile posts a default profile, marks
 * the user logged in and opens the main screen.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.miun.app.ApplicationController;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cedarsoftware.util.DeepEquals;
import com.zenmeria.Banner.BannerViaServer;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.RegisterDetail;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.GCM.Utils;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.TimerTaskFunction;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.tool.LocalSharedPreferences;
import com.zenmeria.walking.common.util.EncryptionUtil;
import com.zenmeria.walking.sdk.data.DBManager;
import com.crashlytics.android.Crashlytics;
import com.example.jsonclass.Json_profile_result;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.ProductFavorStore;
import com.ralbero.flux.store.Store;
import com.ralbero.push.GCMUtilities;
import com.ralbero.push.PushMessageHandler;
import com.pelraro.analytics.flurry.FlurryHandler;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libanalytics.conversionmaster.ConversionMasterHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libsecurity.crypt.DES;

import io.fabric.sdk.android.Fabric;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingActivity extends Activity implements Store.StateChangeListener {
    private ViewPager viewPager;
    /**
     * Page count comes from icons.length, and instantiateItem indexes titles by the same position,
     * so titles needs at least as many entries; taskHandler also wraps at a hard-coded 4, which
     * matches these four pages.
     */
    private int[] icons = {
            R.drawable.icon_ihehe_2, R.drawable.topicon1,
            R.drawable.topicon2, R.drawable.topicon3};
    private int[] titles = {
            R.string.onboarding_title1, R.string.onboarding_title2,
            R.string.onboarding_title3, R.string.onboarding_title4};
    private OnboardPagerAdapter pAdapter;
    private ImageView imageView;
    private ImageView[] imageViews;

    Context context = this;
    private ViewGroup viewPics;
    private ViewGroup viewPoints;
    /**
     * Page index the timer last moved to; init resets it to 0 and taskHandler advances it, while
     * onPageSelected never writes it, so a user swipe does not change where the next automatic
     * step goes.
     */
    private int current;

    private ProgressDialog _loadingProgressDialog;
    private TimerTaskFunction timerTaskFunction;
    private ArrayList<View> pageViews;
    /**
     * Set to false by taskHandler just before it changes the page, so the onPageSelected that
     * follows is not logged; that call sets it back to true, so later swipes are logged.
     */
    private boolean isManual = false;

    /**
     * Maps the store name to the ProductFavorStore clone last copied into GsonConstant; it starts
     * empty, so the first comparison differs whenever the store yields a non-null clone.
     */
    private JSONObject _state = new JSONObject();

    private JSONObject getInitialState() {
        return getStateFromStore();
    }

    /**
     * Builds a fresh one-entry object from a clone of the current store; putOpt leaves out a null
     * clone, and a JSONException leaves the object empty rather than failing.
     */
    private JSONObject getStateFromStore() {
        JSONObject state = new JSONObject();
        try {

            state.putOpt(ProductFavorStore.instance().getStoreName(), ProductFavorStore.instance().clone());

        } catch (JSONException e) {

        }
        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProductFavorStore.instance().subscribe(this);
        // Checking right after subscribing picks up store changes made while the activity was
        // paused, since no callback arrives for those.
        onStateChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribing stops the store from calling back into an activity that is not in the
        // foreground.
        ProductFavorStore.instance().unsubscribe(this);
    }

    @Override
    public void onStateChanged() {
        // DeepEquals compares contents rather than references, so a new clone equal in value to
        // the stored one does not trigger a reapply.
        if (!DeepEquals.deepEquals(_state, getStateFromStore())) {
            // Not equal
            compareProductFavorStore();
        }
    }

    private void compareProductFavorStore() {

        // opt returns null for a missing key, so on the first run currentStore is null.
        ProductFavorStore currentStore = (ProductFavorStore) _state.opt(ProductFavorStore.instance().getStoreName());
        ProductFavorStore latestStore = ProductFavorStore.instance().clone();

        Logger.log("" + currentStore);
        Logger.log("" + latestStore);

        // Only when the stores differ are the URLs and keys copied into the static GsonConstant
        // fields; request code here, such as guestRegister and updateGuestProfile, builds its URLs
        // from GsonConstant.DOMAIN.
        if (!ProductFavorStore.equals(currentStore, latestStore)) {

            Logger.log("Server: " + latestStore.getTargetServer().value());
            GsonConstant.DOMAIN = latestStore.lookUp(ProductFavorStore.BuildProperty.ServerUrl);
            GsonConstant.DOMAIN_API = latestStore.lookUp(ProductFavorStore.BuildProperty.ApiUrl);
            // Document and tutorial URLs are a base URL plus a language or website suffix taken
            // from the same store snapshot.
            GsonConstant.DocDOMAIN = latestStore.lookUp(ProductFavorStore.BuildProperty.DomainUrl) + latestStore.getLanguageSuffix();
            GsonConstant.QI_TUTORIAL_URL = latestStore.lookUp(ProductFavorStore.BuildProperty.QiTutorialUrl) + latestStore.getWebsiteSuffix();
            GsonConstant.CountlyLink.AppKey = latestStore.lookUp(ProductFavorStore.BuildProperty.CountlyKey);
            GsonConstant.CountlyLink.Server = latestStore.lookUp(ProductFavorStore.BuildProperty.CountlyUrl);
            GsonConstant.GCM.SENDER_ID = latestStore.lookUp(ProductFavorStore.BuildProperty.GCMSenderID);

            try {
                // Recording latestStore as applied makes the next onStateChanged a no-op until the
                // store actually changes.
                _state.put(ProductFavorStore.instance().getStoreName(), latestStore);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Runs onStateChanged first so GsonConstant.GCM.SENDER_ID is current before it is copied into
     * MagicLenGCM.SENDER_ID for registration; Baidu push is used when Google Play Services is not
     * available, GCM otherwise.
     */
    private void selectServer() {

        onStateChanged();
        MagicLenGCM.SENDER_ID = GsonConstant.GCM.SENDER_ID;
        ApplicationController application = (ApplicationController) getApplication();

        String inputName = "";
        String aCode;
        String uPhone;
        try {
            SharedPreferences sharedPref = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
            aCode = sharedPref.getString("areacode", "");//區碼
            uPhone = sharedPref.getString("userPhone", "");//電話
            // Label sent with analytics events; with an area code of 1 and phone 5550100 it reads
            // "+1 5550100", with both prefs unset it is "+ ", and any exception leaves it "".
            inputName = "+" + aCode + " " + uPhone;
        } catch (Exception e) {
        }
        if (!GCMUtilities.instance().isGooglePlayServicesEnable()) {
            initBaiduPush();
            FlurryHandler.instance().logEvent("Register Push", "platform", "baidu");
            GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), getClass().getName(), "reg push baidu", "", null, "&cd2", inputName, "&uid", inputName);
        } else {
            GCMHelper gcmHelper = new GCMHelper(this);
            GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "OnBoarding", "gcm push reg start", "selectServer", null, "&cd2", inputName, "&uid", inputName);
            // The GCM registration call sits between a "start" event and a "reg push gcm" event in
            // Google Analytics.
            gcmHelper.register();
            GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), getClass().getName(), "reg push gcm", "", null, "&cd2", inputName, "&uid", inputName);
            FlurryHandler.instance().logEvent("Register Push", "platform", "gcm");
        }

    }

    LocalSharedPreferences mLocalSharedPreferences;
    SharedPreferences settings;

    public void init() {

        // The force_show extra makes a logged-in user see onboarding instead of being forwarded.
        boolean forceShowOnboarding = getIntent().getBooleanExtra("force_show", false);

        boolean islogin = LoginActivity.checkLoginStatus(this);
        current = 0;
        if (islogin && !forceShowOnboarding) {
            settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Long blurTime = settings.getLong("BlurTime", 0);
            Date cal = new Date();
            // 3600000 ms is one hour; if more than an hour has passed since BlurTime (0 when never
            // stored, so this holds on a first run), isBlur is cleared and committed.
            if (cal.getTime() - blurTime > 3600000) {
                Logger.log("OnboardingActivity init ");
                editor.putBoolean("isBlur", false);
                editor.commit();
            }

            Logger.log("OnboardingActivity init ");
            Intent forwardIntent;
            // Devices below API 18 (JELLY_BEAN_MR2) go to the device42 MainActivity, newer ones to
            // the package's own MainActivity; the same check is repeated in guestRegister and
            // updateGuestProfile.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                forwardIntent = new Intent(this, com.ralbero.device42.MainActivity.class);
            } else {
                forwardIntent = new Intent(this, MainActivity.class);
            }

            BannerViaServer server = new BannerViaServer(context);
            server.getBannerFromServer(context);

            String scheme = getIntent().getScheme();
            // A launch through the com.ralbero URL scheme is passed on to the main screen as a
            // SchemeURL extra.
            if (scheme != null && scheme.equals("com.ralbero")) {
                forwardIntent.putExtra("SchemeURL", "com.ralbero");
            }


            Bundle extras = getIntent().getExtras();
            // Any non-null extras bundle is treated as a push launch; keys that are absent forward
            // as null strings and a page of 0.
            if (extras != null) {
                PushMessageHandler.resetHistory();
                Logger.log("start app from push " + extras.getString("push_from"));
                forwardIntent.putExtra("push_from", extras.getString("push_from"));
                forwardIntent.putExtra("page", extras.getInt("page"));
                forwardIntent.putExtra("title", extras.getString("title"));
                forwardIntent.putExtra("message", extras.getString("message"));
                forwardIntent.putExtra("action", extras.getString("action"));
                forwardIntent.putExtra("url", extras.getString("url"));
                forwardIntent.putExtra("tracking_url", extras.getString("tracking_url"));
            }

            startActivity(forwardIntent);

            // Finishing means Back from the main screen does not return to this activity.
            finish();

        } else {
            // Route tracking is cancelled for whichever main activity matches the API level; any
            // exception is logged so the onboarding screen still appears.
            try {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    com.ralbero.device42.MainActivity.mAmap_GPS.cancelRouteTracking();
                } else {
                    MainActivity.mAmap_GPS.cancelRouteTracking();
                }
            } catch (Exception ex) {
                Logger.log(ex.getMessage());
            }
            // The timer starts before the pager exists; taskHandler touches viewPager only on a
            // tick, and the first tick comes after 8000 ms, by which point init has assigned it.
            setTimer();

            LayoutInflater inflater = getLayoutInflater();

            // The root is inflated without a parent and kept in viewPics so setPagePoint can find
            // the indicator group before setContentView runs.
            viewPics = (ViewGroup) inflater.inflate(R.layout.onboarding, null);
            pAdapter = new OnboardPagerAdapter(
                    getApplicationContext(), icons,
                    titles);
            viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);
            viewPager.setAdapter(pAdapter);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            // setPagePoint reads pAdapter and viewPics, so it must come after both are set.
            setPagePoint();
            setContentView(viewPics);
            // Activity.findViewById works here only because setContentView(viewPics) has already
            // run.
            Button btn = (Button) findViewById(R.id.btn_signin);
            Button regBtn = (Button) findViewById(R.id.btn_signup);

            RelativeLayout copyright = (RelativeLayout) viewPics.findViewById(R.id.touchLayout);
            final TextView domainName = (TextView) viewPics.findViewById(R.id.domainName);
            //這部分是為讓域名可秀出來用
            copyright.setOnTouchListener(new View.OnTouchListener() {
                private int count = 0;
                private long startMillis = 0;

                @Override
                public boolean onTouch(View v, MotionEvent arg1) {

                    int eventaction = arg1.getAction();
                    Logger.log("" + eventaction);
                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN:

                            long time = System.currentTimeMillis();
                            // A tap within 10000 ms of the window start adds one, otherwise the
                            // window restarts at count 1; taps at 0, 2, 4, 6 and 8 s reach 5 and
                            // reveal the server domain, while a tap at 11 s would start over.
                            if (startMillis != 0 && (time - startMillis) <= 10000) {
                                count++;
                            } else {
                                startMillis = time;
                                count = 1;
                            }
                            if (count == 5) {
                                domainName.setVisibility(View.VISIBLE);
                                domainName.setText(GsonConstant.DOMAIN);
                            }

                            // Returning true for ACTION_DOWN claims the gesture; every other
                            // action returns false.
                            return true;
                    }
                    return false;
                }
            });
            btn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(OnboardingActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                    // The timer is also stopped in onDestroy, which runs after finish.
                    timerTaskFunction.stopTimer();
                }
            });
            regBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(OnboardingActivity.this, RegisterActivity.class);
                    startActivity(i);
                    finish();
                    timerTaskFunction.stopTimer();
                }
            });

            findViewById(R.id.guest_mode_login).setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guestRegister();
                }
            });


            ApplicationController application = (ApplicationController) getApplication();
            // Application properties are initialised only on the onboarding path, not when a
            // logged-in user is forwarded.
            application.initAppProperty(this);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        LocaleManagement.changeLocale(PrefsHandler.instance().getAppLanguage(), this);

        mLocalSharedPreferences = new LocalSharedPreferences(context);
        SharedPreferences.Editor edit = mLocalSharedPreferences.getPreferences().edit();
        // Stores the name of the store's current target server in local preferences.
        edit.putString(LocalSharedPreferences.SELECT_SERVER, ProductFavorStore.instance().getTargetServer().name());
        edit.commit();

        // Created once and hidden at once; the guest requests reuse it with show and hide, and
        // onDestroy dismisses it.
        _loadingProgressDialog = ProgressDialog.show(this, null, null);
        _loadingProgressDialog.setContentView(R.layout.progress_dialog);
        _loadingProgressDialog.setIndeterminate(true);
        _loadingProgressDialog.setCancelable(false);
        _loadingProgressDialog.hide();

        // From API 19 (KITKAT) the crash key records the step source: a hardware step counter
        // first, then a step detector, else the label "cp step count", which older devices always
        // get.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER).size() > 0) {

                Crashlytics.setString("step_count", "Sensor.TYPE_STEP_COUNTER");
            } else if (sensorManager.getSensorList(Sensor.TYPE_STEP_DETECTOR).size() > 0) {

                Crashlytics.setString("step_count", "Sensor.TYPE_STEP_DETECTOR");
            } else {

                Crashlytics.setString("step_count", "cp step count");
            }
        } else {
            Crashlytics.setString("step_count", "cp step count");
        }

        selectServer();
        init();
    }

    /**
     * Adds one dot per adapter page, white for page 0 and grey for the rest; onPageSelected
     * recolours the same array, so imageViews must match the page count.
     */
    public void setPagePoint() {
        viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
        imageViews = new ImageView[pAdapter.getCount()];
        for (int i = 0; i < pAdapter.getCount(); i++) {
            imageView = new ImageView(this);
            imageView.setVisibility(View.VISIBLE);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.circle_white);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.circle_grey);
            }
            viewPoints.addView(imageViews[i]);
        }

    }

    /**
     * Builds one page per entry of icons, pairing icon and title resource ids by position.
     */
    public class OnboardPagerAdapter extends PagerAdapter {

        LayoutInflater inflater = null;
        int[] icons;
        int[] titles;
        private ImageView icon;
        private TextView tv;

        public OnboardPagerAdapter(Context context, int[] icons, int[] titles) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.icons = icons;
            this.titles = titles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page is inflated with no parent and added to the container by hand; the returned
            // view is the key isViewFromObject matches and destroyItem removes.
            LinearLayout v = (LinearLayout) inflater.inflate(
                    R.layout.onboarding_page, null);

            /* set icon */
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            icon.setImageResource(icons[position]);

            /* set title */
            tv = (TextView) v.findViewById(R.id.tv_title);
            // Uses the outer activity's resources, so titles follow the locale set in onCreate
            // rather than the application context passed to the constructor.
            tv.setText(getResources().getString(titles[position]));

            ((ViewPager) container).addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Four pages with the arrays given in init.
            return icons.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // The first selection after an automatic step only resets the flag; since isManual
            // also starts false, the first page change on this screen is never logged either.
            if (!isManual) {
                isManual = true;
            } else {
                String inputName = "";
                String aCode;
                String uPhone;
                try {
                    SharedPreferences sharedPref = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    aCode = sharedPref.getString("areacode", "");//區碼
                    uPhone = sharedPref.getString("userPhone", "");//電話
                    inputName = "+" + aCode + " " + uPhone;
                } catch (Exception e) {
                }
                // getClass() here names the inner PageChangeListener class, not the activity.
                GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "UI", "button_slide", "slide change", null, "&cd2", inputName, "&uid", inputName);
            }
            // Exactly one dot, the selected page, turns white; all others turn grey.
            for (int i = 0; i < pAdapter.getCount(); i++) {

                if (i == position) {
                    imageViews[i].setBackgroundResource(R.drawable.circle_white);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.circle_grey);
                }
            }

        }
    }


    //setting timer for onboarding
    int updateTime = 8000;
    /**
     * Both timer values are 8000 ms, so the order in which setTimer takes them does not change the
     * behaviour.
     */
    int delayTime = 8000;
    boolean isShowDialog = true;
    boolean UPLOAD_DB = true;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch the pager; each message advances current with wraparound, for example 3 becomes (3
     * + 1) % 4 = 0.
     */
    Handler taskHandler = new Handler() {
        public void handleMessage(Message msg) {
            current = (current + 1) % 4;
            isManual = false;
            viewPager.setCurrentItem(current);
            Logger.log("running......");
        }
    };

    private void setTimer() {
        // Each tick of TimerTaskFunction posts to taskHandler, which is what moves the pages.
        timerTaskFunction = new TimerTaskFunction(this, taskHandler);
        timerTaskFunction.setTimer(updateTime, delayTime);
        timerTaskFunction.startTimer();
    }

    //baidu push init
    private void initBaiduPush() {
        // Same "+areacode phone" label as selectServer, built into a temporary so a final copy can
        // be captured by the callbacks below.
        String tempInputName = "";
        String aCode;
        String uPhone;
        try {
            SharedPreferences sharedPref = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
            aCode = sharedPref.getString("areacode", "");//區碼
            uPhone = sharedPref.getString("userPhone", "");//電話
            tempInputName = "+" + aCode + " " + uPhone;
        } catch (Exception e) {
        }
        final String inputName = tempInputName;
        GoogleAnalyticsHandler.instance().logEvent(getClass().toString(), "OnBoarding", "baidu push reg start", "initBaiduPush", null, "&cd2", inputName, "&uid", inputName);

        // The callback is placed in the static MyUtilities.baiduResponse before startWork, so it
        // is in place when the Baidu registration result is delivered.
        MyUtilities.baiduResponse = new MyUtilities.baiduResponseInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log(response);
                GoogleAnalyticsHandler.instance().logEvent(getClass().toString(), "OnBoarding", "baidu push reg success", "initBaiduPush", null, "&cd2", inputName, "&uid", inputName);
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.log(error);
                GoogleAnalyticsHandler.instance().logEvent(getClass().toString(), "OnBoarding", "baidu push reg failed", "initBaiduPush", null, "&cd2", inputName, "&uid", inputName);
            }
        };
        try {
            // The Baidu API key is read from the manifest meta-data entry "api_key"; any exception
            // is reported to Crashlytics instead of crashing onboarding.
            PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getMetaValue(getApplicationContext(), "api_key"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the dialog to null makes later request callbacks skip their hide calls, since
        // each checks for null first.
        super.onDestroy();
        if (_loadingProgressDialog != null) {
            _loadingProgressDialog.cancel();
            _loadingProgressDialog.dismiss();
            _loadingProgressDialog = null;
        }
        // timerTaskFunction is null when init forwarded a logged-in user, because setTimer runs
        // only on the onboarding path.
        if (timerTaskFunction != null) {
            timerTaskFunction.stopTimer();
        }

    }


    /**
     * All the guest request to register manually
     */
    private void guestRegister() {

        // Without a stored guest email a new guest account is registered; with one, the user goes
        // straight to the main screen and this activity is not finished.
        if (PrefsHandler.instance().getLastGuestEmail().isEmpty()) {

            // The account name is a random UUID followed by the current time in milliseconds,
            // under the guest.example domain.
            final String email = UUID.randomUUID().toString() + Long.toString(System.currentTimeMillis()) + "@guest.example";
            // random 13-digit suffix, same shape as a millisecond timestamp
            long randomDigits = (new SecureRandom().nextLong() & Long.MAX_VALUE) % 10000000000000L;
            String generatedPassword = "hEhA" + String.format("%013d", randomDigits);
            final String password;
            // With the 4-character prefix and 13 digits the password is 17 characters, which
            // passes the 20-character cap unchanged.
            if (generatedPassword.length() > 20) {
                password = generatedPassword.substring(0, 20);
            } else {
                password = generatedPassword;
            }

            SharedPreferences prefs = OnboardingActivity.this.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, MODE_PRIVATE);
            // Created outside the callback and captured so the success handler can save userId,
            // session and username into the general preferences.
            final SharedPreferences.Editor prefsEditor = prefs.edit();

            _loadingProgressDialog.show();

            WalkingApiRequest up = new WalkingApiRequest(
                    GsonConstant.DOMAIN + "guestregister.do");

            final String rawPassword = password;

            up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
                @Override
                public void onResponse(String response) {
                    Logger.log("guest register " + response);

                    Gson g = new Gson();

                    // The parsed result is read only when errorCode is 0.
                    RegisterDetail.Output output = g.fromJson(response, RegisterDetail.Output.class);
                    Json_profile_result result = output.getResult();

                    if (_loadingProgressDialog != null) {
                        _loadingProgressDialog.hide();
                    }

                    if (output.getErrorCode() == 0) {

                        // Saving the email makes later guest taps skip registration;
                        // updateGuestProfile's network error handler clears it again.
                        PrefsHandler.instance().setLastGuestEmail(email);

                        // The stored password is the DES-encrypted form when encryption returns a
                        // value, otherwise the raw password.
                        String encrypted = DES.encrypt(rawPassword, "<DES_KEY>");
                        if (encrypted != null) {
                            PrefsHandler.instance().setLastGuestPassword(encrypted);
                        } else {
                            PrefsHandler.instance().setLastGuestPassword(rawPassword);
                        }

                        // The preference file name is spelled "gloabl" as it stands; it is a
                        // different file from CGAConstant.GENERAL_SHARE_PREF_KEY, and renaming it
                        // would point at another file.
                        final SharedPreferences globalPrefs = OnboardingActivity.this.getSharedPreferences("gloabl", MODE_PRIVATE);
                        final SharedPreferences.Editor globalEditor = globalPrefs.edit();

                        globalEditor.putString("userEmail", result.getEmail());
                        globalEditor.putString("userPhone", result.getMobile());
                        // isEmail is true when the server returned a non-empty email.
                        globalEditor.putBoolean("isEmail", !result.getEmail().toString().equals(""));
                        globalEditor.putString("areacode", "");
                        globalEditor.putBoolean("walkTutor", true);
                        globalEditor.putBoolean("sleepTutor", true);
                        globalEditor.putBoolean("firstTimesleepWristband", true);
                        globalEditor.commit();

                        ConversionMasterHandler.instance().logRegisterEvent(result.getUserId());


                        // updateGuestProfile reads userId and session back from these preferences
                        // just before it sends its request.
                        prefsEditor.putString("userId", result.getUserId());
                        prefsEditor.putString("session", result.getSession());
                        prefsEditor.putString("username", result.getUserName());
                        prefsEditor.commit();

                        Logger.log("walkTutor " + globalPrefs.getBoolean("walkTutor", false));

                        ApplicationController.userID = result.getUserId();
                        ApplicationController.userSession = result.getSession();
                        // The database reset runs after the new user id and session are set on
                        // ApplicationController.
                        DBManager.instance().reset();

                        SharedPreferences settings = getSharedPreferences(WristbandAppHelper.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        // Both wristband sync dates are set to empty strings.
                        editor.putString(WristbandAppHelper.WRISTBAND_SYNC_DATE_SLEEP, "");
                        editor.putString(WristbandAppHelper.WRISTBAND_SYNC_DATE_STEP, "");
                        editor.commit(); // Commit the edits!
                        // The profile update is chained only on a successful registration; an
                        // error code shows the server message instead.
                        updateGuestProfile();
                    } else {
                        Toast.makeText(OnboardingActivity.this.getApplicationContext(), output.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onErrorResponse(Exception error) {

                    // The try block keeps a toast failure from crashing the error callback.
                    try {
                        if (_loadingProgressDialog != null) {
                            _loadingProgressDialog.hide();
                        }

                        if (error instanceof ConnectTimeoutException) {
                            Toast.makeText(OnboardingActivity.this, R.string.server_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OnboardingActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                }
            });
            try {
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // Form-style fields are joined into one plaintext string with accountType and
                // pushStatus of 0; values are not URL-encoded before encryption.
                String pText =
                        "password=" + password +
                                "&userAccount=" + email +
                                "&accountType=" + 0 +
                                "&lang=" + PrefsHandler.instance().getAppLanguage() +
                                "&deviceVerNum=" + GsonConstant.DeviceVerNum +
                                "&device=" + GsonConstant.Device +
                                "&pushStatus=" + 0 +
                                "&deviceId=" + android_id;
                Logger.log("guest register " + email);


                // Line breaks in the encrypted output are removed so the whole value goes as the
                // single "p" parameter.
                String chiper = EncryptionUtil.encrypt(pText, "<ENCRYPTION_KEY>").replaceAll("\n", "");
                Logger.log("origin " + chiper);
                Logger.log("chiper " + EncryptionUtil.encrypt(pText, "<ENCRYPTION_KEY>").replaceAll("\n", ""));

                up.addParam("p", chiper);
                up.execute(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when a guest account was created earlier; no request is made.
            Intent forwardIntent;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                forwardIntent = new Intent(this, com.ralbero.device42.MainActivity.class);
            } else {
                forwardIntent = new Intent(this, MainActivity.class);
            }
            startActivity(forwardIntent);
        }
    }

    /**
     * Saves a default guest profile locally, posts it to updateUserProfile.do, and on success
     * marks the user logged in and opens the main screen on the walking page.
     */
    private void updateGuestProfile() {

        final String userName = this.getString(R.string.guest_username);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // 30 years (in milliseconds) before now
        Date currentDate = new Date(System.currentTimeMillis() - 946080000L * 1000L);
        final String birthday = formatter.format(currentDate);

        SharedPreferences sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        // Weight 66, height 167, unit "0" and gender "M" are repeated in the request parameters
        // and in the UPDATE action below, so they must be changed in all three places together.
        prefsEditor.putString("userHeightUnit", "0");
        prefsEditor.putString("userWeightUnit", "0");
        prefsEditor.putString("weight", "66");
        prefsEditor.putString("height", "167");
        prefsEditor.putString("username", userName);
        prefsEditor.putString("birthday", birthday);
        prefsEditor.putString("gender", "M");
        prefsEditor.commit();

        _loadingProgressDialog.show();

        WalkingApiRequest up = new WalkingApiRequest(
                GsonConstant.DOMAIN + "updateUserProfile.do");

        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
            @Override
            public void onResponse(String response) {
                Logger.log("inputUserData " + response);
                Gson gson;
                UpdateResponse updateResponse;
                gson = new Gson();
                updateResponse = gson.fromJson(response, UpdateResponse.class);
                if (_loadingProgressDialog != null) {
                    _loadingProgressDialog.hide();
                }

                // Success needs both errorCode 0 and a result of 1; anything else shows the
                // server's error message.
                if ((updateResponse.getErrorCode() == 0) && (updateResponse.getResult() == 1)) {

                    // Asks for a device sync with the Dao device type before the login status is
                    // saved.
                    Action action = new Action(Action.ActionType.SYNCHRONIZE_DEVICE);
                    action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
                    Dispatcher.instance().dispatch(action);

                    // context and OnboardingActivity.this are the same activity, so the later
                    // saveLoginStatus call writes the same value again.
                    LoginActivity.saveLoginStatus(context, true);

                    CGAConstant.setCountlyAndEvent("Registration", "button_press", "Registration_Complete", context);
                    Action action1 = new Action(Action.ActionType.UPDATE);
                    action1.addData("UserStore_Weight", "66");
                    action1.addData("UserStore_Weight_Unit", "0");
                    action1.addData("UserStore_Height", "167");
                    action1.addData("UserStore_Height_Unit", "0");
                    action1.addData("UserStore_User_Name", userName);
                    action1.addData("UserStore_Birthdate", birthday);
                    action1.addData("UserStore_Gender", "M");
                    Dispatcher.instance().dispatch(action1);

                    LoginActivity.saveLoginStatus(OnboardingActivity.this, true);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Intent intent = new Intent(OnboardingActivity.this, com.ralbero.device42.MainActivity.class);
                        intent.putExtra(com.ralbero.device42.MainActivity.MenuItem.DEFAULTPAGE_KEY, com.ralbero.device42.MainActivity.MenuItem.Walking_fragment.index);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instance if
                        // one is on the stack, and the walking fragment index picks the opening
                        // page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        OnboardingActivity.this.startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(OnboardingActivity.this, MainActivity.class);
                        intent.putExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY, MainActivity.MenuItem.Walking_fragment.index);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        OnboardingActivity.this.startActivity(intent);
                        finish();
                    }


                } else {
                    Toast.makeText(OnboardingActivity.this, updateResponse.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
                    Logger.log("errorMsg " + updateResponse.getErrorMessage().toString());
                }
            }

            @Override
            public void onErrorResponse(Exception error) {

                if (_loadingProgressDialog != null) {
                    _loadingProgressDialog.hide();
                }
                // Clearing the stored guest email makes the next guest tap register again instead
                // of forwarding; this happens only on a network error, not when the server answers
                // with an error code.
                PrefsHandler.instance().setLastGuestEmail("");

                if (error instanceof ConnectTimeoutException) {
                    Toast.makeText(OnboardingActivity.this, R.string.server_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OnboardingActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                }

            }
        });

        up.addParam("weight", "66");
        up.addParam("height", "167");
        up.addParam("birthday", birthday);
        up.addParam("userName", userName);
        SharedPreferences settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, MODE_PRIVATE);
        Logger.log("userID " + settings.getString("userId", ""));
        // ApplicationController's static id and session are refreshed from the preferences saved
        // during guest registration just before the request is sent.
        ApplicationController.userID = settings.getString("userId", "");
        ApplicationController.userSession = settings.getString("session", "");
        up.addParam("gender", "M");
        up.execute(this);
    }

}
