/*
 * Builds the app-wide object graph once in onCreate and hands it out through instance getters and
 * static accessors that go through ctx(). onCreate sets up the image loader, then creates one
 * RbmWebApi that StationService, ModelImpl and an RbmApiImpl all share. The RbmApiImpl in turn
 * feeds StationsCacheService, which PlayerImpl receives. Every service field stays null until
 * onCreate has run, so the static accessors and AppModule's providers need the Application to be
 * created first. A static flag tracks touch exploration, and toast, user-agent, restart and
 * extra-key helpers round the class out.
 */
package com.calravel;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.Model;
import com.calravel.model.impl.ModelImpl;
import com.calravel.pma.StationService;
import com.calravel.pma.app.navigation.Navigation;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingLiveData;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.registration.entity.RegistrationModel;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.metrics.google.Metrics;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.PlayerImpl;
import com.calravel.pra.player.service.PlayerNotification;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.impl.RbmApiImpl;
import com.calravel.service.StationsCacheService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import javax.inject.Inject;

import dagger.hilt.android.HiltAndroidApp;

/** The application: creates the app-wide services once and hands them out. */
@HiltAndroidApp(BaseApp.class)
public class App extends Hilt_App {
    /**
     * Shared instance through which intent extra names are built with a common prefix.
     */
    public static final Keys keys = new Keys();
    /**
     * Holds the touch exploration state: false until onCreate reads it, then kept current by the
     * listener registered there.
     */
    public static boolean isAccessibilityWithTouchEnabled;

    @Inject
    PbsPassportManager pbsPassportManager;

    /**
     * Package-private instead of private so that AppModule, in the same package, can read it
     * directly.
     */
    StationService stationService;
    private Model model;
    private StationsCacheService stationsCacheService;
    private UnderwritingManager underwritingManager;
    private Navigation navigation;
    private Metrics metrics;
    private PlayerNotification notification;
    private NowPlayingService nowPlaying;
    private NowPlayingLiveData nowPlayingLiveData;
    private Player player;

    @Override
    public void onCreate() {
        // Must come first: Hilt injects pbsPassportManager during the superclass onCreate, and
        // ModelImpl below receives that injected value.
        super.onCreate();
        // The image loader singleton must be initialized once before use; here it gets the
        // library's default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        final SettingsProvider settings = getSettings();
        // This single web API instance is shared by StationService, ModelImpl and the RbmApiImpl
        // wrapper.
        final RbmWebApi rbmWebApi = RbmWebApi.Companion.create(this);
        final RbmApiImpl rbmApi = new RbmApiImpl(rbmWebApi);
        stationService = new StationService(this, rbmWebApi, settings);
        model = new ModelImpl(this, stationService, rbmWebApi, rbmApi, new RegistrationModel(),
                new CacheRecordDao(), pbsPassportManager, settings);
        // The station cache gets the RbmApiImpl wrapper, not the raw web API, and PlayerImpl below
        // receives this same cache.
        stationsCacheService = new StationsCacheService(rbmApi);
        underwritingManager = new UnderwritingManager();
        navigation = new Navigation(this);
        metrics = new Metrics();
        notification = new PlayerNotification(this);
        nowPlaying = new NowPlayingService(this);
        nowPlayingLiveData = new NowPlayingLiveData(this);
        player = new PlayerImpl(this, new AppUidProvider(), stationsCacheService);

        // The state is read once here and then updated by the listener for as long as the process
        // runs.
        final AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        isAccessibilityWithTouchEnabled = am.isTouchExplorationEnabled();
        am.addTouchExplorationStateChangeListener(enabled -> isAccessibilityWithTouchEnabled = enabled);
    }

    public static App ctx() {
        // Casts the instance that BaseApp records in its initializer, so it works once the
        // Application object exists.
        return (App) BaseApp.getInstance();
    }

    public Model model() {
        return model;
    }

    public static SettingsProvider getSettings() {
        return SettingsProvider.getInstance();
    }

    public static Player getAudioService() {
        // Null before onCreate has run; AppModule's Player provider goes through this method.
        return ctx().player;
    }

    public static StationsCacheService getStationsService() {
        return ctx().stationsCacheService;
    }

    public StationsCacheService stationCacheService() {
        return stationsCacheService;
    }

    public UnderwritingManager getUnderwritingManager() {
        return underwritingManager;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public boolean isForeground() {
        return navigation.isForeground();
    }

    public Metrics metrics() {
        return metrics;
    }

    public PlayerNotification notification() {
        return notification;
    }

    public NowPlayingService nowPlaying() {
        return nowPlaying;
    }

    public NowPlayingLiveData nowPlayingLiveData() {
        return nowPlayingLiveData;
    }

    public static Toast toast(CharSequence text) {
        // The toast is returned so the caller can cancel it early.
        final Toast toast = Toast.makeText(ctx(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast toast(@StringRes int resId) {
        // getText keeps any styling of the string resource, because it returns a CharSequence.
        return toast(ctx().getText(resId));
    }

    public static String getUserAgent() {
        // A fixed prefix followed by this app's package name, so builds with different package
        // names send different agents.
        return "PublicMediaApps/" + ctx().getPackageName();
    }

    /** Starts the app again from its launcher activity. */
    public static void restart(Context context) {
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
        // activities of the existing task so the app starts fresh.
        context.startActivity(new Intent(context, InitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static final class Keys {
        public String extra(String name) {
            // Prepends a fixed prefix, so extra("id") returns that prefix followed by id.
            return "com.publicmediaapps.kawc.extra." + name;
        }
    }
}
