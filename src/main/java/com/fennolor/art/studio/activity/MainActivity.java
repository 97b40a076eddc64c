/*
 * Runs the app's home screen: a row of action buttons, sticker, frame and favourite lists, ad
 * slots, and bottom tabs that switch between feed, leaderboard and profile containers. A tap on a
 * button, a list item or a shop result records a pending selection in fields and calls
 * startEditorActivity, which goes through the storage-permission helper. The image that comes back
 * in onActivityResult reaches an ImageChooser, whose listener calls openFrameEditor; that method
 * packs the selection into the FrameEditorActivity intent and then clears it. The sticker and
 * frame lists are built from AppConfig.settings right away if it is loaded, or later when a status
 * broadcast arrives. Back presses close the topmost visible fragment in a fixed order, and with
 * nothing open a second press within two seconds finishes the activity.
 */
package com.fennolor.art.studio.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.ads.BannerAdCallback;
import com.fennolor.art.studio.gallery.CollageFragment;
import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.DialogHelper;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.data.StoragePermissions;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerListener;
import com.fennolor.art.studio.fragment.BuyPremiumDialogFragment;
import com.fennolor.art.studio.fragment.BuyPremiumFragment;
import com.fennolor.art.studio.fragment.CollectionFragment;
import com.fennolor.art.studio.fragment.ThumbnailPreviewFragment;
import com.fennolor.art.studio.frames.FrameHelper;
import com.fennolor.art.studio.frames.FrameLibrary;
import com.fennolor.art.studio.filter.decode.BitmapDecoder;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.share.picker.ImageChooser;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.fennolor.art.studio.social.data.StartupChecker;
import com.fennolor.art.studio.social.data.TutorialHelper;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.fragment.FeedFragment;
import com.fennolor.art.studio.social.fragment.LeaderBoardFragment;
import com.fennolor.art.studio.social.fragment.MakeMemeFragment;
import com.fennolor.art.studio.social.fragment.NotificationFragment;
import com.fennolor.art.studio.social.fragment.ProfileFragment;
import com.fennolor.art.studio.social.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.sticker.StickerFrameAdapter;
import com.fennolor.art.studio.widget.SpaceItemDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.List;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements StickerListener {

    /**
     * Pending editor selection. A click handler or a shop result sets it, openFrameEditor reads it
     * into the intent extras, and both openFrameEditor and clearPendingSelection reset it.
     * pendingSource is only the analytics label for the next editor launch.
     */
    private String selectedSticker;
    private String selectedFramePack;
    private String pendingSource;

    /**
     * Index of a built-in frame, used only together with the "_default_frame" pack; -1 means none
     * is chosen.
     */
    private int selectedFrameRes = -1;
    /**
     * onActivityResult routes results with this code to imagePicker, which leads to the editor.
     */
    private final int requestCodeSelect = 123;
    /**
     * onActivityResult routes results with this code to shareImagePicker, which opens
     * SaveActivity.
     */
    private final int requestCodeShare = 1905;
    /**
     * Set by showThumbnails. Tells onStickerSelected whether the preview it answers came from the
     * frame list (true) or the sticker list (false).
     */
    private boolean fromThumbnail;
    private ImageChooser imagePicker;
    private Snackbar notificationSnackbar;
    private ShimmerFrameLayout socialShimmer;
    private View bottomNavBar;
    private View progressOverlay;
    private View feedBadge;
    private View rootView;
    private FrameLayout feedsContainer;
    private FrameLayout profileContainer;
    private FrameLayout leaderBoardContainer;
    private final boolean autoRefresh = true;
    /**
     * True for two seconds after a first back press with nothing else to close; a second press in
     * that window finishes the activity.
     */
    boolean backPressArmed = false;
    private Handler backHandler;
    /**
     * Set when the notification snackbar's action shows the fragment. onBackPressed checks it, so
     * it stays null until that action runs.
     */
    private NotificationFragment notificationFragment;
    private ImageChooser shareImagePicker;
    /**
     * Position within a favourite-frame source, sent to the editor only when selectedSticker is
     * also set; -1 means unset.
     */
    private int selectedStickerPos = -1;
    /**
     * Editor mode passed as "selectedFrameType". Values set here: -1 default, 0 built-in frame, 2
     * downloaded frame pack, -2 edit button, -3 frames button or the "openButton" launch extra.
     */
    private int selectedFrameType = -1;
    /**
     * A single ad manager, passed to the social and gallery fragments. onPause, onResume and
     * onDestroy drive its lifecycle.
     */
    private AdManager adManager = new AdManager();
    private SocialRegisterFragment.RegisterCallback socialCallback = new SocialRegisterFragment.RegisterCallback() {
        @Override
        public void onSuccess() {
            FeedFragment feedFragment = FragmentNavigator.getFeedFragment(MainActivity.this);
            if (feedFragment != null) {
                feedFragment.goBack();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * Answers a pick from the thumbnail preview. Items of kind 1 are ignored. fromThumbnail
     * decides whether the URL becomes a frame pack (type 2) or a sticker before the editor flow
     * starts.
     */
    @Override
    public void onStickerSelected(StickerInfo selected, int position) {
        clearPendingSelection();
        if (selected.getKind() != 1) {
            if (fromThumbnail) {

                selectedFrameType = 2;
                selectedFramePack = selected.getThumbUrl();

            } else {
                selectedSticker = selected.getThumbUrl();
            }
            startEditorActivity(requestCodeSelect);
        }
    }

    /**
     * The imagePicker listener calls this after a gallery pick.
     */
    private void openEditorFromPicker() {
        openFrameEditor();
    }
    /**
     * Builds the FrameEditorActivity intent from imagePicker.imagePath and the pending selection,
     * so imagePicker must already hold a path. Request code 404 makes onActivityResult show an
     * interstitial when the editor returns.
     */
    protected void openFrameEditor() {
        // Maximum decode size from MediaUtils with a 1500 limit. The camera branch of
        // onActivityResult computes the same value so that its decode check matches what the
        // editor will receive.
        final int resample = MediaUtils.calculateCacheLimit(this, 1, 1500.0F);
        String path = imagePicker.imagePath;
        final Intent editorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        editorIntent.putExtra("selectedImagePath", path);
        editorIntent.putExtra("isSession", false);
        editorIntent.putExtra("MAX_SIZE", resample);

        // Sticker extras are added only when a sticker was chosen, so the editor sees no
        // "selectedSticker" key otherwise.
        if (selectedSticker != null) {
            editorIntent.putExtra("selectedSticker", selectedSticker);
            editorIntent.putExtra("selectedStickerPos", selectedStickerPos);
        }

        // Pack extras travel as a pair: for the built-in pack, selectedFrameRes holds the frame
        // index, and for downloaded packs it stays -1.
        if (selectedFramePack != null) {

            editorIntent.putExtra("selectedPackFrame", selectedFramePack);
            editorIntent.putExtra("selectedFrameRes", selectedFrameRes);

        }
        // Always sent, so the editor gets -1 when no mode was chosen.
        editorIntent.putExtra("selectedFrameType", selectedFrameType);

        // Only launches that came from a labelled button or list are logged. Camera results label
        // themselves "CameraBtn".
        if (!TextUtils.isEmpty(pendingSource)) {
            Analytics.logEvent(this, "HomeButton", pendingSource);

        }
        MediaUtils.initialize(this);
        // The selection is reset after the launch. Without the reset, a later gallery or camera
        // pick would carry the previous sticker or frame into the editor.
        startActivityForResult(editorIntent, 404);
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;

        pendingSource = null;
    }

    /**
     * Resets the same fields as the end of openFrameEditor except pendingSource. Handlers call it
     * before setting their own fields so that a sticker and a frame are never sent together by
     * accident.
     */
    private void clearPendingSelection() {
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;

    }
    /**
     * One row per tab index (TAB_HOME to TAB_PROFILE). selectTab uses column 0 for a tab that is
     * not selected and column 1 for the selected one.
     */
    private int[][] tabIcons = new int[][]{
            {R.drawable.ic_home_main_pink, R.drawable.ic_home_main_white},
            {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
            {R.drawable.ic_leader_board_pink, R.drawable.ic_leader_board_white},
            {R.drawable.ic_profile_main_pink, R.drawable.ic_profile_main_white}
    };
    /**
     * Filled lazily by the first selectTab call, in the same index order as tabIcons.
     */
    private View[] tabIndicators;
    private ImageButton[] tabButtons;
    /**
     * Tab indices shared by tabIcons, tabIndicators and tabButtons, so all three must keep this
     * order.
     */
    private final int TAB_HOME = 0;
    private final int TAB_FEED = 1;
    private final int TAB_LEADERBOARD = 2;
    private final int TAB_PROFILE = 3;

    /**
     * The tab whose indicator selectTab turns off on the next switch.
     */
    private int currentTab = TAB_HOME;
    /**
     * Builds the horizontal sticker-pack and frame-pack lists from AppConfig.settings. onCreate
     * calls it when the settings are already loaded, and StatusReceiver calls it when a status 1
     * broadcast arrives.
     */
    private void setupAssetLists(){
        // The guard stops a second call from adding item decorations and adapters again. Once it
        // is set, later calls do nothing, even if the first call found no network.
        if(initialized){
            return;
        }
        initialized = true;
        final RecyclerView assetList = findViewById(R.id.rcv_main_sticker_list);
        final RecyclerView frameList =  findViewById(R.id.rcv_main_frame_list);
        // Both lists need a connection and non-null images and previews. Without them, the titles
        // and lists keep their layout visibility and only the sponsored label is hidden.
        if(MediaUtils.isNetworkAvailable(this)&&AppConfig.settings!=null
                &&AppConfig.settings.getImages()!=null&&AppConfig.settings.getPreviews()!=null) {
            findViewById(R.id.txt_main_sticker_pack_title).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_main_frame_title).setVisibility(View.VISIBLE);
            assetList.setVisibility(View.VISIBLE);
            frameList.setVisibility(View.VISIBLE);
            LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            int padding = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            final List<StickerInfo> stickerlist = MediaUtils.limitSelectedItems(AppConfig.settings.getImages());
            assetList.setLayoutManager(stickerLayoutManager);
            assetList.addItemDecoration(new SpaceItemDecoration(padding, 1));

            StickerFrameAdapter adapter = new StickerFrameAdapter(stickerlist, this, R.layout.item_sticker_main);
            adapter.setShowExtra(true);
            adapter.setOnStickerClickListener(new StickerFrameAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(StickerInfo sticker, int pos) {
                    clearPendingSelection();
                    // Kind 1 items open a swipeable preview starting at the tapped position. Any
                    // other kind goes straight to the editor with the item's URL as the sticker.
                    if (sticker.getKind() == 1) {
                        Analytics.logEvent(MainActivity.this, "HomeButton", "StickerPacks");
                        showThumbnails(stickerlist, pos, false);
                    } else {

                        // Set before startEditorActivity so that openFrameEditor logs the launch
                        // under "StickerPacks" once the image is picked.
                        pendingSource = "StickerPacks";

                        selectedSticker = sticker.getThumbUrl();
                        startEditorActivity(requestCodeSelect);

                    }
                }
            });

            // The "more" tile opens the sticker shop (request 2911), whose result comes back in
            // onActivityResult.
            adapter.setShowMoreButton(true);
            adapter.setOnStickerMoreListener(new StickerFrameAdapter.OnStickerMoreListener() {
                @Override
                public void onStickerMore(StickerInfo moreStickers) {


                    openShopPage(false, false);
                }
            });

            assetList.setAdapter(adapter);


            // Same flow as the sticker list, but taps become frame packs (type 2) and "more" opens
            // the frame shop (request 3011).
            final List<StickerInfo> framelist = MediaUtils.limitSelectedItems(AppConfig.settings.getPreviews());

            int framePadding = (int) getResources().getDimension(R.dimen.padding_main_frame_list);

            frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            frameList.addItemDecoration(new SpaceItemDecoration(framePadding, 1));
            final StickerFrameAdapter framePackAdapter = new StickerFrameAdapter(framelist, this, R.layout.item_frame_main);
            framePackAdapter.setShowExtra(true);
            framePackAdapter.setOnStickerClickListener(new StickerFrameAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(StickerInfo sticker, int position) {


                    clearPendingSelection();

                    if (sticker.getKind() == 1) {
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FramePacks");
                        showThumbnails(framelist, position, true);
                    } else {
                        pendingSource = "FramePacks";

                        selectedFrameType = 2;
                        selectedFramePack = sticker.getThumbUrl();
                        startEditorActivity(requestCodeSelect);
                    }


                }
            });


            framePackAdapter.setShowMoreButton(true);
            framePackAdapter.setOnStickerMoreListener(new StickerFrameAdapter.OnStickerMoreListener() {
                @Override
                public void onStickerMore(StickerInfo moreFrame) {
                    openShopPage(true, false);
                }
            });

            frameList.setAdapter(framePackAdapter);

        }
        else{
            findViewById(R.id.txt_main_sponsored).setVisibility(View.GONE);
        }
    }

    private boolean initialized;

    /**
     * Sets up the home screen. authGate is created before any click listener that uses it, and
     * initShareAndPicker runs before any result can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        authGate=new StartupChecker();
        // If the settings are already loaded, the lists are built now. Otherwise a receiver waits
        // for the "PROCESS_RESPONSE" broadcast. The receiver is registered only in this branch,
        // which is why onDestroy checks it for null.
        if(AppConfig.settings!=null&&AppConfig.settings.getImages()!=null&&AppConfig.settings.getPreviews()!=null)
        {
            setupAssetLists();
        }
        else {

            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.fennolor.art.studio.PROCESS_RESPONSE");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            statusReceiver = new StatusReceiver();

            registerReceiver(statusReceiver, statusIntentFilter);
        }
        // Creates both ImageChooser instances that onActivityResult depends on.
        initShareAndPicker();
        socialShimmer = findViewById(R.id.sfl_main_social_container);
        progressOverlay = findViewById(R.id.rlt_dialog_progress);
        feedBadge = findViewById(R.id.vie_home_feed_badge);
        final RelativeLayout adLayout = findViewById(R.id.rlt_main_ads_native);
        // The shimmer placeholder is stopped and hidden in both outcomes. Only a loaded ad takes
        // the title image's place.
        adManager.showBannerWithCallback(this, adLayout, 2, AdKeys.getSecondaryKey(this), new BannerAdCallback() {
            @Override
            public void onAdLoaded() {

                    socialShimmer.stopShimmer();
                    socialShimmer.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.imv_main_title).setVisibility(View.GONE);

            }

            @Override
            public void onAdFailed() {

                    socialShimmer.stopShimmer();
                    socialShimmer.setVisibility(View.GONE);

            }
        });


        final LinearLayout sponsoredLayout = findViewById(R.id.ll_main_sponsored);
        // Verified devices get no sponsored banner and no interstitial setup, so the "404"
        // interstitial in onActivityResult relies on adManager handling the case where none was
        // initialised.
        if (AppPreferences.isDeviceVerified(this)) {

            findViewById(R.id.txt_main_sponsored).setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);
        } else {


            adManager.showBanner(this, sponsoredLayout, 2, AdKeys.getSecondaryKey(this));

            adManager.initStartAppInterstitial(this, AdKeys.getFallbackKey(this));
        }

        bottomNavBar = findViewById(R.id.fml_main_navigation_bar);

        rootView = findViewById(R.id.rlt_main_root);
        // The snackbar is built here with a 5000 ms duration and white action text on the main
        // colour. Its action shows the notification fragment and keeps a reference to it for back
        // handling.
        notificationSnackbar = Snackbar.make(rootView, "You have new notifications", 5000).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationFragment = FragmentNavigator.showNotificationFragment(MainActivity.this, R.id.fml_main_notification_fragment, R.id.fml_main_register_fragment, true);
            }
        });
        notificationSnackbar.setActionTextColor(Color.WHITE);
        notificationSnackbar.getView().setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_main));

        MediaUtils.applyCustomFont(this, findViewById(R.id.txt_main_title));

        // The return value is not used here. Calling the method both may show the dialog and
        // advances the stored counter.
        maybeShowInterstitial();

        int padding = (int) getResources().getDimension(R.dimen.padding_main_frame_list);

        // Favourite frames use FrameLibrary's shared list, so positions in this adapter are
        // matched against FrameHelper.frameList in the click handler.
        final StickerFrameAdapter frameAdapter = new StickerFrameAdapter(FrameLibrary.favouriteFrames, this, R.layout.item_frame_main);
        frameAdapter.setShowExtra(true);
        frameAdapter.setOnStickerClickListener(new StickerFrameAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(StickerInfo sticker, int position) {


                clearPendingSelection();
                pendingSource = "OurFavorite";

                // Picks a source by the size of FrameHelper.frameList. If it has at least as many
                // entries as the favourites, the tapped position indexes it directly (6
                // favourites, 6 entries, a tap at 3 uses entry 3). A single entry is always used
                // at index 0. A null list, or sizes from 2 up to one less than the favourites,
                // fall through to the built-in frames.
                if (FrameHelper.frameList != null && FrameHelper.frameList.size() >= FrameLibrary.favouriteFrames.size()) {


                    selectedSticker = FrameHelper.frameList.get(position).getSticker();


                    selectedStickerPos = FrameHelper.frameList.get(position).getPosition();

                    startEditorActivity(requestCodeSelect);
                } else if (FrameHelper.frameList != null && FrameHelper.frameList.size() == 1) {
                    selectedSticker = FrameHelper.frameList.get(0).getSticker();
                    // With a one-entry list, the tapped position is sent as selectedStickerPos
                    // only when FrameHelper.loaded is set. Otherwise it stays -1.
                    if (FrameHelper.loaded) {

                        selectedStickerPos = position;
                    }

                    startEditorActivity(requestCodeSelect);
                } else {

                    // Fallback to the built-in frame pack: the tapped position becomes the frame
                    // index and the type is 0.
                    selectedFrameRes = position;

                    selectedFrameType = 0;

                    selectedFramePack = "_default_frame";
                    startEditorActivity(requestCodeSelect);

                }
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


        RecyclerView favoriteList = findViewById(R.id.rcv_main_favorite_list);
        favoriteList.setLayoutManager(lm);
        favoriteList.addItemDecoration(
                new SpaceItemDecoration(padding, 1));
        favoriteList.setAdapter(frameAdapter);

        findViewById(R.id.imb_main_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.openStoreListing(MainActivity.this);
                Analytics.logEvent(MainActivity.this, "HomeButton", "RateBtn");


            }
        });

        findViewById(R.id.imb_main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openShopPage(false, true);
            }
        });


        findViewById(R.id.imb_main_fb_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
                Analytics.logEvent(MainActivity.this, "HomeButton", "FbBtn");


            }
        });
        findViewById(R.id.imb_main_buy_premium).setVisibility(View.GONE);



        // Request code 54 must match the camera branch in onActivityResult, which rebuilds the
        // same temporary file path.
        findViewById(R.id.rlt_main_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImageFromCamera(54);
            }
        });



        findViewById(R.id.rlt_main_collection_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the gallery and collage buttons go through MainStoragePermission first;
                // openCollage below follows the same pattern.
                MainStoragePermission.requestGalleryStorage(MainActivity.this);
            }
        });

        findViewById(R.id.rlt_main_btn_share_intant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the pick flow with the share request code, so the chosen image goes to
                // SaveActivity rather than the editor.
                startEditorActivity(requestCodeShare);

            }
        });

        findViewById(R.id.rlt_main_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPendingSelection();

                // The edit button and the frames button (-3 below) differ only in the frame type
                // and analytics label they leave for openFrameEditor.
                selectedFrameType = -2;
                pendingSource = "EditBtn";
                startEditorActivity(requestCodeSelect);

            }
        });


        findViewById(R.id.rlt_main_collage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollage(false, false, false);

            }
        });

        findViewById(R.id.rlt_main_meme_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(MainActivity.this, "HomeButton", "MemeBtn");
                FragmentNavigator.showMakeMemeFragment(MainActivity.this, R.id.fml_main_make_meme_fragment, AppState.makeMeme);
            }
        });

        findViewById(R.id.rlt_main_frame_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPendingSelection();

                selectedFrameType = -3;
                pendingSource = "FramesBtn";
                startEditorActivity(requestCodeSelect);

            }
        });
        // Without a connection, the sponsored slot is replaced by a looping "no.json" Lottie
        // animation and a text notice.
        if (!MediaUtils.isNetworkAvailable(this)) {

            findViewById(R.id.txt_main_sponsored).setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);

            LottieAnimationView noConnectionView=findViewById(R.id.lav_main_no_internet_connect);
            noConnectionView.setVisibility(View.VISIBLE);

            noConnectionView.setAnimation("no.json");
            noConnectionView.loop(true);
            noConnectionView.playAnimation();
            findViewById(R.id.txt_main_no_internet_connect).setVisibility(View.VISIBLE);

        }

        // The bottom navigation starts hidden, and the panel's bottom margin is set from a
        // dimension resource.
        hideBottomNav();

        final LinearLayout bottomBar = findViewById(R.id.ll_main_bottom_panel);
        int marginBottom = (int) getResources().getDimension(R.dimen.disable_social_margin_bottom_main);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        params.setMargins(0, 0, 0, marginBottom);
        bottomBar.setLayoutParams(params);

        feedsContainer = findViewById(R.id.fml_main_feeds_fragment);
        profileContainer = findViewById(R.id.fml_main_profile_fragment);
        leaderBoardContainer = findViewById(R.id.fml_main_leader_board_fragment);
        findViewById(R.id.btn_main_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feed tab opens only after authGate reports success. A failure leaves the
                // current tab unchanged.
                authGate.start(MainActivity.this, 14, true, progressOverlay, true, new StartupChecker.StartupListener() {
                    @Override
                    public void onSuccess() {

                        // The feed fragment is created once. Later taps only make its container
                        // visible through selectTab.
                        if (FragmentNavigator.getFeedFragment(MainActivity.this) == null) {




                            FragmentNavigator.showFeedFragment(MainActivity.this, R.id.fml_main_feeds_fragment, R.id.fml_main_register_fragment, adManager, true, true, null, 0,  0, getString(R.string.feeds),null);
                        }

                        selectTab(TAB_FEED);
                        feedBadge.setVisibility(View.GONE);
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FeedTag");

                    }

                    @Override
                    public void onFailure() {

                    }
                });

            }
        });
        findViewById(R.id.btn_main_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openProfile(true);
            }
        });
        findViewById(R.id.btn_main_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomeTab();

                Analytics.logEvent(MainActivity.this, "HomeButton", "HomeTag");
            }
        });
        findViewById(R.id.btn_main_leader_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authGate.start(MainActivity.this, 14, true, progressOverlay, true, new StartupChecker.StartupListener() {
                    @Override
                    public void onSuccess() {
                        // AppState.config decides whether the leaderboard opens or a maintenance
                        // dialog appears. With an empty message, the tap does nothing visible.
                        if (AppState.config.leaderBoardActive) {
                            LeaderBoardFragment leaderBoardFragment = FragmentNavigator.getLeaderBoardFragment(MainActivity.this);

                            // A newly shown fragment needs no refresh, so the pending flag is
                            // cleared. An existing fragment refreshes only if
                            // setLeaderBoardPending was called since the last visit.
                            if (leaderBoardFragment == null) {
                                FragmentNavigator.showLeaderBoardFragment(MainActivity.this, R.id.fml_main_leader_board_fragment, R.id.fml_main_register_fragment, adManager);
                                leaderBoardUpdatePending = false;
                            } else {
                                if(leaderBoardUpdatePending) {
                                    leaderBoardUpdatePending = false;
                                    leaderBoardFragment.refreshTabs();
                                }
                            }

                            selectTab(TAB_LEADERBOARD);
                            Analytics.logEvent(MainActivity.this, "HomeButton", "LeaderBoardTag");

                        } else {
                            if (!TextUtils.isEmpty(AppState.config.leaderBoardMaintenanceMessage)) {
                                DialogHelper.showDialog(MainActivity.this, "Maintenance", AppState.config.leaderBoardMaintenanceMessage, "OK", true, false, null);
                            }

                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        showTutorialIfNeeded();
        // Launch extras: "openButton" goes straight into the frames flow (type -3), and
        // "openProfile" opens the profile without logging the tab event.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("openButton", false)) {
                clearPendingSelection();
                selectedFrameType = -3;
                startEditorActivity(requestCodeSelect);

            } else if (getIntent().getBooleanExtra("openProfile", false)) {

                openProfile(false);
            }
        }

    }


    // Shows the premium offer on every other launch while the counter is below 10.
    private boolean maybeShowInterstitial() {
        // Counter examples: a stored 3 is odd, becomes 4 and the dialog shows. A stored 4 becomes
        // 5 and nothing shows. A stored 9 shows and becomes 10. From 10 on, the count no longer
        // changes, so the result is always false.
        boolean paid = AppPreferences.isDeviceVerified(this);
        // Offered only when the application's billing client exists, its ad unit id is non-empty
        // and the device is not verified. In any other case, the counter is left alone.
        if (((MainApplication) getApplication()).billingClient != null && !TextUtils.isEmpty(((MainApplication) getApplication()).adUnitId) && !paid) {
            int max = 10;
            int count = AppPreferences.getShowBuyPre(this);
            if (count % 2 != 0) {

                if (count < max) {
                    count++;
                    AppPreferences.setShowBuyPre(this, count);
                }
                FragmentNavigator.showBuyPremiumDialogFragment(this, R.id.fml_main_make_meme_fragment);
                return true;
            } else {
                if (count < max) {
                    count++;
                    AppPreferences.setShowBuyPre(this, count);
                }
                return false;
            }


        } else {


            return false;
        }
    }

    /**
     * Runs at most once: every path through the method sets the home tutorial flag.
     */
    private void showTutorialIfNeeded() {
        if (!AppPreferences.isTutorialHome(this)) {


            // The camera tutorial is shown only to users who are not signed in and have saved no
            // image yet. It is posted with a one-second delay on the main looper and marked done
            // when it shows.
            if (AppState.currentUser == null && AppPreferences.getSaveImage(this) <= 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialHelper.showTutorial(MainActivity.this, findViewById(R.id.ll_main_camera), getString(R.string.tutorial_select_camera_title), getString(R.string.tutorial_select_camera), false);
                        AppPreferences.setTutorialHome(MainActivity.this, true);
                    }

                }, 1000);
            } else {
                // Returning or signed-in users skip the tutorials: the home, sticker-tab and
                // sticker tutorials are all marked done without being shown.
                AppPreferences.setTutorialHome(MainActivity.this, true);
                AppPreferences.setTutorialStickerTab(MainActivity.this, true);
                AppPreferences.setTutorialSticker(MainActivity.this, true);
            }


        }
    }

    private boolean leaderBoardUpdatePending;

    /**
     * Called from elsewhere to ask for a leaderboard refresh. The refresh happens on the next
     * leaderboard tab tap, if the fragment already exists.
     */
    public void setLeaderBoardPending() {
        leaderBoardUpdatePending = true;
    }

    /**
     * Shows the container for the chosen tab, hides the other two, and swaps the indicator and
     * icon. selected must be 0 to 3, or the array lookups throw. Example: from home (0) to feed
     * (1), the home indicator is hidden, the home icon gets tabIcons[0][0], the feed indicator is
     * shown and the feed icon gets tabIcons[1][1].
     */
    private void selectTab(int selected) {
        if (tabIndicators == null) {

            tabIndicators = new View[4];
            tabIndicators[TAB_HOME] = findViewById(R.id.vie_main_home_selected);
            tabIndicators[TAB_FEED] = findViewById(R.id.vie_main_feed_selected);
            tabIndicators[TAB_LEADERBOARD] = findViewById(R.id.vie_main_leader_board_selected);
            tabIndicators[TAB_PROFILE] = findViewById(R.id.vie_main_profile_selected);
        }


        if (tabButtons == null) {
            tabButtons = new ImageButton[4];
            tabButtons[TAB_HOME] = findViewById(R.id.btn_main_home);
            tabButtons[TAB_FEED] = findViewById(R.id.btn_main_feed);
            tabButtons[TAB_LEADERBOARD] = findViewById(R.id.btn_main_leader_board);
            tabButtons[TAB_PROFILE] = findViewById(R.id.btn_main_profile);
        }

        // TAB_HOME hides all three social containers, which shows the home content under them.
        if (selected == TAB_HOME) {
            feedsContainer.setVisibility(FrameLayout.INVISIBLE);
            profileContainer.setVisibility(FrameLayout.INVISIBLE);
            leaderBoardContainer.setVisibility(FrameLayout.INVISIBLE);
        } else if (selected == TAB_FEED) {
            feedsContainer.setVisibility(FrameLayout.VISIBLE);
            profileContainer.setVisibility(FrameLayout.INVISIBLE);
            leaderBoardContainer.setVisibility(FrameLayout.INVISIBLE);

        } else if (selected == TAB_PROFILE) {
            feedsContainer.setVisibility(FrameLayout.INVISIBLE);
            profileContainer.setVisibility(FrameLayout.VISIBLE);
            leaderBoardContainer.setVisibility(FrameLayout.INVISIBLE);

        } else if (selected == TAB_LEADERBOARD) {
            feedsContainer.setVisibility(FrameLayout.INVISIBLE);
            profileContainer.setVisibility(FrameLayout.INVISIBLE);
            leaderBoardContainer.setVisibility(FrameLayout.VISIBLE);
        }
        // The old tab is reset before the new one is set. When selected equals currentTab, the
        // second pair of calls wins, so the tab stays marked as selected.
        tabIndicators[currentTab].setVisibility(View.INVISIBLE);
        tabButtons[currentTab].setImageResource(tabIcons[currentTab][0]);
        tabIndicators[selected].setVisibility(View.VISIBLE);
        tabButtons[selected].setImageResource(tabIcons[selected][1]);
        currentTab = selected;
    }

    /**
     * Created in onCreate. Every social entry point (feed, leaderboard, profile) runs through its
     * start call.
     */
    private StartupChecker authGate;
    /**
     * Opens the profile tab after authGate succeeds. trackEvent controls only the "ProfileTag"
     * analytics event.
     */
    private void openProfile(final boolean trackEvent) {
        authGate.start(this, 14, true, progressOverlay, true, new StartupChecker.StartupListener() {
            @Override
            public void onSuccess() {
                // With no signed-in user, the register fragment is shown and the tabs move to
                // home. Its success callback then reloads the feed, refreshes the leaderboard and
                // opens the new user's profile.
                if (AppState.currentUser == null) {
                    FragmentNavigator.showRegisterFragment(MainActivity.this, new SocialRegisterFragment.RegisterCallback() {

                        @Override
                        public void onSuccess() {
                            FeedFragment feedFragment = FragmentNavigator.getFeedFragment(MainActivity.this);
                            if (feedFragment != null) {
                                feedFragment.reload();
                            }
                            refreshLeaderBoard();
                            FragmentNavigator.showProfileFragment(MainActivity.this, AppState.currentUser, R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, adManager, true, true);
                            selectTab(TAB_PROFILE);
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, R.id.fml_main_register_fragment);
                    selectTab(TAB_HOME);

                } else {

                    // The profile fragment is created on the first visit. Later visits reload it
                    // with the current user and refresh its counts, because the user may have
                    // changed since.
                    if (FragmentNavigator.getProfileFragment(MainActivity.this) == null) {

                        selectTab(TAB_PROFILE);
                        if (trackEvent) {
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        }
                        FragmentNavigator.showProfileFragment(MainActivity.this, AppState.currentUser, R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, adManager, true, true);
                    } else {

                        selectTab(TAB_PROFILE);
                        if (trackEvent) {
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        }
                        ProfileFragment profileFragment = FragmentNavigator.getProfileFragment(MainActivity.this);
                        if (profileFragment != null) {
                            profileFragment.setUserInfo(AppState.currentUser, AppState.currentUser.userId);
                            profileFragment.refreshCounts();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {

            }

        });

    }

    public void showProgress() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressOverlay.setVisibility(View.GONE);
    }

    /**
     * Goes through the storage-permission helper, which is expected to call showCollageFragment
     * once access is settled.
     */
    public void openCollage(boolean singleSelect, boolean allowEdit, boolean showPreview) {
        MainStoragePermission.requestCollage(this, singleSelect, allowEdit, showPreview);
    }

    /**
     * The default layout is applied only when allowEdit is false.
     */
    public void showCollageFragment(boolean singleSelect, boolean allowEdit, boolean showPreview) {
        Analytics.logEvent(this, "HomeButton", "CollageBtn");
        // The collage fragment takes the same container as the collection gallery and gets its
        // options after it is shown.
        CollageFragment collageFragment = FragmentNavigator.showGalleryFragment(this, this.getGalleryContainerId(), adManager, true);
        collageFragment.setSingleSelect(singleSelect);
        collageFragment.setAllowEdit(allowEdit);
        collageFragment.setShowPreview(showPreview);
        if(!allowEdit) {
            collageFragment.setLayout(CollageFragment.DEFAULT_LAYOUT);
        }
    }

    private void openUrl(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openFacebookPage() {

        final String urlFb = "https://www.facebook.com/ExamplePhotoApp";

        // check if facebook app is even installed.
        // If installed, check the version to see if URIs are going to be supported
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) {
                // open the native app
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + urlFb)));
            } else {
                openUrl(urlFb);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // facebook is not even installed, so bring the browser
            openUrl(urlFb);
        } catch (Exception e) {
            openUrl(urlFb);
        }
    }

    /**
     * selectTab(TAB_HOME) already hides the three containers; the same three are hidden again
     * here.
     */
    public void showHomeTab() {
        selectTab(TAB_HOME);
        feedsContainer.setVisibility(FrameLayout.INVISIBLE);
        leaderBoardContainer.setVisibility(FrameLayout.INVISIBLE);
        profileContainer.setVisibility(FrameLayout.INVISIBLE);
    }

    /**
     * Calls goBack on the feed fragment, if one exists, rather than reloading it.
     */
    public void refreshFeeds() {
        FeedFragment feedFragment = FragmentNavigator.getFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.goBack();
        }
    }

    public void refreshLeaderBoard() {
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.getLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.refreshTabs();
        }
    }

    /**
     * Passes a like count to the leaderboard's other tabs. Does nothing if the leaderboard was
     * never opened.
     */
    public void updateLeaderBoard(int likes) {
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.getLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.refreshOtherTabs(likes);
        }
    }

    /**
     * Passes a follow change for a post's author to the feed fragment, if one exists.
     */
    public void updateFeed(String postID, String userID, boolean status) {
        FeedFragment feedFragment = FragmentNavigator.getFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.updateFollow(postID, userID, status);
        }
    }

    /**
     * Hides both the tab badge on the bottom bar and the feed fragment's own badge.
     */
    public void hideFeedBadge() {
        feedBadge.setVisibility(View.GONE);
        FeedFragment feedFragment = FragmentNavigator.getFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.setBadgeVisibility(View.GONE);
        }
    }

    public void hideBottomNav() {
        bottomNavBar.setVisibility(View.GONE);
    }

    public void showBottomNav() {
        bottomNavBar.setVisibility(View.VISIBLE);
    }

    protected int getGalleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }
    /**
     * Creates two independent pickers. imagePicker leads to the frame editor, and shareImagePicker
     * leads to SaveActivity. onActivityResult calls this again if imagePicker is null.
     */
    public void initShareAndPicker() {

        imagePicker = new ImageChooser(this);
        imagePicker.setListener(new PickerResultListener());

        shareImagePicker = new ImageChooser(this);
        shareImagePicker.setListener(new ImageChooser.ImageChooserListener() {
            @Override
            public void onImageSelected() {
                Analytics.logEvent(MainActivity.this, "HomeButton", "InstantShareBtn");
                Intent intent = new Intent(MainActivity.this, SaveActivity.class);
                intent.putExtra("imagePath", shareImagePicker.imagePath);
                intent.putExtra("folder", getString(R.string.directory));
                intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                // should_show_ads is true exactly when StoragePermissions reports no storage
                // permission.
                intent.putExtra("should_show_ads", !StoragePermissions.hasStoragePermission(MainActivity.this));
                intent.putExtra("show_inter_ad", true);
                startActivity(intent);
            }
        });

    }

    /**
     * Inner listener for imagePicker that sends every selected image into the frame editor flow.
     */
    class PickerResultListener implements ImageChooser.ImageChooserListener  {

        @Override
        public void onImageSelected() {
            openEditorFromPicker();
        }
    }
    /**
     * Shows the collection fragment in the shared gallery container and logs "GalleryBtn".
     */
    public void openGallery() {
        Analytics.logEvent(this, "HomeButton", "GalleryBtn");
        FragmentNavigator.showCollectionFragment(this, this.getGalleryContainerId(), adManager, true);
    }

    /**
     * All editor and share flows start here. The permission helper receives the request code,
     * which later selects the picker in onActivityResult.
     */
    public void startEditorActivity(int requestCode) {
        MainStoragePermission.requestFrameStorage(this, requestCode);

    }

    /**
     * Opens the system content picker for any image type. If no app can handle it, a toast is
     * shown instead of a crash.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        try{
            startActivityForResult(Intent.createChooser(i, "Select Picture"), requestCode);

        }catch (android.content.ActivityNotFoundException ex)
        {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks a camera app to write into a fixed temporary file. onActivityResult rebuilds the same
     * path for request code 54, so the file name and the version split must match in both places.
     */
    public void captureImageFromCamera(int requestCode) {

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // On Android N and later, the file comes from the app's own storage. On earlier
            // versions, it lives at the root of external storage.
            File photoFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? MediaUtils.getAppFile("tmppic209.jpg", this, "", "")

                    : new File(Environment.getExternalStorageDirectory(), "tmppic209.jpg");

            Uri uri = MediaUtils.getUriForFile(this, photoFile, false);
            // From N on, the camera receives a content URI and needs a permission grant on the
            // intent to use it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast
                    .makeText(
                            getApplicationContext(),
                            getString(R.string.photo_activity_no_camera),
                            Toast.LENGTH_LONG);
            toast.show();
        }


    }

    /**
     * Hands permission results to MainStoragePermission, which continues the flow that asked for
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MainStoragePermission.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The first explanation and the retry explanation use the same dialog.
     */
    public void showPermissionEducation(final permissions.dispatcher.PermissionRequest request) {
        showPermissionDialog(request);
    }

    public void showPermissionEducationRetry(final permissions.dispatcher.PermissionRequest request) {
        showPermissionDialog(request);

    }

    /**
     * A non-cancelable dialog for a PermissionsDispatcher request: the positive button proceeds
     * with the request and the negative one cancels it, so the request is always answered.
     */
    private void showPermissionDialog(final permissions.dispatcher.PermissionRequest request) {


        new android.support.v7.app.AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message)
                .show();
    }

    /**
     * Closes the first visible item in a fixed priority order: gallery, thumbnail preview,
     * collection, the three social tabs, register, notifications, meme, premium screen, premium
     * dialog. With nothing open, the double-press exit applies.
     */
    @Override
    public void onBackPressed() {

        ThumbnailPreviewFragment thumbnailPreviewFragment =
                FragmentNavigator.getPreviewThumbnailFragment(MainActivity.this);

        CollectionFragment collectionFragment =
                FragmentNavigator.getCollectionFragment(MainActivity.this);

        ProfileFragment profileFragment =
                FragmentNavigator.getProfileFragment(MainActivity.this);

        FeedFragment feedFragment =
                FragmentNavigator.getFeedFragment(MainActivity.this);

        SocialRegisterFragment registerFragment =
                FragmentNavigator.getRegisterFragment(MainActivity.this);


        CollageFragment galleryFragment =
                FragmentNavigator.getGalleryFragment(MainActivity.this);
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.getLeaderBoardFragment(this);
        MakeMemeFragment makeMemeFragment = FragmentNavigator.getMakeMemeFragment(this);
        BuyPremiumFragment buyPremiumFragment = FragmentNavigator.getBuyPremiumFragment(this);
        BuyPremiumDialogFragment buyPremiumDialogFragment = FragmentNavigator.getBuyPremiumDialogFragment(this);

        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.close();
        } else if (thumbnailPreviewFragment != null && thumbnailPreviewFragment.isVisible()) {
            thumbnailPreviewFragment.dismissPreview();
        } else if (collectionFragment != null && collectionFragment.isVisible()) {
            collectionFragment.onBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible() && profileContainer.getVisibility() == View.VISIBLE) {
            profileFragment.onBackPressed();
        } else if (feedFragment != null && feedFragment.isVisible() && feedsContainer.getVisibility() == View.VISIBLE) {
            feedFragment.onBackPressed();
        } else if (leaderBoardFragment != null && leaderBoardFragment.isVisible() && leaderBoardContainer.getVisibility() == View.VISIBLE) {
            leaderBoardFragment.handleBack();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.close();
            showHomeTab();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.closeCurrent();
        } else if (makeMemeFragment != null && makeMemeFragment.isVisible()) {
            makeMemeFragment.goBack();
        } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.close();
        } else if (buyPremiumDialogFragment != null && buyPremiumDialogFragment.isVisible()) {
            buyPremiumDialogFragment.dismiss();
        } else {
            // A press within two seconds of the first one finishes the activity. Any later press
            // only re-arms the flag and shows the toast again.
            if (backPressArmed) {
                finish();
                return;
            }
            backPressArmed = true;
            Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
            backHandler = new Handler();

            // Each arming posts its own two-second reset on a new Handler.
            backHandler.postDelayed(new Runnable() {

                @Override

                public void run() {
                    backPressArmed = false;
                }

            }, 2000);

        }

    }

    /**
     * Sets fromThumbnail before showing the preview, so the later onStickerSelected call knows
     * whether the list was frames or stickers.
     */
    private void showThumbnails(List<StickerInfo> stickers, int start, boolean frame) {
        fromThumbnail = frame;

        FragmentNavigator.showPreviewThumbnailFragment(this, R.id.fml_main_thumb_fragment, stickers, start, frame);
    }

    /**
     * The frame shop returns on 3011 and the sticker shop on 2911. onActivityResult reads the
     * "is_use_sticker" extra from both.
     */
    private void openShop(final boolean frame) {


        Intent intent = new Intent(MainActivity.this, ShopActivity.class);

        if (frame) {
            intent.putExtra("is_frame_shop", true);
            startActivityForResult(intent, 3011);

        } else {
            intent.putExtra("is_frame_shop", false);
            startActivityForResult(intent, 2911);
        }

    }

    /**
     * Delegates to openShop using only the frame flag.
     */
    private void openShopPage(final boolean frame, boolean main) {

            openShop(frame);

    }

    @Override
    public void onPackSelected(String packId) {

    }

    @Override
    public void onPackDownloaded(int position) {

    }

    /**
     * Routes each result by request code. A code that matches no branch, such as 2911 or 3011 with
     * a non-OK result, falls through to the register fragment when one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The pickers are re-created here if they are missing when a result arrives, because the
        // branches below use them.
        if (imagePicker == null) {
            initShareAndPicker();
        }

        SocialRegisterFragment socialRegisterFragment = FragmentNavigator.getRegisterFragment(this);
        // Gallery results for the editor and for sharing go to their own ImageChooser, whose
        // listener continues the flow. Cancelled picks do nothing.
        if (requestCode == requestCodeSelect) {
            if (resultCode == RESULT_OK) {

                imagePicker.handleResult(data);

            }
        } else if (requestCode == requestCodeShare) {
            if (resultCode == RESULT_OK) {

                shareImagePicker.handleResult(data);

            }
        } else if (requestCode == 54) {
            if (resultCode == RESULT_OK) {
                // Camera result: the temporary file is rebuilt with the same rules as
                // captureImageFromCamera, and its URI path becomes the picker's image path.
                pendingSource = "CameraBtn";
                File photoFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? MediaUtils.getAppFile("tmppic209.jpg", this, "", "")
                        : new File(Environment.getExternalStorageDirectory(), "tmppic209.jpg");
                Uri uri = MediaUtils.getUriForFile(this, photoFile, true);
                imagePicker.imagePath = uri.getPath();

                if (imagePicker.imagePath != null) {

                    final int resample = MediaUtils.calculateCacheLimit(this, 1, 1500.0F);

                    // The photo is decoded at the editor's size limit only as a check. If decoding
                    // yields null, the editor is not opened and pendingSource stays set until the
                    // next editor launch.
                    Bitmap bm = BitmapDecoder.decodeFile(imagePicker.imagePath, resample);


                    if (bm != null) {
                        openFrameEditor();
                    }

                }

            }
        } else if (requestCode == 2911 && resultCode == RESULT_OK) {
            // A sticker chosen in the shop starts the normal pick flow with that sticker. A null
            // or empty extra is ignored.
            if (data != null) {
                String chosenSticker = data.getStringExtra("is_use_sticker");

                if (chosenSticker != null && !chosenSticker.equals("")) {
                    clearPendingSelection();

                    selectedSticker = chosenSticker;
                    startEditorActivity(requestCodeSelect);
                }
            }
        } else if (requestCode == 3011 && resultCode == RESULT_OK) {

            if (data != null) {


                String chosenFrame = data.getStringExtra("is_use_sticker");


                if (chosenFrame != null && !chosenFrame.equals("")) {
                    clearPendingSelection();


                    // A frame chosen in the frame shop is treated like a tapped frame pack: type
                    // 2, with its identifier as the pack.
                    selectedFrameType = 2;


                    selectedFramePack = chosenFrame;

                    startEditorActivity(requestCodeSelect);
                }
            }
        } else if(requestCode==404){
            // Every return from the editor (request 404), whatever the result code, triggers the
            // interstitial.
            adManager.showStartAppInterstitial(this, null);
        }else if (socialRegisterFragment != null) {
            // Results not claimed above, such as those from sign-in flows started by the register
            // fragment, are forwarded to it.
            socialRegisterFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reloads the feed fragment, if it exists, for example after a sign-in.
     */
    public void reloadFeedAfterLogin() {

        FeedFragment feedFragment = FragmentNavigator.getFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.reload();
        }
    }

    /**
     * Pauses ads and stops the shimmer only while it is still visible; once an ad has loaded or
     * failed, the shimmer is gone.
     */
    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.pause();
        }
        // onResume mirrors this check, so the shimmer animates only while it is on screen.
        if (socialShimmer.getVisibility() == View.VISIBLE) {
            socialShimmer.stopShimmer();
        }
        super.onPause();

    }

    /**
     * Puts the post waiting in AppState at the top of the profile list. The post is cleared even
     * when no profile fragment exists, so it is then dropped.
     */
    public void consumePendingMessage() {
        if (AppState.pendingPost != null) {
            ProfileFragment profileFragment = FragmentNavigator.getProfileFragment(this);
            if (profileFragment != null) {
                profileFragment.addPost(AppState.pendingPost, 0);
            }
            AppState.pendingPost = null;

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        if (adManager != null) {
            adManager.resume();
        }
        if (socialShimmer.getVisibility() == View.VISIBLE) {
            socialShimmer.startShimmer();
        }
    }
    private ValueEventListener userListener;
    /**
     * Detaches userListener from the current user's record. Requires AppState.currentUser to be
     * non-null whenever userListener is set; onDestroy checks this before calling.
     */
    public void saveUserData() {

        if (userListener != null && !TextUtils.isEmpty(AppState.currentUser.userId)) {
            UserService.removeListener(AppState.currentUser.userId, userListener);
        }
    }

    /**
     * Releases ads and the status receiver, then prunes the signed-in user's old notifications
     * before calling super.
     */
    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }


        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }


        if (AppState.currentUser != null) {
            saveUserData();
            // drop notifications older than the allowed age
            boolean changed=false;
            // Walks the list from the end, so removing an index does not shift the entries still
            // to be visited. Entries with a date of 0 or less are always kept.
            for (int index = AppState.currentUser.notificationsList.size() - 1; index >= 0; index--) {
                Notification notification = AppState.currentUser.notificationsList.get(index);
                if (notification.getDateTime() > 0) {
                    long currentTime = System.currentTimeMillis();
                    // Age in milliseconds from System.currentTimeMillis, compared directly with
                    // AppState's maximum age. Example: with a maximum of 86400000, a notification
                    // dated 90000000 ms ago is removed.
                    long diff = (currentTime - notification.getDateTime());
                    if (notification != null) {
                        if (diff > AppState.getNotificationMaxAge()) {

                            AppState.currentUser.notificationsList.remove(index);
                            changed=true;
                        }

                    }
                }


            }

            // The user is saved only when something was removed. The listener's callbacks are
            // empty, so the outcome is not observed.
            if(changed) {
                UserService.saveUserWithListener(AppState.currentUser, new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError dbError) {

                    }
                });
            }
        }

        super.onDestroy();
    }


    private void onStatusFailed() {

    }



    private StatusReceiver statusReceiver;
    /**
     * An inner class, so it can call this activity's setupAssetLists. onCreate registers it only
     * when the settings were not ready, and onDestroy unregisters it.
     */
    public class StatusReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Status 1 builds the asset lists, which the initialized flag guards against repeats.
            // Status 2 is routed to onStatusFailed. A missing extra defaults to -1 and is
            // ignored.
            int status = intent.getIntExtra("status", -1);

            if (status == 1) {
                setupAssetLists();

            } else if (status == 2) {
                onStatusFailed();
            }
        }
    }
}
