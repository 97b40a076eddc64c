/*
 * Shows a scrolling social feed of posts in a RecyclerView, mixed with preloaded MREC ad views
 * and, in category mode, a row of hash tags, and handles the like, follow, comment, delete and
 * navigation taps that its adapter reports. The host picks one of five modes and sets the filters
 * through the setters before the view is created, because onCreateView reads them to choose
 * between a plain feed page, a single post, a given list, one tag or a tag category. Every fetched
 * batch goes through showPosts and sortAndAddPosts into the shared posts list; loadPage then
 * requests ads one at a time, merges them in, and finishLoading builds the adapter. Scrolling near
 * the end calls loadNextPage, whose results go through appendPage or onHashTagPage and restart the
 * loadMore ad chain for the new rows. The flags loadingMore, endReached and adChainRunning keep
 * these asynchronous chains from overlapping, and FeedListener tells the host when the first batch
 * is ready and when the feed closes.
 */
package com.fennolor.art.studio.social.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.ads.MrecAdCallback;
import com.fennolor.art.studio.data.DialogHelper;
import com.fennolor.art.studio.data.UnityHelper;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.HashTagCategoryAdapter;
import com.fennolor.art.studio.social.adapter.SocialFeedAdapter;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.CommonUtils;
import com.fennolor.art.studio.social.data.HashTagFeed;
import com.fennolor.art.studio.social.data.NotificationHelper;
import com.fennolor.art.studio.social.data.PostManager;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.widget.WrapContentLinearLayoutManager;
import com.fennolor.art.studio.widget.DividerDecoration;
import com.fennolor.art.studio.widget.SpaceItemDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedFragment extends Fragment implements HashTagCategoryAdapter.HashTagCategoryListener, SocialFeedAdapter.OnPostActionListener {

    /**
     * Values for mode, which onCreateView, refresh, loadNextPage and setupRecycler branch on; the
     * field starts at 0, so a fragment whose mode is never set behaves as MODE_NORMAL.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FILTER = 1;
    public static final int MODE_POSTS = 2;
    public static final int MODE_HASH_TAG = 3;
    public static final int MODE_HASH_TAG_CATEGORY = 4;
    /**
     * Bundle keys written by newInstance; onCreateView reads the header flag and start position
     * back with defaults of true and 0.
     */
    private static final String ARG_AUTHOR_ID = "author_id";
    private static final String ARG_POSITION = "position";
    private static final String ARG_SHOW_HEADER = "show_header";
    private FeedListener listener;
    private RecyclerView postsRecycler;
    private SocialFeedAdapter postAdapter;
    private WrapContentLinearLayoutManager layoutManager;
    private View emptyView;
    private View feedListContainer;
    private LottieAnimationView loadingAnimation;
    private TextView badgeText;
    private View badgeContainer;
    /**
     * Holds Post objects, ad views taken from pendingAds and, in category mode, a tag list at
     * index 0, so every loop over it checks instanceof Post. reload and refresh swap in a new
     * list, and the adapter only sees it again once setupRecycler runs.
     */
    private List<Object> posts = new ArrayList<>();
    /**
     * Paging cursor handed to fetchPagedPosts and queryHashTagPosts; it is taken from the first
     * element of each batch before that batch is sorted.
     */
    private String lastPostId;
    /**
     * True while a next-page request is pending, so onScrolled does not send a second one.
     */
    private boolean loadingMore;
    /**
     * Once true, onScrolled stops asking for pages; only reload and refresh set it back to false.
     */
    private boolean endReached;
    private PostManager postRepository;
    private String postIdFilter;
    private String hashTagFilter;
    private boolean showBadge;
    private RecyclerView hashTagRecycler;
    /**
     * Tag map returned by the category loader; loadNextPage refills it in place and sends it again
     * for the following page.
     */
    private Map<String, String> hashTagFilterMap;
    private List<String> highlightCommentIds;
    private List<String> highlightLikerIds;
    private boolean removePadding;
    private int mode;
    private boolean showBackButton;
    private TextView headerText;
    /**
     * When true, posts are ordered by not-funny count before date, and the adapter is put into
     * haha mode.
     */
    private boolean funnySort;
    /**
     * The overlay button that playLikeAnimation shows; it points at hahaButton for funny tags or
     * categories and at likeButton otherwise.
     */
    private ShineButton activeShineButton;
    private ShineButton hahaButton;
    private ShineButton likeButton;
    /**
     * Counts like animations so that playLikeAnimation can turn on random colours once the count
     * reaches 4.
     */
    private int animationCount;
    private boolean hasHashTags;
    private HashTagCategory hashTagCategory;
    private int hashTagCategoryIndex;
    private String title = "Feeds";
    private HashTagFeed hashTagLoader;
    private int layoutId;
    private int registerId;
    /**
     * Position in the category's tag list; each CommonUtils.fillTagMap call takes it and returns
     * the value for the next call, and a first load resets it to 0.
     */
    private int hashTagPageOffset;
    /**
     * Lets only one like request run at a time; the request's completion callback sets it back to
     * true.
     */
    private boolean canLike = true;
    /**
     * Same one-at-a-time gate for follow and unfollow requests.
     */
    private boolean canFollow = true;
    /**
     * showHashTagCategories runs on every category load, so the spacing decoration is added only
     * the first time to keep the gaps from stacking up.
     */
    private boolean decorationAdded;
    private ShimmerFrameLayout shimmerLayout;
    private boolean refreshEnabled;
    /**
     * setupRecycler runs again on each reload, but the scroll listener is attached once; it reads
     * layoutManager, postAdapter and posts through the fields, so it always works on the newest
     * ones.
     */
    private boolean scrollListenerAdded;
    /**
     * Kept so that the next setupRecycler call can remove the old divider before it adds a new
     * one.
     */
    private DividerDecoration divider;
    private ProfileFragment profileFragment;
    private PostDetailFragment commentFragment;
    private UserListFragment likeFragment;
    private NotificationFragment notificationFragment;
    private String adKey;
    private AdManager adManager = new AdManager();
    private FragmentActivity activity;
    /**
     * Reset in onCreateView; logTiming reports milliseconds elapsed since then.
     */
    private long loadStartTime;
    /**
     * 1-based number of the next ad slot that loadMore starts from; page n belongs at pageOffset(n
     * - 1).
     */
    private int nextPage;
    /**
     * Number of ad items inserted into posts; loadMore subtracts it from the list size to count
     * the rows that are not ads.
     */
    private int loadedOffset;
    /**
     * Ad views in the order they loaded; the i-th one is meant for list position pageOffset(i).
     * Only reload and refresh empty it.
     */
    private List<Object> pendingAds = new ArrayList<>();
    /**
     * The most recent first-page batch; finishLoading checks its size to decide whether paging can
     * go on and passes it to the listener.
     */
    private List<Post> loadedPosts;
    /**
     * When not null, loadTaggedPosts shows these posts instead of making a query.
     */
    private List<Post> cachedPosts;
    /**
     * True while a loadMore chain of ad requests is running, so appendPage and onHashTagPage do
     * not start a second chain.
     */
    private boolean adChainRunning;
    /**
     * In MODE_HASH_TAG, sortAndAddPosts looks for the post with this id and records where it lands
     * in scrollPosition.
     */
    private String scrollToPostId;
    /**
     * The position setupRecycler scrolls to; insertItem moves it down when something is inserted
     * at or above it.
     */
    private int scrollPosition;
    /**
     * Set after a follow change or a delete and passed to onFinished, so the host can tell that
     * other screens may be out of date.
     */
    private boolean postsChanged;
    /**
     * The child tag feed opened by openHashTagFragment; onBackPressed forwards to it while it is
     * visible and its listener removes it.
     */
    private FeedFragment hashTagFragment;
    /**
     * Adapter position of the post whose detail screen is open, redrawn on back when that screen
     * reports a change.
     */
    private int commentPosition;

    /**
     * Creates a new instance of FeedFragment
     */
    public static FeedFragment newInstance(String authorId, boolean showHeader, int position) {
        // Only these values sit in the arguments bundle, which a recreated fragment gets back;
        // values set through the setters live in fields and are not restored that way.
        Bundle args = new Bundle();
        args.putString(ARG_AUTHOR_ID, authorId);
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        args.putInt(ARG_POSITION, position);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the given posts into a new list; a null argument leaves the current list alone.
     * MODE_POSTS shows this list as is, without fetching or inserting ads.
     */
    public void setPosts(List<Post> posts) {
        if (posts != null) {
            this.posts = new ArrayList<>();
            for (Post post :  posts) {
                this.posts.add(post);
            }
        }
    }

    /**
     * Container id passed to FragmentNavigator whenever the register screen or another fragment is
     * opened from this feed.
     */
    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    /**
     * Container id that the notification, detail, profile, user list, full screen and child tag
     * fragments are placed in.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Only decides whether the adapter shows each post's edit button.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * When false, updateBadge hides the whole badge container.
     */
    public void setBadgeEnabled(boolean badgeEnabled) {
        this.showBadge = badgeEnabled;
    }

    /**
     * The id of the single post that MODE_FILTER fetches; if it is empty, onCreateView loads the
     * normal feed.
     */
    public void setPostIdFilter(String postIdFilter) {
        this.postIdFilter = postIdFilter;
    }

    /**
     * The tag that MODE_HASH_TAG queries; an empty value makes onCreateView fall back to the
     * normal feed.
     */
    public void setHashTagFilter(String hashTagFilter) {
        this.hashTagFilter = hashTagFilter;
    }

    public void setHighlightCommentIds(List<String> highlightCommentIds) {
        this.highlightCommentIds = highlightCommentIds;
    }

    public void setHighlightLikerIds(List<String> highlightLikerIds) {
        this.highlightLikerIds = highlightLikerIds;
    }

    public void setRemovePadding(boolean removePadding) {
        this.removePadding = removePadding;
    }

    /**
     * Must be called before the view is created, since onCreateView chooses its loading path from
     * this value.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasHashTags(boolean hasHashTags) {
        this.hasHashTags = hasHashTags;
    }

    /**
     * index is the category's position in AppState.config.hashTagCategory; selectHashTagCategory
     * and loadHashTagPostsFromCategory look the category up by it.
     */
    public void setHashTagCategory(HashTagCategory hashTagCategory, int index) {
        this.hashTagCategory = hashTagCategory;
        this.hashTagCategoryIndex = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key used for every MREC request that loadPage and loadMore make.
        adKey = AdKeys.getSecondaryKey(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_feeds, container, false);
        activity = getActivity();
        // Every later logTiming call measures from this moment.
        loadStartTime = System.currentTimeMillis();
        shimmerLayout = rootView.findViewById(R.id.sfl_feed_social_container);
        boolean showHeader = true;
        int position = 0;
        // Arguments are null when the fragment was made without newInstance; in that case the
        // header is shown and no scroll position is applied.
        if (getArguments() != null) {
            showHeader = getArguments().getBoolean(ARG_SHOW_HEADER, true);
            position = getArguments().getInt(ARG_POSITION);
        }
        headerText = rootView.findViewById(R.id.textView_header);
        // headerText must be found before updateHeader runs, since updateHeader writes the title
        // into it.
        updateHeader();
        if (removePadding) {
            rootView.setPadding(0, 0, 0, 0);
        }
        if (!showHeader) {
            rootView.findViewById(R.id.tool_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlt_save_decoration_line).setVisibility(View.GONE);
        }
        // Both shine buttons stay hidden until playLikeAnimation shows one; likeButton is active
        // until updateActiveButton decides otherwise.
        hahaButton = rootView.findViewById(R.id.sbtn_feed_haha);
        hahaButton.init(activity);
        hahaButton.setVisibility(View.INVISIBLE);
        likeButton = rootView.findViewById(R.id.sbtn_feed_like);
        likeButton.init(activity);
        likeButton.setVisibility(View.INVISIBLE);
        activeShineButton = likeButton;
        badgeContainer = rootView.findViewById(R.id.fml_notification_badge);
        badgeText = rootView.findViewById(R.id.txt_social_badge);
        badgeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in goes to the register screen; otherwise the count is
                // hidden right away and the notification list opens.
                if (AppState.currentUser == null) {
                    FragmentNavigator.showRegisterFragment(getActivity(), registerCallback, registerId);
                } else {
                    badgeText.setVisibility(View.GONE);
                    notificationFragment = FragmentNavigator.showNotificationFragment(activity, layoutId, registerId, removePadding);
                    Analytics.logEvent(activity, "Notification-Feed");
                }
            }
        });
        // With the badge disabled this hides the container, so the click listener above cannot be
        // reached.
        updateBadge();
        postsRecycler = rootView.findViewById(R.id.rcv_social_main);
        hashTagRecycler = rootView.findViewById(R.id.rcv_social_hash_tag_category);
        loadingAnimation = rootView.findViewById(R.id.lav_feed_loading);
        emptyView = rootView.findViewById(R.id.rlt_social_no_data);
        feedListContainer = rootView.findViewById(R.id.ll_social_feed_list);
        if (showBackButton) {
            setupBackButton(rootView);
        }
        // Each special mode needs its own input: a category, a tag or a post id. When that input
        // is missing, the checks fall through to loadFeed, so MODE_HASH_TAG with an empty tag
        // shows the normal feed.
        if (mode == MODE_HASH_TAG_CATEGORY && hashTagCategory != null) {
            hashTagPageOffset = 0;
            updateActiveButton();
            loadHashTagPosts(true);
        } else if (mode == MODE_HASH_TAG && !TextUtils.isEmpty(hashTagFilter)) {
            updateActiveButton();
            loadTaggedPosts();
        } else if (mode == MODE_FILTER && !TextUtils.isEmpty(postIdFilter)) {
            // The single post arrives asynchronously; a null result leaves the list empty but
            // still removes the shimmer.
            PostManager.fetchPostDetail(postIdFilter, new PostManager.PostListener() {
                @Override
                public void onPostLoaded(Post post) {
                    if (isAdded()) {
                        if (post != null) {
                            posts.add(post);
                            setupRecycler(0, false);
                        }
                        hideLoading();
                    }
                }
            });
            // This is set at once, before the post arrives, so scrolling never asks for more pages
            // in this mode.
            endReached = true;
        } else if (mode == MODE_POSTS) {
            // Shows the list given to setPosts at the requested position, with no bottom loader,
            // no ads and no paging.
            setupRecycler(position, false);
            hideLoading();
            endReached = true;
        } else {
            loadFeed();
        }
        return rootView;
    }

    /**
     * Chooses the haha button and funny ordering when the category is named "Funny" or, without a
     * category, when the tag filter belongs to such a category; everything else uses the like
     * button and date order.
     */
    private void updateActiveButton() {
        if (hashTagCategory == null) {
            if (!TextUtils.isEmpty(hashTagFilter) && isFunnyHashTag(hashTagFilter)) {
                activeShineButton = hahaButton;
                funnySort = true;
            } else {
                activeShineButton = likeButton;
                funnySort = false;
            }
        } else if (hashTagCategory != null  && hashTagCategory.name.equals("Funny")) {
            activeShineButton = hahaButton;
            funnySort = true;
        } else {
            activeShineButton = likeButton;
            funnySort = false;
        }
        activeShineButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Compares exactly and with case against the tags of every category named "Funny"; it returns
     * false while the config or its category list is missing.
     */
    private boolean isFunnyHashTag(String hashTag) {
        if (AppState.config == null || AppState.config.hashTagCategory == null) {
            return false;
        }
        for (HashTagCategory category : AppState.config.hashTagCategory) {
            if (category.name.equals("Funny")) {
                for (String tag : category.hashTagList) {
                    if (tag.equals(hashTag)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used by reload, which always returns to the plain feed and date order.
     */
    private void resetActiveButton() {
        activeShineButton = likeButton;
        funnySort = false;
        activeShineButton.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty or null title leaves the text that is already in the layout.
     */
    public void updateHeader() {
        if (!TextUtils.isEmpty(title)) {
            headerText.setText(title);
        }
    }

    /**
     * Counts unseen notifications and picks a text size by digit count: 1 to 9 use the big size,
     * 10 to 99 the normal size, and 100 or more show "99+" in the small size, so 150 unseen shows
     * "99+". Zero unseen hides the text.
     */
    public void updateBadge() {
        int count = 0;
        if (showBadge) {
            // The method is public and may be called before onCreateView has found the badge view;
            // in that case it does nothing.
            if (badgeText == null) {
                return;
            }
            if (AppState.currentUser != null) {
                for (Notification notification : AppState.currentUser.notificationsList) {
                    if (!notification.seen) {
                        count++;
                    }
                }
            }
            if (count > 0 && count < 10) {
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_big));
                badgeText.setText(count + "");
                badgeText.setVisibility(View.VISIBLE);
            } else if (count >= 10 && count <= 99) {
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_normal));
                badgeText.setText(count + "");
                badgeText.setVisibility(View.VISIBLE);
            } else if (count > 99) {
                badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_small));
                badgeText.setText("99+");
                badgeText.setVisibility(View.VISIBLE);
            } else {
                badgeText.setVisibility(View.GONE);
            }
        } else {
            if (badgeContainer != null) {
                badgeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignored until the badge view exists.
     */
    public void setBadgeVisibility(int visibility) {
        if (badgeText != null) {
            badgeText.setVisibility(visibility);
        }
    }

    private void setupBackButton(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.menu_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Created on first use and reused for every later fetch, like and delete.
     */
    private PostManager getPostRepository() {
        if (postRepository == null) {
            postRepository = new PostManager();
        }
        return postRepository;
    }

    private void hideLoading() {
        // The shimmer placeholder is removed once any load path ends, whether or not it found
        // posts.
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the first batch for a category by filling a tag map from hashTagPageOffset; a batch
     * with no posts moves on to the next tags by calling itself with initialLoading false, and an
     * empty tag map ends in the empty state.
     */
    private void loadHashTagPosts(boolean initialLoading) {
        if (hashTagCategory == null || hashTagCategory.hashTagList.size() <= 0) {
            showHashTagCategories(false);
            showPosts(null);
            return;
        }
        int maxHashTagCount = AppState.getPageSize();
        Map<String, String> hashTagMap = new HashMap<>();
        hashTagPageOffset = CommonUtils.fillTagMap(initialLoading, hashTagCategory, hashTagMap, maxHashTagCount, hashTagPageOffset);
        if (hashTagMap.size() > 0) {
            // Kept in a field so that refresh can mark this loader cancelled when the user picks
            // another category.
            hashTagLoader = new HashTagFeed();
            hashTagLoader.loadPostsByHashTags(hashTagMap, maxHashTagCount, new HashTagFeed.FeedCallback() {
                @Override
                public void onLoaded(Map<String, String> filterMap, List<Post> posts) {
                    if (isAdded()) {
                        if (posts != null && posts.size() > 0) {
                            hashTagFilterMap = filterMap;
                            showHashTagCategories(false);
                            showPosts(posts);
                        } else {
                            // Also runs the isAdded check, so a detached fragment ends this retry
                            // loop.
                            loadHashTagPosts(false);
                        }
                    }
                }
            });
        } else {
            showHashTagCategories(false);
            showPosts(null);
        }
    }

    private void loadTaggedPosts() {
        // With nothing cached, the first page is queried with a null cursor and the page size.
        if (cachedPosts != null) {
            showPosts(cachedPosts);
        } else {
            HashTagFeed loader = new HashTagFeed();
            loader.queryHashTagPosts(null, hashTagFilter, AppState.getPageSize(), true, new HashTagFeed.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    if (isAdded()) {
                        showPosts(posts);
                    }
                }
            });
        }
    }

    private void loadFeed() {
        // A null cursor asks for the first page; passing true to showHashTagCategories selects the
        // first category of TYPE_ALL.
        PostManager.PostListListener listener = new PostManager.PostListListener() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
                if (isAdded()) {
                    showHashTagCategories(true);
                    showPosts(posts);
                }
            }
        };
        getPostRepository().fetchPagedPosts(null, AppState.getPageSize(), listener);
    }

    /**
     * Remembers the batch for finishLoading. A batch with posts is sorted into the list and starts
     * the ad preload at page 1; the list itself appears only after that chain reaches
     * finishLoading. A null or empty batch shows the empty state.
     */
    private void showPosts(List<Post> posts) {
        loadedPosts = posts;
        if (posts != null && posts.size() > 0) {
            lastPostId = posts.get(0).postId;
            sortAndAddPosts(posts);
            logTiming("Fetch post: ");
            loadPage(1);
        } else {
            hideLoading();
            showEmptyState();
        }
    }

    private void hideEmptyState() {
        emptyView.setVisibility(View.GONE);
        loadingAnimation.cancelAnimation();
    }

    private void hideHashTagList() {
        hashTagRecycler.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        // Plays the looping empty animation at a scale of 1.8.
        emptyView.setVisibility(View.VISIBLE);
        loadingAnimation.setAnimation("em.json");
        loadingAnimation.setScale(1.8f);
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
        // In category mode the category strip stays on screen so the user can pick another
        // category; in other modes the whole list area is hidden.
        if (mode == MODE_HASH_TAG_CATEGORY) {
            postsRecycler.setVisibility(View.GONE);
            hashTagRecycler.setVisibility(View.VISIBLE);
            feedListContainer.setVisibility(View.VISIBLE);
        } else {
            feedListContainer.setVisibility(View.GONE);
        }
    }

    // Puts the selected category's hash tag list at the top of the feed items
    private void loadHashTagPostsFromCategory() {
        // Runs only in category mode with hasHashTags set; insertItem is used so that
        // scrollPosition moves down along with the rest of the list.
        if (posts != null && AppState.config != null && AppState.config.hashTagCategory.size() > 0 && hasHashTags && mode == MODE_HASH_TAG_CATEGORY) {
            HashTagCategory category = AppState.config.hashTagCategory.get(hashTagCategoryIndex);
            insertItem(0, category.hashTagList);
        }
    }

    private void showHashTagCategories(boolean first) {
        if (AppState.config != null && AppState.config.hashTagCategory.size() > 0 && hasHashTags) {
            if (first) {
                // On the first load the first category of TYPE_ALL is selected, and its index is
                // saved for later calls.
                for (int i = 0; i < AppState.config.hashTagCategory.size(); i++) {
                    HashTagCategory category = AppState.config.hashTagCategory.get(i);
                    if (category.type == HashTagCategory.TYPE_ALL) {
                        hashTagCategoryIndex = i;
                        selectHashTagCategory(AppState.config.hashTagCategory, hashTagCategoryIndex);
                        break;
                    }
                }
            } else {
                selectHashTagCategory(AppState.config.hashTagCategory, hashTagCategoryIndex);
            }
            // The adapter and layout manager are rebuilt on every call, and the adapter gets the
            // current config list with its selection already updated.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            hashTagRecycler.setLayoutManager(layoutManager);
            HashTagCategoryAdapter adapter = new HashTagCategoryAdapter(activity);
            adapter.setCategories(AppState.config.hashTagCategory);
            adapter.setListener(this);
            hashTagRecycler.setAdapter(adapter);
            hashTagRecycler.setVisibility(View.VISIBLE);
            if (!decorationAdded) {
                decorationAdded = true;
                int space = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
                hashTagRecycler.addItemDecoration(new SpaceItemDecoration(space, 1));
            }
            // Scrolls the strip so the selected category is in view, 10 pixels from the start;
            // index 0 is already at the start.
            if (hashTagCategoryIndex > 0) {
                layoutManager.scrollToPositionWithOffset(hashTagCategoryIndex, 10);
            }
        } else {
            hashTagRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every selection before marking the one at index, so exactly one category shows as
     * selected; index must be within the list.
     */
    private void selectHashTagCategory(List<HashTagCategory> categories, int index) {
        for (HashTagCategory category : categories) {
            category.setSelected(false);
        }
        HashTagCategory category = categories.get(index);
        category.setSelected(true);
    }

    /**
     * Sorts the given list in place, so the caller's list changes too, and then adds its visible
     * posts to the feed.
     */
    private void sortAndAddPosts(List<Post> posts) {
        logTiming("start sort list ");
        // Date order puts the newer post first; funny order puts the higher not-funny count first
        // and uses date only on a tie. For A (count 3, time 100), B (count 3, time 200) and C
        // (count 5, time 50), funny order is C, B, A and the loop below appends A, B, C.
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post o1, Post o2) {
                return comparePosts(o1, o2);
            }

            public int comparePosts(Post post1, Post post2) {
                if (funnySort) {
                    if (post1.getNotFunnyCount() > post2.getNotFunnyCount()) {
                        return -1;
                    } else if (post1.getNotFunnyCount() < post2.getNotFunnyCount()) {
                        return 1;
                    } else {
                        if (post1.dateTime > post2.dateTime) {
                            return -1;
                        } else if (post1.dateTime < post2.dateTime) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    if (post1.dateTime > post2.dateTime) {
                        return -1;
                    } else if (post1.dateTime < post2.dateTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        logTiming("end sort list ");
        // Walks the sorted list backwards while appending, so the feed ends up in reverse of the
        // sort order. Hidden posts are dropped. In MODE_HASH_TAG the scroll target is recorded as the
        // index in the sorted batch, not in the merged list.
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (!post.hide) {
                if (mode == MODE_HASH_TAG && !TextUtils.isEmpty(scrollToPostId) && scrollToPostId.equals(post.postId)) {
                    scrollPosition = i;
                }
                this.posts.add(post);
            }
        }
    }

    private void logTiming(String msg) {
        // Writes the label followed by the milliseconds since onCreateView through
        // UnityHelper.logMessage.
        long time = System.currentTimeMillis() - loadStartTime;
        UnityHelper.logMessage(msg + time);
    }

    /**
     * Clears paging and ad state, shows the shimmer again, sets the title back to the feeds string
     * and the like button, and fetches the first page of the plain feed.
     */
    public void reload() {
        loadingMore = false;
        endReached = false;
        lastPostId = null;
        posts = new ArrayList<>();
        pendingAds = new ArrayList<>();
        loadedOffset = 0;
        feedListContainer.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        setTitle(getString(R.string.feeds));
        updateHeader();
        updateBadge();
        hideEmptyState();
        resetActiveButton();
        loadFeed();
    }

    /**
     * With simpleMode true, the current category is shown again; with false, the feed switches to
     * the single tag in hashTagFilter and hides the category strip.
     */
    public void refresh(boolean simpleMode) {
        loadingMore = false;
        endReached = false;
        lastPostId = null;
        posts = new ArrayList<>();
        pendingAds = new ArrayList<>();
        loadedOffset = 0;
        feedListContainer.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        updateBadge();
        hideEmptyState();
        // Called before the branch below, so the button and ordering match the category or tag
        // that is about to load.
        updateActiveButton();
        if (simpleMode) {
            // A null category or one of TYPE_ALL falls back to the plain feed. Any other category
            // loads its tag posts again from offset 0.
            if (hashTagCategory == null || hashTagCategory.type == HashTagCategory.TYPE_ALL) {
                mode = MODE_NORMAL;
                reload();
            } else {
                if (hashTagLoader != null) {
                    // Marks the previous category loader cancelled before a new first load starts
                    // from offset 0.
                    hashTagLoader.setCancelled(true);
                }
                hashTagPageOffset = 0;
                mode = MODE_HASH_TAG_CATEGORY;
                loadHashTagPosts(true);
            }
        } else {
            mode = MODE_HASH_TAG;
            hideHashTagList();
            loadTaggedPosts();
        }
    }

    /**
     * Preloads ads before the first display, one request at a time through the callback. With a
     * first position of 2, an interval of 5 and 10 posts, pages 1 and 2 load ads for slots 2 and
     * 7; page 3's slot, 12, is at or beyond the list size, so the chain stops, merges the ads and
     * shows the list.
     */
    private void loadPage(final int page) {
        // The chain also ends once page passes the preload amount; the remaining slots are then
        // left to loadMore.
        if (page > AppState.getPreloadAdsAmount() || pageOffset(page - 1) >= posts.size()) {
            if (!isAdded()) {
                return;
            }
            // Ads go in before finishLoading builds the adapter, so the first display already
            // includes them.
            mergePendingAds();
            finishLoading();
            nextPage = page;
            loadMore(nextPage);
            return;
        }
        adManager.loadMrec(activity, adKey, new MrecAdCallback() {
            @Override
            public void onMrecReady(Object adView) {
                if (adView != null) {
                    // A null ad view still moves the chain to the next page, so it always ends.
                    pendingAds.add(adView);
                }
                loadPage(page + 1);
            }
        });
    }

    /**
     * Keeps requesting ads for the slots that will fit once the earlier ads are counted. In the
     * example above, after the merge the list holds 12 items with 2 ads: slot 12 is less than 12 +
     * 3 - 2, so a third ad loads; slot 17 is not less than 12 + 4 - 2, so the chain stops and
     * inserts it at 12.
     */
    private void loadMore(final int startPage) {
        // Set before the isAdded check, so appendPage and onHashTagPage never start a second chain
        // at the same time.
        adChainRunning = true;
        if (!isAdded()) {
            return;
        }
        if (pageOffset(startPage - 1) < posts.size() + startPage - loadedOffset) {
            adManager.loadMrec(activity, adKey, new MrecAdCallback() {
                @Override
                public void onMrecReady(Object adView) {
                    if (adView != null) {
                        pendingAds.add(adView);
                    }
                    loadMore(startPage + 1);
                }
            });
        } else {
            // Only ads from nextPage onward are inserted here. Earlier ones were already placed by
            // mergePendingAds or a previous round.
            if (appendPendingAds(nextPage)) {
                // The adapter is handed the list again and fully redrawn, because inserted ads
                // shift every item below them.
                postAdapter.setItems(posts);
                postAdapter.notifyDataSetChanged();
            }
            logTiming("load finish: ");
            adChainRunning = false;
        }
    }

    /**
     * Inserting at or above the target moves it down by one: a target of 7 becomes 8 after an
     * insert at 2. A target of 0 never moves.
     */
    private void shiftScrollPosition(int index) {
        if (scrollPosition > 0 && index <= scrollPosition) {
            scrollPosition++;
        }
    }

    /**
     * Every insertion into posts goes through here so that the scroll target stays on the same
     * post.
     */
    private void insertItem(int index, Object item) {
        posts.add(index, item);
        shiftScrollPosition(index);
    }

    /**
     * Inserts the ads in order, so each position already counts the ads placed before it. Position
     * equal to the list size appends at the end; a position past the end or below 0 skips that ad
     * but still goes on to the next one.
     */
    private void mergePendingAds() {
        if (pendingAds.size() <= 0) {
            return;
        }
        for (int i = 0; i < pendingAds.size(); i++) {
            int index = pageOffset(i);
            if (index < 0 || index > posts.size()) {
                continue;
            }
            insertItem(index, pendingAds.get(i));
            loadedOffset++;
        }
    }

    // List position of the page-th inserted item
    private int pageOffset(int page) {
        // With a first position of 2 and an interval of 5, pages 0, 1 and 2 map to 2, 7 and 12.
        if (page == 0) {
            return AppState.getFirstAdsPosition();
        }
        return AppState.getFirstAdsPosition() + (page * AppState.getAdsInterval());
    }

    /**
     * Returns true only when at least one ad was inserted, so loadMore redraws the list only when
     * something changed; the same bounds rule as mergePendingAds applies.
     */
    private boolean appendPendingAds(int startPage) {
        if (pendingAds.size() <= 0) {
            return false;
        }
        boolean changed = false;
        for (int i = startPage - 1; i < pendingAds.size(); i++) {
            int index = pageOffset(i);
            if (index < 0 || index > posts.size()) {
                continue;
            }
            insertItem(index, pendingAds.get(i));
            loadedOffset++;
            changed = true;
        }
        return changed;
    }

    /**
     * Adds the category's tag row, builds the list with a bottom loader, tells the listener and
     * removes the shimmer. The listener is called even when loadedPosts is null.
     */
    private void finishLoading() {
        loadHashTagPostsFromCategory();
        if (loadedPosts != null) {
            setupRecycler(scrollPosition, true);
            // A first batch smaller than the page size means no more pages; category mode is
            // exempt because its batches come from tag groups and can be short while other tags
            // are still left.
            if (mode != MODE_HASH_TAG_CATEGORY && loadedPosts.size() < AppState.getPageSize()) {
                endReached = true;
                if (postAdapter != null) {
                    postAdapter.hideBottomLoader();
                }
            }
        }
        if (listener != null) {
            listener.onPostsLoaded(loadedPosts);
        }
        hideLoading();
    }

    /**
     * Shows the active shine button, plays its burst, then fades it out from full to zero opacity
     * over 500 ms after a 1000 ms delay, and hides it when the fade ends.
     */
    private void playLikeAnimation() {
        // Every fifth play allows random shine colours and resets the counter.
        if (animationCount >= 4) {
            activeShineButton.setAllowRandomColor(true);
            animationCount = 0;
        } else {
            activeShineButton.setAllowRandomColor(false);
        }
        Animation disappear = new AlphaAnimation(1f, 0f);
        disappear.setInterpolator(new AccelerateInterpolator());
        disappear.setStartOffset(1000);
        disappear.setDuration(500);
        disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activeShineButton.setVisibility(View.VISIBLE);
                activeShineButton.showAnim();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activeShineButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(disappear);
        activeShineButton.setAnimation(animationSet);
        // The increment also runs after a reset, so the counter starts again at 1: plays 5, 9, 13
        // and so on allow random colours.
        animationCount++;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer is visible only while a load is in progress, so it is restarted only in that
        // case.
        if (shimmerLayout.getVisibility() == View.VISIBLE) {
            shimmerLayout.startShimmer();
        }
    }

    @Override
    public void onPause() {
        // Stops the shimmer animation while the fragment is paused; onResume starts it again if
        // loading is still showing.
        if (shimmerLayout.getVisibility() == View.VISIBLE) {
            shimmerLayout.stopShimmer();
        }
        super.onPause();
    }

    /**
     * Builds a new adapter over the current posts list on every call and returns without doing
     * anything when the fragment is detached. addBottomLoader is false for MODE_FILTER and
     * MODE_POSTS, which never page.
     */
    private void setupRecycler(int scrollPosition, boolean addBottomLoader) {
        if (!isAdded()) {
            return;
        }
        postAdapter = new SocialFeedAdapter(posts, activity);
        postAdapter.setListener(this);
        postAdapter.setRoundedCorners(false);
        postAdapter.setCrossFade(false);
        postAdapter.setAlternatingPlaceholders(false);
        postAdapter.setPlaceholderBackground(false);
        postAdapter.setShowEditButton(refreshEnabled);
        postAdapter.setShowBottomLoader(addBottomLoader);
        postAdapter.setHahaMode(funnySort);
        feedListContainer.setVisibility(View.VISIBLE);
        postsRecycler.setVisibility(View.VISIBLE);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        postsRecycler.setAdapter(postAdapter);
        postsRecycler.setLayoutManager(layoutManager);
        // Removes the previous divider so that repeated calls do not add a second line under each
        // row.
        if (divider != null) {
            postsRecycler.removeItemDecoration(divider);
        }
        divider = new DividerDecoration(postsRecycler.getContext(), R.drawable.social_divider);
        int padding = (int) getResources().getDimension(R.dimen.item_social_divider_height);
        divider.setDividerHeight(padding);
        // The plain feed and category feeds turn overscroll off; the single post, given list and
        // tag modes keep the overscroll glow.
        if (mode == MODE_NORMAL) {
            postsRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (mode == MODE_HASH_TAG_CATEGORY) {
            divider.setInsetStart(1);
            postsRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            postsRecycler.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
        postsRecycler.addItemDecoration(divider);
        if (!scrollListenerAdded) {
            scrollListenerAdded = true;
            postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Once scrolling stops, GIF posts that are not on screen are
                    // paused.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // These return -1 when nothing is visible, which is why negative positions
                        // are skipped below.
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        List<Integer> visibleIndexes = new ArrayList<>();
                        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                            if (i >= 0) {
                                visibleIndexes.add(i);
                            }
                        }
                        // Checks every item, not only the ones near the screen;
                        // findViewHolderForAdapterPosition returns null for items that have no
                        // bound holder, and that null is passed on to pauseGif as is.
                        for (int i = 0; i < posts.size(); i++) {
                            Object obj = posts.get(i);
                            if (obj != null && obj instanceof Post) {
                                Post post = (Post) obj;
                                if (post.isIsLoadedGif() && post.imageType == Post.TYPE_GIF) {
                                    if (!CommonUtils.containsInteger(i, visibleIndexes)) {
                                        postAdapter.pauseGif(post, postsRecycler.findViewHolderForAdapterPosition(i));
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can trigger a load. With 5 children on screen, first
                    // visible position 10, a prefetch distance of 3 and 18 items in total, 5 + 10
                    // + 3 >= 18, so the next page is requested.
                    if (dy > 0 && !endReached) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (!loadingMore && visibleItemCount + firstVisibleItem + AppState.getPrefetchDistance() >= totalItemCount) {
                            loadNextPage();
                        }
                    }
                }
            });
        }
        // A position of 0 needs no scroll, since the list already starts at the top.
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Adds one next page from the plain or tag feed. The last element of the result is removed
     * before anything is added, so a result of one item or fewer means there are no new posts and
     * paging ends. A null result is a failed fetch.
     */
    private void appendPage(List<Post> newPosts) {
        if (newPosts != null) {
            if (newPosts.size() <= 1) {
                endReached = true;
                loadingMore = false;
                postAdapter.hideBottomLoader();
            } else {
                newPosts.remove(newPosts.size() - 1);
                // Taken before sortAndAddPosts reorders the batch, like the first page in
                // showPosts.
                lastPostId = newPosts.get(0).postId;
                sortAndAddPosts(newPosts);
                postAdapter.notifyDataSetChanged();
                loadingMore = false;
                // One element was removed, so the threshold is page size minus one: with a page
                // size of 10, a result of 10 leaves 9 and paging goes on, while a result of 8
                // leaves 7 and ends it.
                if (newPosts.size() < AppState.getPageSize() - 1) {
                    endReached = true;
                    postAdapter.hideBottomLoader();
                }
                // Resumes the ad chain right after the ads already loaded. If a chain is already
                // running it reads posts.size() on each step, so it sees the new rows anyway.
                nextPage = pendingAds.size() + 1;
                if (!adChainRunning) {
                    loadMore(nextPage);
                }
            }
        } else {
            // A failed fetch lets the next scroll ask for the page again.
            loadingMore = false;
        }
    }

    /**
     * Handles a category page: an empty result moves on to the next tag batch right away, and
     * loadingMore stays true meanwhile; otherwise posts whose id is already in the feed are
     * dropped before sorting.
     */
    private void onHashTagPage(Map<String, String> filterTagMap, List<Post> newPosts) {
        hashTagFilterMap = filterTagMap;
        if (newPosts == null || newPosts.size() <= 0) {
            loadNextPage();
        } else {
            removeDuplicates(newPosts);
            sortAndAddPosts(newPosts);
            postAdapter.notifyDataSetChanged();
            loadingMore = false;
            nextPage = pendingAds.size() + 1;
            if (!adChainRunning) {
                loadMore(nextPage);
            }
        }
    }

    private void removeDuplicates(List<Post> newPosts) {
        // Goes backwards so that removing an element does not skip the one after it. Every check
        // scans the whole feed, so the cost grows with feed size times batch size.
        for (int i = newPosts.size() - 1; i >= 0; i--) {
            Post post = newPosts.get(i);
            if (isDuplicate(post)) {
                newPosts.remove(i);
            }
        }
    }

    private boolean isDuplicate(Post newPost) {
        if (posts != null) {
            for (Object item : posts) {
                if (item != null && item instanceof Post) {
                    Post post = (Post) item;
                    if (post.postId.equals(newPost.postId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void loadNextPage() {
        // Set before the request goes out, so onScrolled does not fire a second request while this
        // one is pending.
        loadingMore = true;
        if (mode == MODE_HASH_TAG && !TextUtils.isEmpty(hashTagFilter)) {
            HashTagFeed loader = new HashTagFeed();
            loader.queryHashTagPosts(lastPostId, hashTagFilter, AppState.getPageSize(), true, new HashTagFeed.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    appendPage(posts);
                }
            });
        } else if (mode == MODE_HASH_TAG_CATEGORY) {
            // Category paging goes on from the map of the previous page; before any map has
            // arrived, no request is made.
            if (hashTagFilterMap != null) {
                int maxHashTagCount = AppState.getPageSize();
                hashTagPageOffset = CommonUtils.fillTagMap(false, hashTagCategory, hashTagFilterMap, maxHashTagCount, hashTagPageOffset);
                if (hashTagFilterMap.size() > 0) {
                    HashTagFeed loader = new HashTagFeed();
                    loader.loadPostsByHashTags(hashTagFilterMap, maxHashTagCount, new HashTagFeed.FeedCallback() {
                        @Override
                        public void onLoaded(Map<String, String> filterMap, List<Post> posts) {
                            hashTagFilterMap = filterMap;
                            onHashTagPage(filterMap, posts);
                        }
                    });
                } else {
                    // Once fillTagMap leaves the map empty, no tags are left, so the category feed
                    // ends here.
                    endReached = true;
                    loadingMore = false;
                    postAdapter.hideBottomLoader();
                }
            }
        } else {
            getPostRepository().fetchPagedPosts(lastPostId, AppState.getPageSize(), new PostManager.PostListListener() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    appendPage(posts);
                }
            });
        }
    }

    /**
     * Passes the back press to the first visible screen in a fixed order: detail, profile, likers,
     * full screen, register, notifications, child tag feed. When none is visible it reports that
     * the feed is finished. It always returns true, so the press counts as handled either way.
     */
    public boolean onBackPressed() {
        FullScreenSocialFragment fullScreenSocialFragment = FragmentNavigator.getFullScreenSocialFragment(activity);
        SocialRegisterFragment registerFragment = FragmentNavigator.getRegisterFragment(activity);
        if (commentFragment != null && commentFragment.isVisible()) {
            commentFragment.handleBack();
            // The detail screen may have changed the post's comments, so only that row is redrawn.
            if (commentFragment.isChanged()) {
                refreshItem(commentPosition);
            }
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else if (likeFragment != null && likeFragment.isVisible()) {
            likeFragment.handleBack();
        } else if (fullScreenSocialFragment != null && fullScreenSocialFragment.isVisible()) {
            fullScreenSocialFragment.handleBack();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.onBackPressed();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.closeCurrent();
            // Closing the notification list may have marked notifications as seen, so the count is
            // worked out again.
            updateBadge();
        } else if (hashTagFragment != null && hashTagFragment.isVisible()) {
            hashTagFragment.onBackPressed();
        } else if (listener != null) {
            listener.onFinished(postsChanged);
        }
        return true;
    }

    public void goBack() {
        if (listener != null) {
            listener.onFinished(postsChanged);
        }
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    /**
     * Updates every post by that author, since the same author can appear more than once in the
     * feed.
     */
    private void setFollowState(String authorId, boolean active) {
        for (Object item : posts) {
            if (item != null && item instanceof Post) {
                Post feedPost = (Post) item;
                if (feedPost.authorId.equals(authorId) && feedPost.author != null) {
                    feedPost.author.followByCurrentUser(active);
                }
            }
        }
    }

    /**
     * Keeps follower lists on this author's posts in step with a follow change made elsewhere: a
     * follow adds the id only when it is not already present, and an unfollow removes every copy
     * of it, going backwards. The follow flag is always set, but the list is redrawn only when a
     * follower list changed.
     */
    public void updateFollow(String authorId, String followerId, boolean follow) {
        boolean found = false;
        for (Object item : posts) {
            if (item != null && item instanceof Post) {
                Post feedPost = (Post) item;
                if (feedPost.authorId.equals(authorId) && feedPost.author != null) {
                    if (follow) {
                        if (!CommonUtils.containsExact(followerId, feedPost.author.followerList)) {
                            feedPost.author.followerList.add(followerId);
                            found = true;
                        }
                    } else {
                        for (int i = feedPost.author.followerList.size() - 1; i >= 0; i--) {
                            String follower = feedPost.author.followerList.get(i);
                            if (follower.equals(followerId)) {
                                feedPost.author.followerList.remove(i);
                                found = true;
                            }
                        }
                    }
                    feedPost.author.followByCurrentUser(follow);
                }
            }
        }
        if (found) {
            notifyAdapter();
        }
    }

    @Override
    public void onLikeClick(Post post, final int position) {
        if (AppState.currentUser != null) {
            if (canLike) {
                canLike = false;
            } else {
                return;
            }
            if (post.isLiked()) {
                getPostRepository().unlikePost(post, AppState.currentUser, new NotificationHelper.ResultCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        canLike = true;
                    }
                });
                Analytics.logEvent(activity, "FeedTag", "Unlike");
            } else {
                getPostRepository().likePost(post, AppState.currentUser, new NotificationHelper.ResultCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        canLike = true;
                    }
                });
                playLikeAnimation();
                Analytics.logEvent(activity, "FeedTag", "Like");
            }
            refreshItem(position);
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), registerCallback, registerId);
        }
    }

    @Override
    public void onCommentClick(Post post, int position) {
        if (AppState.currentUser != null) {
            commentFragment = FragmentNavigator.showPostDetailFragment(activity, layoutId, registerId, post, position, highlightCommentIds, removePadding);
            commentPosition = position;
            Analytics.logEvent(activity, "FeedTag", "ShowComment");
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), registerCallback, registerId);
        }
    }

    @Override
    public void onFollowClick(Post post, final int position) {
        if (AppState.currentUser != null) {
            if (post.author != null) {
                if (canFollow) {
                    canFollow = false;
                } else {
                    return;
                }
                if (post.author.isFollowedByUser(AppState.currentUser.userId)) {
                    UserService.unfollowAndSave(post.author, AppState.currentUser, new NotificationHelper.ResultCallback() {
                        @Override
                        public void onComplete(boolean result) {
                            canFollow = true;
                        }
                    });
                    setFollowState(post.authorId, false);
                    Analytics.logEvent(activity, "FeedTag", "UnFollow");
                } else {
                    UserService.followAndSave(post.author, AppState.currentUser, new NotificationHelper.ResultCallback() {
                        @Override
                        public void onComplete(boolean result) {
                            canFollow = true;
                        }
                    });
                    setFollowState(post.authorId, true);
                    Analytics.logEvent(activity, "FeedTag", "Follow");
                }
                notifyAdapter();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).setLeaderBoardPending();
                }
                postsChanged = true;
            } else {
                Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            }
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), registerCallback, registerId);
        }
    }

    @Override
    public void onImageClick(Post post, int position) {
        FragmentNavigator.showFullScreenSocialFragment(activity, layoutId, post.imagePath);
        Analytics.logEvent(activity, "FeedTag", "Fullscreen");
    }

    @Override
    public void onAuthorClick(Post post, int position) {
        if (AppState.currentUser == null || !AppState.currentUser.userId.equals(post.authorId)) {
            profileFragment = FragmentNavigator.showProfileFragmentWithListener(activity, post.author, post.authorId, layoutId, registerId, null, false, removePadding, new ProfileFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                }
            });
            Analytics.logEvent(activity, "FeedTag", "ClickProfile");
        }
    }

    @Override
    public void onLikeCountClick(Post post, int position) {
        likeFragment = FragmentNavigator.showUserListFragment(activity, layoutId, registerId, post.likedList, highlightLikerIds, removePadding);
        Analytics.logEvent(activity, "FeedTag", "ShowLike");
    }

    @Override
    public void onEditPost(View anchor, final Post post, final int position, final List<String> tags) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_edit_post_delete:
                        DialogHelper.showDialog(
                                activity,
                                getString(R.string.confirm_dialog_button),
                                getString(R.string.delete_message_dialog_button),
                                getString(R.string.delete_dialog_button),
                                true,
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        List<String> normalized = CommonUtils.normalizeTags(tags);
                                        getPostRepository().deletePost(activity, post, AppState.currentUser, normalized);
                                        if (postAdapter != null) {
                                            postAdapter.removeItem(position);
                                        }
                                        postsChanged = true;
                                        Analytics.logEvent(activity, "FeedTag", "DeletePost");
                                    }
                                }
                        );
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onAuthorUnavailable(final Post post, final int position) {
        UserService.listen(post.authorId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    User user = snapshot.getValue(User.class);
                    if (user != null) {
                        post.author = user;
                        if (AppState.currentUser != null) {
                            for (String followerId : user.followerList) {
                                if (followerId.equals(AppState.currentUser.userId)) {
                                    post.author.followByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        refreshItem(position);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onHashTagClick(String hashTag) {
        openHashTagFragment(hashTag);
    }

    @Override
    public void onHashTagCategoryClick(String hashTag) {
        openHashTagFragment(hashTag);
    }

    @Override
    public void onNotFunnyClick(List<String> tags, Post post, final int position) {
        if (AppState.currentUser != null) {
            if (post.isNotFunnyByCurrentUser(AppState.currentUser.userId)) {
                getPostRepository().unmarkNotFunny(post, AppState.currentUser);
            } else {
                getPostRepository().markNotFunny(post, AppState.currentUser, tags);
            }
            refreshItem(position);
        } else {
            FragmentNavigator.showRegisterFragment(getActivity(), registerCallback, registerId);
        }
    }

    @Override
    public void onCategorySelected(HashTagCategory category, int index) {
        hashTagCategory = category;
        hashTagCategoryIndex = index;
        refresh(true);
    }

    private void openHashTagFragment(String hashTag) {
        if (TextUtils.isEmpty(hashTag)) {
            return;
        }
        // The child only uses this listener to remove itself when it finishes; its loaded posts
        // are ignored.
        FeedListener listener = new FeedListener() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
            }

            @Override
            public void onFinished(boolean postsChanged) {
                if (hashTagFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(hashTagFragment).commitAllowingStateLoss();
                }
            }
        };
        // Opens a child feed filtered by the tag, in MODE_HASH_TAG. When it finishes, the listener
        // removes it.
        hashTagFragment = FeedFragment.newInstance(null, true, 0);
        hashTagFragment.setPosts(null);
        hashTagFragment.setLayoutId(layoutId);
        hashTagFragment.setRegisterId(registerId);
        hashTagFragment.setBadgeEnabled(false);
        hashTagFragment.setRefreshEnabled(false);
        hashTagFragment.setHashTagFilter(hashTag);
        hashTagFragment.setListener(listener);
        hashTagFragment.setMode(MODE_HASH_TAG);
        hashTagFragment.setShowBackButton(true);
        hashTagFragment.setRemovePadding(removePadding);
        // The child shows the tag with a leading "#" as its title, has no badge, and uses the same
        // containers and padding as this feed.
        hashTagFragment.setTitle("#" + hashTag);
        FragmentNavigator.attachFeedFragment(activity, layoutId, hashTagFragment);
    }

    /**
     * position is an adapter position, which counts ads and the tag row as well as posts.
     */
    public void refreshItem(int position) {
        if (postAdapter != null) {
            postAdapter.notifyItemChanged(position);
        }
    }

    public void notifyAdapter() {
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After a successful registration the feed reloads as the new user, and on MainActivity the
     * leaderboard is refreshed too; a failed registration changes nothing.
     */
    private SocialRegisterFragment.RegisterCallback registerCallback = new SocialRegisterFragment.RegisterCallback() {
        @Override
        public void onSuccess() {
            reload();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshLeaderBoard();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * The host's hooks: onPostsLoaded receives the first batch from finishLoading, possibly null,
     * and onFinished is called on leaving with the postsChanged flag.
     */
    public interface FeedListener {
        void onPostsLoaded(List<Post> posts);

        void onFinished(boolean postsChanged);
    }
}
