/*
 * Shows a user's profile screen: a header with name and avatar, follower, following and post
 * counts, a three-column grid of the user's posts, and either follow or settings controls
 * depending on whether the profile belongs to the signed-in user. onCreateView finds the views and
 * builds the grid, then calls bindListeners, either at once when a User was supplied or after the
 * user is loaded by id. bindListeners fills the header, starts the post load and wires the taps.
 * profileUser is the shared state: counts, buttons and the grid all read it, and the post-creation
 * and post-viewer callbacks may replace it before refreshCounts redraws. Child screens open in the
 * container given by layoutId, and onBackPressed closes whichever of them is visible first.
 */
package com.fennolor.art.studio.social.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.adapter.PostAdapter;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.data.LoadingView;
import com.fennolor.art.studio.social.data.NotificationHelper;
import com.fennolor.art.studio.social.data.PostManager;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.widget.WrapContentGridLayoutManager;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.share.picker.ImageChooser;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

/**
 * Implements the adapter's click callback so that a tapped grid cell opens the post viewer at that
 * position.
 */
public class ProfileFragment extends Fragment implements PostAdapter.OnPostClickListener {

    /**
     * Called by the back button, by a back press with no child screen visible and by logout; when
     * it is null, the back button removes this fragment itself.
     */
    private OnCloseListener listener;
    private Button followButton;
    private ImageView settingButton;
    private PostAdapter postAdapter;
    private RecyclerView postRecyclerView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView postedCountView;
    private TextView followerCount, followingCount;
    private TextView followerNameView, followingNameView, postedNameView;
    private TextView noPostText;
    private TextView navigationText;
    private boolean hideBackButton;
    /**
     * Set when the post viewer reports a change, and returned by onBackPressed so the host can
     * refresh.
     */
    private boolean needRefresh;
    private View followerLayout, followingLayout;
    private View navigationLayout;
    private List<Post> posts;
    private LoadingView loadingView;
    private PostManager postLoader;
    private boolean noPadding;
    private ImageChooser postCreator;
    /**
     * The last follower or following list opened, kept so onBackPressed can route back presses to
     * it.
     */
    private UserListFragment followListFragment;
    /**
     * Used only when profileUser is null, to load the user in onCreateView.
     */
    private String profileUserId;
    private User profileUser;
    private FeedFragment postFeedFragment;
    /**
     * Container id that FragmentNavigator uses for the child screens this profile opens.
     */
    private int layoutId;
    private int registerId;
    private FragmentActivity activity;
    /**
     * Cleared while a follow or unfollow request is in flight so repeated taps are ignored; the
     * request's completion callback sets it back.
     */
    private boolean followEnabled = true;

    /**
     * Used when a signed-out viewer taps follow and is sent to registration; on success the
     * buttons are redrawn for the newly signed-in user.
     */
    private SocialRegisterFragment.RegisterCallback registerCallback = new SocialRegisterFragment.RegisterCallback() {

        @Override
        public void onSuccess() {
            updateButtons();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshLeaderBoard();
                ((MainActivity) activity).reloadFeedAfterLogin();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * Pass either a loaded User, or null together with an id so that onCreateView loads the user;
     * call this before the view is created, since onCreateView reads both.
     */
    public void setUserInfo(User user, String userId) {
        this.profileUser = user;
        this.profileUserId = userId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    /**
     * Read in onCreateView and handed on to the child screens, so it has to be set before the view
     * is created.
     */
    public void setNoPadding(boolean noPadding) {
        this.noPadding = noPadding;
    }

    /**
     * Read by setupBackButton during onCreateView; changing it afterwards does not affect the
     * shown button.
     */
    public void setHideBackButton(boolean hideBackButton) {
        this.hideBackButton = hideBackButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = getActivity();
        userNameView = rootView.findViewById(R.id.txt_profile_user_name);
        avatarView = rootView.findViewById(R.id.imv_profile_avatar);
        postedCountView = rootView.findViewById(R.id.txt_profile_posted);
        postRecyclerView = rootView.findViewById(R.id.rcv_profile_list_post);
        followerCount = rootView.findViewById(R.id.txt_profile_follower);
        followingCount = rootView.findViewById(R.id.txt_profile_following);
        settingButton = rootView.findViewById(R.id.imb_profile_setting);
        followButton = rootView.findViewById(R.id.btn_profile_follow);
        followerLayout = rootView.findViewById(R.id.ll_profile_follower);
        followingLayout = rootView.findViewById(R.id.ll_profile_following);
        navigationLayout = rootView.findViewById(R.id.rlt_profile_btn_navigation);
        navigationText = rootView.findViewById(R.id.txt_profile_btn_navigation);
        followerNameView = rootView.findViewById(R.id.txt_profile_follower_name);
        followingNameView = rootView.findViewById(R.id.txt_profile_following_name);
        postedNameView = rootView.findViewById(R.id.txt_profile_posted_name);
        noPostText = rootView.findViewById(R.id.txt_profile_no_post);
        RelativeLayout progressLayout = rootView.findViewById(R.id.rlt_profile_loading);
        loadingView = new LoadingView();
        // The indicator is shown before any data exists; loadPosts later starts and stops its
        // animation.
        loadingView.showLoading(activity, progressLayout,-1);
        if (noPadding) {
            rootView.setPadding(0, 0, 0, 0);
        }
        // setupGrid must run before bindListeners, because bindListeners can run right away and
        // loadPosts hands its results to the adapter that setupGrid creates.
        setupBackButton(rootView);
        setupPostCreator();
        setupGrid();
        // When the id is also empty, nothing loads, no listeners are bound and the header stays
        // unfilled.
        if (profileUser == null) {//only the user id is known, load the user first
            if (!TextUtils.isEmpty(profileUserId)) {
                UserService.listen(profileUserId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot == null) {
                            return;
                        }
                        User loadedUser = dataSnapshot.getValue(User.class);
                        // The callback can arrive after the fragment was detached, and isAdded
                        // stops it from touching views then; a snapshot that yields no User is
                        // ignored.
                        if (loadedUser == null || !isAdded()) {
                            return;
                        }
                        profileUser = loadedUser;
                        // Each call here binds all listeners again and reloads the posts.
                        bindListeners();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } else {
            bindListeners();
        }
        return rootView;
    }

    private void setupBackButton(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.menu_back);
        if (hideBackButton) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClose();
                    } else {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state.
                        activity.getSupportFragmentManager().beginTransaction().remove(ProfileFragment.this).commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    /**
     * The chosen image is posted with the tag PostInProfile; afterwards the returned user, when
     * non-null, replaces profileUser so that the posted count can update.
     */
    private void setupPostCreator() {
        postCreator = new ImageChooser(activity);
        postCreator.setListener(new ImageChooser.ImageChooserListener() {
            @Override
            public void onImageSelected() {
                // registerId is passed in two argument positions.
                MediaUtils.postPhotoToSocial(activity, postCreator.imagePath, registerId, registerId, null, "PostInProfile", new PostCreateFragment.OnUserSelectListener() {
                    @Override
                    public void onUserSelected(User user) {
                        if (user != null) {
                            profileUser = user;
                        }
                        if (activity != null && activity instanceof MainActivity) {
                            ((MainActivity) activity).consumePendingMessage();
                        }
                        refreshCounts();
                    }
                });
                Analytics.logEvent(activity, "Profile-CreatePost");
            }
        });
    }

    /**
     * profileUser must be non-null here, because the header, the counts, the post load and the
     * follower and following taps all dereference it.
     */
    private void bindListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileUser != null && !TextUtils.isEmpty(profileUser.avatarUrl)) {
                    FragmentNavigator.showFullScreenSocialFragment(activity, layoutId, profileUser.avatarUrl);
                    Analytics.logEvent(activity, "Profile-Avatar");
                }
            }
        });
        bindHeader();
        loadPosts();
        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list opens nothing.
                if (profileUser.followerList.size() > 0) {
                    followListFragment = FragmentNavigator.showUserListFragment(activity, layoutId, registerId, profileUser.followerList, null, noPadding);
                    Analytics.logEvent(activity, "Profile-Follower");
                }
            }
        });
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileUser.followingList.size() > 0) {
                    followListFragment = FragmentNavigator.showUserListFragment(activity, layoutId, registerId, profileUser.followingList, null, noPadding);
                    Analytics.logEvent(activity, "Profile-Following");
                }
            }
        });
        refreshCounts();
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, settingButton);
                popup.getMenuInflater().inflate(R.menu.profile_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Logout signs out of Firebase first. In the main activity, saveUserData
                        // runs while AppState.currentUser is still set; then the user is cleared
                        // and the home tab, feeds, badge and leaderboard are refreshed before the
                        // close listener runs. Outside the main activity, only the user is
                        // cleared.
                        if (item.getItemId() == R.id.menu_profile_logout) {//logout
                            FirebaseAuth.getInstance().signOut();
                            if (activity instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.saveUserData();
                                AppState.currentUser = null;
                                mainActivity.showHomeTab();
                                mainActivity.refreshFeeds();
                                mainActivity.hideFeedBadge();
                                mainActivity.refreshLeaderBoard();
                                if (listener != null) {
                                    listener.onClose();
                                }
                            } else {
                                AppState.currentUser = null;
                            }
                            Analytics.logEvent(activity, "Profile-Logout");
                        } else if (item.getItemId() == R.id.menu_profile_edit) {//edit
                            // The header is bound again only when the editor reports a change.
                            FragmentNavigator.showProfileEditingFragment(activity, layoutId, new EditProfileFragment.OnEditFinishedListener() {
                                @Override
                                public void onEditFinished(boolean editChange) {
                                    if (editChange) {
                                        bindHeader();
                                        Analytics.logEvent(activity, "Profile-DoneEdit");
                                    }
                                }
                            });
                            Analytics.logEvent(activity, "Profile-Edit");
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out viewers go to registration; signed-in viewers toggle follow, or get a
                // toast when the profile user is not known.
                if (AppState.currentUser != null) {//following
                    if (profileUser != null) {
                        if (!followEnabled) {//ignore taps while a request is pending
                            return;
                        }
                        // The button text and counts below update without waiting for the server.
                        // onComplete sets followEnabled back to true whether or not isSuccess is
                        // true, then has the main activity update the feed and leaderboard.
                        followEnabled = false;
                        boolean isFollow;
                        // If the current user already follows this profile the tap unfollows,
                        // otherwise it follows.
                        if (profileUser.isFollowedByUser(AppState.currentUser.userId)) {
                            UserService.unfollowAndSave(profileUser, AppState.currentUser, new NotificationHelper.ResultCallback() {
                                @Override
                                public void onComplete(boolean isSuccess) {
                                    followEnabled = true;
                                    if (activity != null && activity instanceof MainActivity) {
                                        ((MainActivity) activity).updateFeed(profileUser.userId, AppState.currentUser.userId, false);
                                        ((MainActivity) activity).refreshLeaderBoard();
                                    }
                                }
                            });
                            isFollow = false;
                            Analytics.logEvent(activity, "Profile-UnFollowOther");
                        } else {
                            UserService.followAndSave(profileUser, AppState.currentUser, new NotificationHelper.ResultCallback() {
                                @Override
                                public void onComplete(boolean isSuccess) {
                                    followEnabled = true;
                                    if (activity != null && activity instanceof MainActivity) {
                                        ((MainActivity) activity).updateFeed(profileUser.userId, AppState.currentUser.userId, true);
                                        ((MainActivity) activity).refreshLeaderBoard();
                                    }
                                }
                            });
                            isFollow = true;
                            Analytics.logEvent(activity, "Profile-FollowOther");
                        }
                        setFollowingText(isFollow);
                        refreshCounts();
                    } else {//cannot apply follow cuz user null
                        Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
                    }
                } else { //navigation
                    FragmentNavigator.showRegisterFragment(getActivity(), registerCallback, registerId);
                }
            }
        });
        navigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2608 is the code that pickImageFromGallery passes to the picker and that
                // onActivityResult checks; the permission request uses its own code inside
                // StoragePermissions.
                StoragePermissions.requestStorage(ProfileFragment.this, 2608);
            }
        });
    }

    /**
     * requestCode comes back with the result; without a gallery app the chooser throws and a
     * toast is shown.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    public void requestPermission(final PermissionRequest callback) {
        showPermissionEducation(callback);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose and callback always gets proceed() or cancel().
     */
    private void showPermissionEducation(final PermissionRequest callback) {
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.proceed();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery pick started from the navigation layout is handled, and any result
        // other than RESULT_OK is ignored.
        if (requestCode == 2608) {
            if (resultCode == Activity.RESULT_OK) {
                // Hands the picked content to the chooser built in setupPostCreator.
                postCreator.handleResult(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that a granted storage permission can continue the pending gallery pick.
        StoragePermissions.onStorageResult(this, requestCode, grantResults);
    }

    private void setupGrid() {
        float margin = getResources().getDimension(R.dimen.profile_adapter_item);
        // Three square cells and four margins fill the screen width: a 1080 px wide display with a
        // 12 px margin gives (1080 - 48) / 3 = 344 px per side.
        float imageSize = (getResources().getDisplayMetrics().widthPixels - 4*margin) / 3;
        postAdapter = new PostAdapter(new ArrayList<Post>(), activity, R.layout.item_profile_social);
        postAdapter.setImageWidth(imageSize);
        postAdapter.setImageHeight(imageSize);
        postAdapter.setListener(this);
        postAdapter.setHasStableIds(true);
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size.
        postRecyclerView.setHasFixedSize(true);
        // Three columns with 2 dp spacing, matching the three-column layout manager below.
        postRecyclerView.addItemDecoration(new SpacingItemDecoration(3, MediaUtils.dpToPx(activity, 2), true));
        postRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(activity, 3));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);//disable change animations
        postRecyclerView.setItemAnimator(itemAnimator);
        postRecyclerView.setAdapter(postAdapter);
    }

    /**
     * On the viewer's own profile, follow is hidden and settings and the gallery entry are shown.
     * On anyone else's profile, follow is shown, the count labels are padded, and the follow label
     * is set only when someone is signed in.
     */
    private void updateButtons() {
        // Needs profileUser to be non-null; ownership is decided by comparing userId values.
        if (AppState.currentUser != null && AppState.currentUser.userId.equals(profileUser.userId)) {//setting
            followButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
        } else {//following
            settingButton.setVisibility(View.GONE);
            int padding = (int) getResources().getDimension(R.dimen.padding_profile_navigation_text);
            followerNameView.setPadding(0, padding, 0, 0);
            followingNameView.setPadding(0, padding, 0, 0);
            postedNameView.setPadding(0, padding, 0, 0);
            if (AppState.currentUser != null) {
                if (profileUser.isFollowedByUser(AppState.currentUser.userId)) {
                    setFollowingText(true);
                } else {
                    setFollowingText(false);
                }
            }
            navigationLayout.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    private void setFollowingText(boolean isFollowing) {
        if (isFollowing) {
            followButton.setText(getResources().getString(R.string.following));
        } else {
            followButton.setText(getResources().getString(R.string.follow));
        }
    }

    /**
     * Created on first use and reused by later loads on the count-mismatch path.
     */
    public PostManager getPostLoader() {
        if (postLoader == null) {
            postLoader = new PostManager();
        }
        return postLoader;
    }

    /**
     * Resets posts to a new list, so a reload after the post viewer starts from empty instead of
     * appending to the old items; the grid stays invisible until refreshPostList runs in the
     * callback.
     */
    private void loadPosts() {
        posts = new ArrayList<>();
        loadingView.startAnimation();
        postRecyclerView.setVisibility(View.INVISIBLE);
        // A mismatch between the stored post ids and postCount selects the full fetch, which
        // afterwards rewrites both. For example, 3 ids with postCount 5 take this path; if 4 posts
        // come back, postCount becomes 4 and is saved, and the ids of those 4 posts are written.
        if (profileUser.postIdList.size() != profileUser.postCount) {
            getPostLoader().fetchUserPosts(profileUser, new PostManager.PostListListener() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    // Results that arrive after the fragment has left its activity are dropped,
                    // because the views may no longer exist.
                    if (!isAdded()) {
                        return;
                    }
                    loadingView.stopLoading();
                    if (posts != null) {
                        Collections.sort(posts, new Comparator<Post>() {
                            @Override
                            public int compare(Post lhs, Post rhs) {
                                // compareByDate gives -1 when the first post has the larger
                                // dateTime, and negating it places larger values later: dateTimes
                                // 9, 5, 7 end up in the order 5, 7, 9.
                                return (compareByDate(lhs, rhs)) * -1;
                            }

                            public int compareByDate(Post post1, Post post2) {
                                return (post1.dateTime > post2.dateTime ? -1 : (post1.dateTime < post2.dateTime ? 1 : 0));
                            }
                        });
                        // Added into this fragment's list, which the adapter then receives through
                        // setPosts.
                        ProfileFragment.this.posts.addAll(posts);
                        postAdapter.setPosts(ProfileFragment.this.posts);
                        if (profileUser.postCount != ProfileFragment.this.posts.size()) {//update postCount
                            profileUser.postCount = ProfileFragment.this.posts.size();
                            UserService.updatePostCount(profileUser.userId, profileUser.postCount);
                            refreshCounts();
                        }
                        // Each post id maps to true, and the map is sent to UserService together
                        // with the user id.
                        if (ProfileFragment.this.posts.size() > 0) {//refresh userPostList
                            Map<String, Object> updateList = new HashMap<>();
                            for (Iterator<Post> iterator = ProfileFragment.this.posts.iterator(); iterator.hasNext();) {
                                Post post = iterator.next();
                                updateList.put(post.postId, true);
                            }
                            UserService.updatePostIdList(profileUser.userId, updateList);
                        }
                    }
                    // Runs even when posts is null, so the empty-text check and the adapter
                    // refresh still happen.
                    refreshPostList();
                }
            });
            Analytics.logEvent(activity, "Profile-OldLoadList");
        } else {
            // This path creates a fresh PostManager instead of using getPostLoader.
            PostManager loader = new PostManager();
            loader.fetchUserPostList(profileUser, new PostManager.PostListListener() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    if (!isAdded()) {
                        return;
                    }
                    loadingView.stopLoading();
                    if (posts != null) {
                        Collections.sort(posts, new Comparator<Post>() {
                            @Override
                            public int compare(Post lhs, Post rhs) {
                                return (compareByDate(lhs, rhs)) * -1;
                            }

                            public int compareByDate(Post post1, Post post2) {
                                return (post1.dateTime > post2.dateTime ? -1 : (post1.dateTime < post2.dateTime ? 1 : 0));
                            }
                        });
                        ProfileFragment.this.posts.addAll(posts);
                        postAdapter.setPosts(ProfileFragment.this.posts);
                    } else {
                        // A null result becomes an empty list, so the grid shows the no-post text.
                        ProfileFragment.this.posts = new ArrayList<>();
                        postAdapter.setPosts(ProfileFragment.this.posts);
                    }
                    refreshPostList();
                }
            });
        }
    }

    /**
     * indexToAdd must lie between 0 and the list size, or List.add throws; before the first
     * loadPosts the list is null and only the counts refresh.
     */
    public void addPost(Post post, int indexToAdd) {
        refreshCounts();//new post
        if (posts != null) {
            posts.add(indexToAdd, post);
            refreshPostList();
        }
    }

    /**
     * The adapter's item count, not posts, decides between the grid and the no-post text;
     * notifyDataSetChanged then redraws every cell.
     */
    private void refreshPostList() {
        if (postAdapter != null) {
            if (postAdapter.getItemCount() <= 0) {
                noPostText.setVisibility(View.VISIBLE);
                postRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                postRecyclerView.setVisibility(View.VISIBLE);
                noPostText.setVisibility(View.GONE);
            }
            postAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(Post post, int position) {
        // When the viewer finishes, it is removed. If it reports a change, counts and posts
        // reload, needRefresh is set for onBackPressed and the main feed reloads.
        FeedFragment.FeedListener listener = new FeedFragment.FeedListener() {
            @Override
            public void onPostsLoaded(List<Post> posts) {

            }

            @Override
            public void onFinished(boolean needRefresh) {
                if (postFeedFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(postFeedFragment).commitAllowingStateLoss();
                }
                if (needRefresh) {
                    if (profileUser != null && AppState.currentUser != null && profileUser.userId.equals(AppState.currentUser.userId)) {
                        // On the signed-in user's own profile, the shared current-user object
                        // replaces the local one, so the counts read its lists.
                        profileUser = AppState.currentUser;//update to current opened user
                    }
                    refreshCounts();
                    loadPosts();
                    ProfileFragment.this.needRefresh = true;
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).reloadFeedAfterLogin();
                    }
                }
            }
        };
        // The viewer opens at the tapped position and is given the same posts list that the grid
        // shows.
        postFeedFragment = FeedFragment.newInstance(profileUser.userId, true, position);
        postFeedFragment.setPosts(posts);
        postFeedFragment.setLayoutId(layoutId);
        postFeedFragment.setBadgeEnabled(false);
        postFeedFragment.setMode(FeedFragment.MODE_POSTS);
        postFeedFragment.setRegisterId(registerId);
        postFeedFragment.setRefreshEnabled(true);
        postFeedFragment.setListener(listener);
        postFeedFragment.setRemovePadding(noPadding);
        postFeedFragment.setShowBackButton(true);
        postFeedFragment.setTitle(profileUser.getDisplayName());
        FragmentNavigator.attachFeedFragment(activity, layoutId, postFeedFragment);
        Analytics.logEvent(activity, "Profile-SeePost");
    }

    /**
     * Counts come straight from profileUser: the following and follower list sizes and postCount,
     * turned into text by concatenation. updateButtons then redraws the buttons, so profileUser
     * must be set.
     */
    public void refreshCounts() {
        followingCount.setText("" + profileUser.followingList.size());
        followerCount.setText("" + profileUser.followerList.size());
        postedCountView.setText("" + profileUser.postCount);
        updateButtons();
    }

    private void bindHeader() {
        userNameView.setText(profileUser.getDisplayName());
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // With no avatar URL nothing is loaded and the view keeps its current image; otherwise
        // Picasso fits the image to the view and shows the default avatar while loading and on
        // error.
        if (profileUser.avatarUrl != null && !profileUser.avatarUrl.equals("")) {
            RequestCreator requestCreator = Picasso.with(getActivity()).load(profileUser.avatarUrl);
            requestCreator.placeholder(R.drawable.ic_avatar_user_2)
                    .error(R.drawable.ic_avatar_user_2);
            requestCreator.fit();
            requestCreator.into(avatarView);
        }
    }


    /**
     * Child screens are checked in a fixed order and only the first visible one gets the back
     * press; when none is visible, the close listener runs. When a follower or following list
     * reports that it handled the back press, the counts are refreshed.
     */
    public boolean onBackPressed() {
        FullScreenSocialFragment fullScreenFragment = FragmentNavigator.getFullScreenSocialFragment(activity);
        EditProfileFragment profileEditingFragment = FragmentNavigator.getProfileEditingFragment(activity);
        SocialRegisterFragment registerFragment = FragmentNavigator.getRegisterFragment(activity);
        PostCreateFragment createPostFragment = FragmentNavigator.getPostFragment(activity);
        if (profileEditingFragment != null && profileEditingFragment.isVisible()) {
            profileEditingFragment.closeFragment();
        } else if (followListFragment != null && followListFragment.isVisible()) {
            if (followListFragment.handleBack()) {
                refreshCounts();
            }
        } else if (postFeedFragment != null && postFeedFragment.isVisible()) {
            postFeedFragment.onBackPressed();
        } else if (fullScreenFragment != null && fullScreenFragment.isVisible()) {
            fullScreenFragment.handleBack();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.onBackPressed();
        } else if (createPostFragment != null  && createPostFragment.isVisible()) {
            createPostFragment.requestClose();
        } else if (listener != null) {
            listener.onClose();
        }
        // The return value is needRefresh, not whether the back press was consumed.
        return needRefresh;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }

}
