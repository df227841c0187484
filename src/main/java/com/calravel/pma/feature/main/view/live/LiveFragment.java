/*
 * Shows the live screen for a station group: a tab strip of first-level stations, a paged view of
 * per-station content, a swipe-to-refresh wrapper, an underwriting banner and a pledge menu in the
 * toolbar. LiveFragmentViewModel pushes station groups into refreshScreen, which rebuilds the
 * adapter and tabs. A NestedStationPickerController then calls populateStation, which stores the
 * live selection, refreshes ads and switches now-playing. onResume and onPause act as a pair: they
 * register and unregister the scheduler token, start and stop the now-playing request, and add and
 * remove the underwriting observer. mStationItems caches the pledge options built from the
 * donation resource and is cleared on each station change.
 */
package com.calravel.pma.feature.main.view.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentLiveBinding;
import com.calravel.databinding.LayoutPledgeCenterImageBinding;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.app.navigation.NavUtils;
import com.calravel.pma.app.navigation.NavigationDatasource;
import com.calravel.pma.app.navigation.NavigationHelper;
import com.calravel.pma.feature.favorites.entity.FavoriteManger;
import com.calravel.pma.feature.main.presenter.LiveFragmentViewModel;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.main.view.NestedStationPickerController;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.pma.feature.player.view.PlayerControlFragment;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import kotlin.Unit;

@dagger.hilt.android.AndroidEntryPoint(com.calravel.app.BaseFragment.class)
public class LiveFragment extends Hilt_LiveFragment {
    /**
     * Station id passed in the fragment arguments. selectStationIndexToShow uses it once and then
     * sets it to null, so later refreshes fall back to the other candidates.
     */
    private Integer argsStationId;

    private final static String TAG = "LiveFragment";
    public static boolean updateStationsTable = false;
    /**
     * Display names of the pledge options valid for the current station. Built lazily by
     * getStationItems and reset to null by populateStation.
     */
    private ArrayList<CharSequence> mStationItems;
    private boolean mShowLeaderboardOnLivePage = true;
    private FragmentLiveBinding vb;
    /**
     * Current adapter of stationGroupView, registered as an observer of the view lifecycle. It is
     * kept so that it can be unregistered when it is replaced or the view is destroyed.
     */
    private CurrentBadStationGroupAdapter stationGroupAdapter;
    private LiveFragmentViewModel vm;
    private boolean showAdWizzLeaderboard;

    public LiveFragment() { }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // When the arguments exist but have no "stationId" key, Bundle.getInt yields 0, and 0 is
        // then tried as a station id.
        argsStationId = args != null ? args.getInt("stationId") : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vb = FragmentLiveBinding.inflate(inflater);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        vb.stationGroupSwipeLayout.setNestedScrollingEnabled(true);
        // The lambda reads vm when the user pulls to refresh, so it can be set up before vm is
        // assigned below.
        vb.stationGroupSwipeLayout.setOnRefreshListener(() -> vm.refreshScreen());

        setupBackgroundImage();

        // On scroll over the station content, the gesture detector collapses the player control
        // panel. The touch listener returns false, so the view still gets and handles every touch.
        if (isAutoHideEnabled()) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    PlayerControlFragment.find(LiveFragment.this).collapse();
                    return true;
                }
            });

            vb.stationGroupView.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                return false;
            });
        }
        mShowLeaderboardOnLivePage = Res.bool(R.bool.showLiveUnderwritingAd);
        // The AdWizz banner needs both the metadata flag and the fixed-top-banner flag.
        // reloadLeaderboard runs if either this or mShowLeaderboardOnLivePage is set.
        showAdWizzLeaderboard = Res.bool(R.bool.streamMetadataAdWizz) && Res.bool(R.bool.streamMetadataAdWizzDisplayFixedTopBanner);


        vm = new ViewModelProvider(this).get(LiveFragmentViewModel.class);
        // The view model follows the fragment lifecycle, while the LiveData observers below follow
        // the view lifecycle. This keeps them from firing into a destroyed binding.
        getLifecycle().addObserver(vm);

        final LifecycleOwner owner = getViewLifecycleOwner();
        vm.getStationGroupUpdates().observe(owner, this::refreshScreen);
        vm.getProgress().observe(owner, vb.stationGroupSwipeLayout::setRefreshing);
        vm.getFeedsRefresh().observe(owner, this::refreshFeeds);
    }


    @Override
    public void onStart() {
        super.onStart();

        if (mShowLeaderboardOnLivePage){
            scheduleUnderwritingRefreshing();
        }

        // Rebinds the first RecyclerView child so favorites changed on another screen show up when
        // the page becomes visible again.
        if (FavoriteManger.hacks.shouldUpdateUiOnLiveFragment()) {
            View view = vb.stationGroupView.getChildAt(0);
            if (view instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Scheduler.getDefault().register(SCHEDULER_TOKEN);
        Station station = getCurrentStation();
        // Now-playing polling starts only while the player is in live mode and a station is
        // selected. The returned request id is kept so that onPause can stop it.
        if (App.getAudioService().isLiveMode() && station != null) {
            npSrvReqId = App.ctx().nowPlayingLiveData().start(station);
        }

        App.ctx().getUnderwritingManager().getUpdates().addObserver(leaderboardUpdObserver);
        refreshAdvertisementContent(false);
    }

    @Override
    public void onPause() {
        // Undoes onResume in reverse order, so no underwriting updates or now-playing requests
        // reach the fragment while it is paused.
        App.ctx().getUnderwritingManager().getUpdates().deleteObserver(leaderboardUpdObserver);
        Scheduler.getDefault().unregister(SCHEDULER_TOKEN);
        App.ctx().nowPlayingLiveData().stop(npSrvReqId);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The background matrix, tabs and adapter depend on the view size, so they are rebuilt for
        // the new configuration.
        setupBackgroundImage();

        vb.stations.tabs.notifyDataSetChanged();
        setStationGroupAdapter(getModel().getStationGroup());
        vb.stationGroupView.updateCurrentStation();

        // Reloads the banner 100 ms later, without forcing it, after the rebuilt views have had a
        // chance to lay out.
        new Handler().postDelayed(() -> {reloadLeaderboard(false);}, 100);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // The menu is cleared before it is inflated, so the live menu replaces any items left by
        // another screen. initActionBar then installs the custom toolbar view.
        menu.clear();
        inflater.inflate(R.menu.live_menu, menu);
        initActionBar();
    }

    /**
     * Called periodically by the scheduler set up in scheduleUnderwritingRefreshing, and forces
     * the banner to reload.
     */
    protected void onRefreshAds() {
        refreshAdvertisementContent(true);
    }

    /**
     * Rebuilds the screen for a new station group. An empty group only shows a toast and keeps the
     * old screen. An IndexOutOfBoundsException from the group lookups restarts the app. The chosen
     * station index is mapped to its parent tab, and the nested controller then selects the exact
     * station and calls populateStation.
     */
    void refreshScreen(@NonNull StationGroup currentStationGroup) {
        try {
            if (currentStationGroup.getStations().isEmpty()) {
                App.toast("Empty data");
                return;
            }

            setStationGroupAdapter(currentStationGroup);

            final int stationToShow = selectStationIndexToShow(currentStationGroup);
            final List<Station> first = currentStationGroup.getFirstLevelStations();
            final StreamPickerAdapter adapter = new StreamPickerAdapter(first, true);
            // The tab strip is hidden when there is only one first-level station.
            vb.stations.tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            vb.stations.tabs.setDataAdapter(adapter, vb.stations.pageIndicator);
            final int pos = currentStationGroup.getParentIndexByChildIndex(stationToShow);
            final Station station = currentStationGroup.get(stationToShow);
            vb.stations.tabs.setCurrentItem(pos);//then station is selected

            final NestedStationPickerController nestedController = new NestedStationPickerController(vb.stations.tabs, currentStationGroup, stationToShow);
            nestedController.setListener(this::populateStation);
            nestedController.performSelectStation(station);

            vb.stationGroupView.updateCurrentView();
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "No stations data available, reload app");
            App.restart(requireContext());
        }
    }

    /**
     * The feeds-refresh event carries no data. It replays the last station group the view model
     * published, if there is one.
     */
    private void refreshFeeds(Unit unit) {
        final StationGroup value = vm.getStationGroupUpdates().getValue();
        if (value != null)
            refreshScreen(value);
    }

    private void setStationGroupAdapter(@NonNull StationGroup stationGroup) {
        // Unregisters the previous adapter first, so that only the adapter now shown follows the
        // view lifecycle.
        if (stationGroupAdapter != null)
            getViewLifecycleOwner().getLifecycle().removeObserver(stationGroupAdapter);

        stationGroupAdapter = new CurrentBadStationGroupAdapter(requireContext(), stationGroup);
        getViewLifecycleOwner().getLifecycle().addObserver(stationGroupAdapter);
        vb.stationGroupView.setAdapter(stationGroupAdapter);
    }

    @Override
    public void onDestroyView() {
        if (stationGroupAdapter != null)
            getViewLifecycleOwner().getLifecycle().removeObserver(stationGroupAdapter);

        super.onDestroyView();
    }

    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        if(actionBar == null) {
            return;
        }
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflates the toolbar layout that holds the header logo and the pledge button. The button
        // is shown only when the showPledgeButton resource is true.
        LayoutPledgeCenterImageBinding rootView = LayoutPledgeCenterImageBinding.inflate(getLayoutInflater());
        NavigationHelper.setupHeaderLogo(rootView.getRoot(), R.id.header_logo);
        rootView.pledgeImageView.setOnClickListener(view -> onPledgeClicked());

        final boolean showPledgeButton = getResources().getBoolean(R.bool.showPledgeButton);
        Ui.setDisplaying(rootView.pledgeImageView, showPledgeButton);

        final MainActivity act = (MainActivity)requireActivity();
        act.setToolbarCustomView(rootView.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        PledgeIconViewModel vm = new ViewModelProvider(this).get(PledgeIconViewModel.class);

        // The menu can be created more than once for the same view. Removing the old observers
        // first keeps only one observer coloring the newest pledge image.
        vm.getPledgeIconColorUpdates().removeObservers(getViewLifecycleOwner());
        vm.getPledgeIconColorUpdates().observe(getViewLifecycleOwner(),
                rootView.pledgeImageView::setColorFilter);
    }

    private void scheduleUnderwritingRefreshing() {
        // The refresh period comes from the group's primary station. A value of 0 or less turns
        // off periodic refresh. The first run waits one full period, like the runs after it.
        final long refreshUnderwritingDelayMillis = getModel().getPrimaryStation().getRefreshUnderwritingDelayMillis();
        if (refreshUnderwritingDelayMillis > 0 ) {
            Scheduler.getDefault().schedulePeriodically(LiveFragment.this, this::onRefreshAds,
                    refreshUnderwritingDelayMillis, refreshUnderwritingDelayMillis);
        }
    }

    /**
     * Tries the candidate station ids in order: the argument id, the remembered live selection
     * (only when rememberLastSelectedStation is set), the stationToShow resource, and then the
     * last played id from settings. Each id is mapped to an index in the group and ids that are
     * not found (-1) are skipped. For example, with no argument, remembering off, a default id not
     * in the group and the last played id at index 2, the result is 2. When no id matches, the
     * result is 0.
     */
    private int selectStationIndexToShow(StationGroup group) {
        return Stream.<Supplier<OptionalInt>>of(
                () -> {
                    return Optional.ofNullable(argsStationId).mapToInt(Integer::intValue)
                            .executeIfPresent((id) -> argsStationId = null);
                },
                // station, which was already selected
                () -> Ctx.resBool(R.bool.rememberLastSelectedStation) ?
                        Optional.ofNullable(getModel().getLiveSelectedStation()).mapToInt(Station::getId) :
                        OptionalInt.empty(),
                // default station to show
                () -> OptionalInt.of(Ctx.resInt(R.integer.stationToShow)),
                // last played station
                () -> OptionalInt.of(App.getSettings().getStationId())
        ).flatMapToInt(supplier -> supplier.get().stream())
                .map(group::getIndexById)
                .filter(i -> i > -1)
                .findFirst().orElse(0);
    }

    /**
     * With more than one pledge option, a chooser dialog appears. With exactly one, that option
     * runs at once. With none, nothing happens.
     */
    private void onPledgeClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.popup_station_title);
        builder.setIcon(R.drawable.ic_pledge);
        final CharSequence[] stationItems = getStationItems().toArray(new String[getStationItems().size()]);

        if (stationItems.length > 1) {
            builder.setItems(stationItems, (DialogInterface dialog, int item) -> {
                onDonationItemPressed(getStationItems().get(item).toString());
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else if (stationItems.length != 0) { //just one option
            onDonationItemPressed(getStationItems().get(0).toString());
        }
    }

    /**
     * Each donation row holds a service key, a display name and a URL. When several rows share the
     * display name, the URL of the last one wins. The fixed donation, phone, member and visit
     * names then take their own routes; any other name opens the row's URL.
     */
    private void onDonationItemPressed(String itemDisplayName) {
        String urlProp;
        String[][] donationData = getDonationArray();
        String donationUrl = null;
        for (String[] s : donationData) {
            if (itemDisplayName.equalsIgnoreCase(s[1])) {
                urlProp = s[2];
                donationUrl = NavUtils.fixUrl(urlProp).orElse(null);
            }
        }

        if (itemDisplayName.equalsIgnoreCase(getString(R.string.popup_donation))) {
            DialogUtils.showDonationDialog(getCurrentStation(), getActivity());
        } else if (itemDisplayName.equalsIgnoreCase(getString(R.string.popup_donation_phone))) {
            DialogUtils.showDonationPhoneDialog(getCurrentStation(), getActivity());
        } else if (itemDisplayName.equalsIgnoreCase(getString(R.string.popup_member))) {
            showBrowser(getRenewalUrl());
        } else if (itemDisplayName.equalsIgnoreCase(getString(R.string.popup_visit))) {
            showBrowser(getVisitUrl());
        } else {
            showBrowser(donationUrl);
        }
    }

    /**
     * Opens the URL through the app router as browser navigation, not through an implicit intent.
     */
    private static void showBrowser(String url){
        App.ctx().getNavigation().getRouter().navigate(NavigationDatasource.createBrowserNavigation(url));
    }

    private String getRenewalUrl() {
        return NavUtils.getCurrentOrMainStationProp(getModel(), Station::getRenewalUrl);
    }

    private String getVisitUrl() {
        return NavUtils.getCurrentOrMainStationProp(getModel(), Station::getUrl);
    }

    /**
     * Keeps the donation rows whose service is supported. The SMS option needs an SMS number, SMS
     * text and telephony hardware, and the phone option needs a donation phone and telephony
     * hardware. The member, visit and link options are always kept. The list is built only when
     * mStationItems is null.
     */
    private ArrayList<CharSequence> getStationItems() {
        final Activity activity = getActivity();
        final PackageManager packageManager = activity.getPackageManager();
        final Station currentStation = getCurrentStation();

        if (mStationItems == null) {
            mStationItems = new ArrayList<CharSequence>();
            String itemService;
            String displayItemText;

            for (String[] donationItem : getDonationArray()) {
                itemService = donationItem[0];
                displayItemText = donationItem[1];

                final boolean hasTelephonyFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                if (itemService.equalsIgnoreCase("sms_donation") && LangUtils.isNotEmpty(currentStation.getSmsDonationNumber()) && LangUtils.isNotEmpty(currentStation.getSmsDonationText()) && hasTelephonyFeature) {
                    mStationItems.add(displayItemText);
                } else if (itemService.equalsIgnoreCase("phone_donation") && LangUtils.isNotEmpty(currentStation.getDonationPhone()) && hasTelephonyFeature) {
                    mStationItems.add(displayItemText);
                } else if (itemService.equalsIgnoreCase("member_url")) {
                    mStationItems.add(displayItemText);
                } else if (itemService.equalsIgnoreCase("visit_url")) {
                    mStationItems.add(displayItemText);
                } else if (itemService.equalsIgnoreCase("link")) {
                    mStationItems.add(displayItemText);
                }
            }
        }
        return mStationItems;
    }

    private Station getCurrentStation() {
        return getModel().getLiveSelectedStation();
    }

    /**
     * Reads a typed array of string-array resource ids into rows. An entry with resource id 0
     * stays null in the result. The TypedArray is recycled before returning.
     */
    private String[][] getDonationArray() {
        final TypedArray ta = getResources().obtainTypedArray(R.array.donationArray);
        final int n = ta.length();
        final String[][] donationArray = new String[n][];
        for (int i = 0; i < n; i++) {
            int id = ta.getResourceId(i, 0);
            if (id != 0) {
                donationArray[i] = getResources().getStringArray(id);
            }
        }
        ta.recycle();
        return donationArray;
    }

    private void reloadLeaderboard(boolean forceRefresh) {
        // Returns early when the fragment is detached. This guards the delayed call from
        // onConfigurationChanged and the observer callbacks.
        if (!isAdded()) return;
        if (!mShowLeaderboardOnLivePage && !showAdWizzLeaderboard) return;// Do nothing if not needed

        Underwriting underwriting = App.ctx().getUnderwritingManager().getLiveBannerUnderwriting();
        // The ad container is shown only while the underwriting manager has a live banner.
        Ui.setDisplaying(vb.adContainer, underwriting != null);
        if (underwriting != null) {
            vb.underwritingAdView.setUnderwriting(underwriting, "Fixed_Top", forceRefresh);
        }
    }

    @Deprecated
    public static final Object SCHEDULER_TOKEN = new Object();
    /**
     * Registered in onResume and removed in onPause. Any underwriting update reloads the banner
     * without forcing it.
     */
    private final Observer leaderboardUpdObserver = (o, arg) -> {
        refreshAdvertisementContent(false);
    };
    /**
     * Id of the active now-playing request. It starts at -1 and is replaced by start in onResume
     * and by checkAndSwitch on each station change.
     */
    private int npSrvReqId = -1;

    private void populateStation(com.calravel.rbm.data.Station station) {
        getModel().setLiveSelectedStation(station);
        mStationItems = null; // the donation options are the selected station's

        // If the selected station is no longer in the view model's group, a full refresh is
        // requested instead of updating the page.
        int index = vm.getStationGroup().getStations().indexOf(station);
        if (index == -1) {
            vm.refreshScreen();
            return;
        }

        // Swipe-to-refresh is turned off when any layout of the station is fit-width or a grid
        // schedule, so that pulling does not conflict with those layouts.
        final boolean enableSwipeRefresh = Stream.of(App.ctx().model().getLiveStationLayouts(station))
                .filter(s -> s.isFitWidth() || s.isGridSchedule())
                .findFirst().isEmpty();
        vb.stationGroupSwipeLayout.setEnabled(enableSwipeRefresh);

        vb.stationGroupView.setSelectedStationPosition(index);
        @SuppressWarnings("unchecked") final CurrentBadStationGroupAdapter adapter = vb.stationGroupView.getAdapter();
        LangUtils.assertion(adapter != null, "adapter should be already initialized");
        // A PBS schedule-grid page is reported to metrics as the "Schedule" screen.
        if (adapter.getItemViewType(index) == CurrentBadStationGroupAdapter.StationViewType.SINGLE_PBS_SCHEDULE_GRID.ordinal()) {
            App.ctx().metrics().setScreenName(getContext(), "Schedule");
        }
        refreshAdvertisementContent(false);
        Player audioService = App.getAudioService();
        // While on-demand playback is running, now-playing stays on the on-demand item. Otherwise
        // the live now-playing request switches to the new station.
        if (audioService.isOnDemandMode() && audioService.isStarted()) {
            // player in on demand mode, now playing is not switched
        } else {
            npSrvReqId = App.ctx().nowPlayingLiveData().checkAndSwitch(getCurrentStation(), npSrvReqId);
        }
    }

    private void refreshAdvertisementContent(boolean forceRefresh){
        Station station = getCurrentStation();
        // Nothing is refreshed until a live station is selected.
        if (station == null) return;
        App.ctx().getUnderwritingManager().refreshLiveUnderwriting(station);
        reloadLeaderboard(forceRefresh);
    }

    private void setupBackgroundImage() {
        ImageView ivBg = vb.background;
        ivBg.setImageResource(R.drawable.bg_live_screen);
        // Posted so that the view's width and height are known after layout. If the drawable is
        // relatively wider than the view, it is scaled to the view height and centered
        // horizontally. For example, a 1000x1000 image in a 1080x1920 view gets scale 1.92 and dx
        // -420. Otherwise it is scaled to the view width and aligned to the top.
        ivBg.post(() -> {
                    Drawable d = ivBg.getDrawable();
                    float vw = ivBg.getWidth();
                    float vh = ivBg.getHeight();
                    float dw = d.getIntrinsicWidth();
                    float dh = d.getIntrinsicHeight();
                    float scale;
                    float dx = 0;

                    if (dw / dh >= vw / vh) {
                        scale = vh / dh;
                        dx = (vw - dw * scale) / 2f;
                    } else {
                        scale = vw / dw;
                    }


                    final Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(dx, 0);
                    ivBg.setImageMatrix(matrix);
                }
        );
    }

    /**
     * Tablets use allowScheduleAutohideInTablet and phones use allowScheduleAutohideInPhone. The
     * result decides whether scrolling the content collapses the player control.
     */
    public static boolean isAutoHideEnabled() {
        final boolean isTablet = Ctx.resBool(R.bool.isTablet);
        final boolean tabletAutoHide = Ctx.resBool(R.bool.allowScheduleAutohideInTablet);
        final boolean phoneAutoHide = Ctx.resBool(R.bool.allowScheduleAutohideInPhone);

        return isTablet && tabletAutoHide || !isTablet && phoneAutoHide;
    }
}
