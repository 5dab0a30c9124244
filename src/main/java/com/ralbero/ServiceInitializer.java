/*
 * Sets up process-wide services from a single static entry point, handing the same context to a
 * chain of singletons in a fixed order. The order matters where one step reads another. Crash
 * reporting is set up first, so the later Crashlytics.setString calls have something to write to.
 * AppInfoUtil gets its context before PrefsHandler, which names its file from the package name.
 * GitInfoProvider gets its context before its branch and commit values are read. The analytics
 * handlers, the SDK singletons and the image loader follow, and a local HTTP service thread is
 * started only in debuggable builds.
 */
package com.ralbero;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.util.Logger;
import com.zenmeria.walking.sdk.wristband.mitac.MitacWristbandFactory;
import com.crashlytics.android.Crashlytics;
import com.ralbero.dbsync.AlarmManagerHandler;
import com.ralbero.push.GCMUtilities;
import com.ralbero.server.HttpServiceThread;
import com.pelraro.analytics.flurry.FlurryHandler;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libanalytics.conversionmaster.ConversionMasterHandler;
import com.pelraro.libcore.AppInfoUtil;
import com.pelraro.libcore.BluetoothUtil;
import com.pelraro.libcore.FileManager;
import com.pelraro.libcore.Utilities;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

public class ServiceInitializer {
    public static void initServices(final Context context) {
        // Crashlytics
        Fabric.with(context, new Crashlytics());

        // config
        AppInfoUtil.instance().setApplicationContext(context);
        // Reads the version name right after AppInfoUtil gets its context, since that lookup needs
        // the context.
        GsonConstant.DeviceVerNum = AppInfoUtil.instance().getAppVersionName();

        // FileManager
        FileManager.instance().setApplicationContext(context);

        // GitInfoProvider
        GitInfoProvider.instance().setApplicationContext(context);

        // PrefsHandler
        PrefsHandler.instance().setApplicationContext(context);

        // Utilities
        Utilities.instance().setApplicationContext(context);

        // GCMUtilities
        GCMUtilities.instance().setApplicationContext(context);

        // AlarmManagerHandler
        AlarmManagerHandler.instance().setApplicationContext(context);

        // BluetoothUtil
        BluetoothUtil.instance().setApplicationContext(context);

        // These three values become custom keys on crash reports, so each report can be traced to
        // the exact build.
        Crashlytics.setString("branch", GitInfoProvider.instance().getGitBranch());
        Crashlytics.setString("commit", GitInfoProvider.instance().getGitCommit());
        Crashlytics.setString("build", GitInfoProvider.instance().getTotalCommit());

        // Google analytics
        GoogleAnalyticsHandler.instance().setApplicationContext(context);
        // Each analytics handler is given its context before init is called with its identifier.
        GoogleAnalyticsHandler.instance().init("YOUR_GA_TRACKING_ID");

        // Flurry analytics
        FlurryHandler.instance().setApplicationContext(context);
        FlurryHandler.instance().setEnableLogUncaughtException(true);
        FlurryHandler.instance().setEnableLocationTrack(true);
        FlurryHandler.instance().init("YOUR_FLURRY_API_KEY");

        // ConversionMaster
        ConversionMasterHandler.instance().setApplicationContext(context);
        ConversionMasterHandler.instance().init("YOUR_CONVERSION_MASTER_ID");

        // init SDK library
        DBManager.initInstance(context);
        DBManager2.instance().setApplicationContext(context);
        WalkingSdkManager.instance().setApplicationContext(context);
        PreferenceManager.instance().setApplicationContext(context);
        // This PreferenceManager lives in a different package from the one imported above, so it
        // needs its fully qualified name.
        com.zenmeria.walking.sdk.util.PreferenceManager.instance().setApplicationContext(context);
        Logger.instance().setApplicationContext(context);
        SocialManager.instance().setApplicationContext(context);

        // UIL
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build();
        // ImageLoader must be initialised once before any image is loaded anywhere in the app.
        ImageLoader.getInstance().init(config);

        // MitAc wristband
        MitacWristbandFactory.instance().setApplicationContext(context);

        // HttpServiceThread
        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            HttpServiceThread.instance().setApplicationContext(context);
            if (!HttpServiceThread.instance().isRunning()) {
                HttpServiceThread.instance().start();
            }
        }
    }
}
