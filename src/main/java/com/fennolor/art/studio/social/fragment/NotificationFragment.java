/*
 * Lists the current user's notifications with the actors of each one grouped and de-duplicated,
 * newest first, and opens the related profile, user list or post when a row is tapped.
 * onCreateView copies AppState.currentUser's stored notifications into display copies. markSeen
 * and markAllSeen then write seen flags back to the stored objects and save the user. The child
 * fragments opened from here are kept in fields so that closeCurrent can send a back press to
 * whichever one is visible. The setters must run before the view is created: expanded is read in
 * onCreateView, and all three values are passed to child fragments.
 */
package com.fennolor.art.studio.social.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.databinding.NotificationBinding;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.NotificationAdapter;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationAdapter.OnNotificationClickListener {
    private NotificationAdapter adapter;
    private NotificationBinding binding;
    /**
     * These three are checked in the order user list, post, profile by closeCurrent; each is
     * replaced when a later tap opens another one.
     */
    private FeedFragment postFragment;
    private ProfileFragment profileFragment;
    private UserListFragment userListFragment;
    private int layoutId, registerId;
    private List<Notification> notifications;
    private FragmentActivity activity;
    /**
     * canLoadUser starts true so the first follow tap can start a profile lookup.
     */
    private boolean expanded, canLoadUser = true;

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    /**
     * Removes the root padding only if set before onCreateView, and is also passed to every child
     * fragment opened from here.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_social_notification, container, false);
        activity = getActivity();
        if (AppState.currentUser == null) {
            showEmptyState(true);
        } else {
            // A new list over the same stored Notification objects, kept ungrouped for the
            // highlight scan in onItemClick.
            notifications = new ArrayList<>(AppState.currentUser.notificationsList);
            List<Notification> grouped = new ArrayList<>();
            // Walks notifications and their actors from the end; the final order comes from the
            // sort below.
            for (int i = AppState.currentUser.notificationsList.size() - 1; i >= 0; i--) {
                Notification notification = AppState.currentUser.notificationsList.get(i);
                // If any actor is unseen, only unseen actors are kept; otherwise all are kept, in
                // both cases once per userId. For example, actors [A seen, B unseen, A unseen, B
                // unseen] give [B, A]: B at the end is added, A unseen is added, and the earlier B
                // and the seen A are skipped.
                boolean hasUnseen = hasUnseen(notification.listUser);
                List<UserForNotification> actors = new ArrayList<>();
                for (int j = notification.listUser.size() - 1; j >= 0; j--) {
                    UserForNotification userForNotification = notification.listUser.get(j);
                    if (hasUnseen) {
                        if (!userForNotification.seen && !containsUser(userForNotification, actors)) {
                            actors.add(userForNotification);
                        }
                    } else if (!containsUser(userForNotification, actors)) {
                        actors.add(userForNotification);
                    }
                }
                // Each row is a new Notification, so seen flags set on rows by markSeenAt do not
                // reach the stored list; markSeen updates that by notificationId.
                grouped.add(new Notification(notification.notificationId, notification.type, notification.postId, actors, notification.dateTime, notification.seen));
            }
            // The empty state shows when there are no notifications, or exactly one with no actors
            // left. Two or more notifications always show the list, even if their actor lists are
            // empty.
            if (grouped.size() > 0 && (grouped.size() != 1 || grouped.get(0).listUser.size() > 0)) {
                showEmptyState(false);
                // Sorts newest dateTime first. Collections.sort is stable, so rows with equal
                // times keep their grouped order.
                Collections.sort(grouped, new Comparator<Notification>() {
                    @Override
                    public int compare(Notification o1, Notification o2) {
                        if (o1.getDateTime() > o2.getDateTime()) {
                            return -1;
                        } else if (o1.getDateTime() < o2.getDateTime()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                binding.notificationList.setHasFixedSize(true);
                binding.notificationList.setLayoutManager(layoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
                binding.notificationList.addItemDecoration(dividerItemDecoration);
                adapter = new NotificationAdapter(activity, grouped);
                adapter.setListener(this);
                binding.notificationList.setAdapter(adapter);
            } else {
                showEmptyState(true);
            }
        }
        if (expanded) {
            binding.getRoot().setPadding(0, 0, 0, 0);
        }
        binding.menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrent();
            }
        });
        return binding.getRoot();
    }

    /**
     * Returns false for an empty list, so an empty actor list takes the keep-all branch.
     */
    private boolean hasUnseen(List<UserForNotification> users) {
        for (UserForNotification userForNotification : users) {
            if (!userForNotification.seen) {
                return true;
            }
        }
        return false;
    }

    private boolean containsUser(UserForNotification userForNotification, List<UserForNotification> listCopy) {
        for (UserForNotification listed : listCopy) {
            // Compares with equals on the listed entry, so every stored userId must be non-null.
            if (listed.userId.equals(userForNotification.userId)) {
                return true;
            }
        }
        return false;
    }

    private void showEmptyState(boolean noNotification) {
        if (noNotification) {
            binding.noDataLayout.setVisibility(View.VISIBLE);
            binding.lavNoData.setAnimation("em.json");
            binding.lavNoData.loop(true);
            binding.lavNoData.setScale(1.8f);
            binding.lavNoData.playAnimation();
            binding.notificationList.setVisibility(View.GONE);
        } else {
            binding.noDataLayout.setVisibility(View.GONE);
            binding.lavNoData.cancelAnimation();
            binding.notificationList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A back press reaches the visible child first. Only when none is visible is every
     * notification marked seen and saved, and this fragment removed. Always returns true.
     */
    public boolean closeCurrent() {
        if (userListFragment != null && userListFragment.isVisible()) {
            userListFragment.handleBack();
        } else if (postFragment != null && postFragment.isVisible()) {
            postFragment.onBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else {
            markAllSeen();
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        return true;
    }

    public void refreshItem(int position) {
        // adapter stays null when the empty state was shown, so there is no row to redraw.
        if (adapter != null)
            adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(final int position, Notification notification) {
        if (notification != null) {
            // Flags only the displayed row copy and redraws it; the stored notification is updated
            // by markSeen at the end.
            markSeenAt(notification, position);
            // A follow notification opens users: one valid actor loads that profile, several open a user list.
            if (notification.type == Notification.TYPE_FOLLOW) {
                // canLoadUser is false while a profile lookup is running, so repeated taps do
                // not start more lookups. Both callbacks set it back to true.
                if (notification.listUser.size() == 1 && !TextUtils.isEmpty(notification.listUser.get(0).userId) && canLoadUser) {
                    canLoadUser = false;
                    binding.progressBar.setVisibility(View.VISIBLE);
                    UserService.listen(notification.listUser.get(0).userId, new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            canLoadUser = true;
                            binding.progressBar.setVisibility(View.GONE);
                            if (dataSnapshot != null) {
                                User user = dataSnapshot.getValue(User.class);
                                if (user != null) {
                                    profileFragment = FragmentNavigator.showProfileFragmentWithListener(activity, user, user.userId, layoutId,
                                            registerId, null, false, expanded, new ProfileFragment.OnCloseListener() {
                                        @Override
                                        public void onClose() {
                                            activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                                        }
                                    });
                                    return;
                                }
                            }
                            // Reached when the snapshot is null or does not map to a User.
                            Toast.makeText(NotificationFragment.this.getActivity(),
                                    NotificationFragment.this.getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(NotificationFragment.this.getActivity(),
                                    NotificationFragment.this.getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                            canLoadUser = true;
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    });
                } else if (notification.listUser.size() > 1) {
                    // Several actors open a user list with all IDs and the not-seen IDs. No
                    // actors, an empty ID, or a lookup already running open nothing, but markSeen
                    // still runs.
                    userListFragment = FragmentNavigator.showUserListFragment(activity, layoutId, registerId,
                            notification.getListUserId(), notification.getListUserIdNotSeen(), expanded);
                }
            } else if (notification.type == Notification.TYPE_LIKE || notification.type == Notification.TYPE_COMMENT || notification.type == Notification.TYPE_REPLY) {
                // Returning here skips markSeen, so only the displayed copy was flagged seen.
                if (TextUtils.isEmpty(notification.postId)) {
                    return;
                }
                FeedFragment.FeedListener listener = new FeedFragment.FeedListener() {
                    @Override
                    public void onPostsLoaded(List<Post> posts) {
                    }

                    @Override
                    public void onFinished(boolean hasMorePost) {
                        if (postFragment != null) {
                            // The post view is removed when the user leaves it (its back
                            // button or key).
                            activity.getSupportFragmentManager().beginTransaction().remove(postFragment).commitAllowingStateLoss();
                        }
                    }
                };
                // A feed with no preloaded posts, filtered to this one postId, with refresh and
                // badges off and a back button.
                postFragment = FeedFragment.newInstance(null, true, 0);
                postFragment.setPosts(null);
                postFragment.setLayoutId(layoutId);
                postFragment.setBadgeEnabled(false);
                postFragment.setPostIdFilter(notification.postId);
                postFragment.setRegisterId(registerId);
                postFragment.setRefreshEnabled(false);
                postFragment.setMode(FeedFragment.MODE_FILTER);
                postFragment.setListener(listener);
                postFragment.setRemovePadding(expanded);
                postFragment.setShowBackButton(true);
                postFragment.setTitle("Post");
                // Both stay null when no notification on this post has that type.
                List<String> highlightLikerIds = null, highlightCommentIds = null;
                // Scans the ungrouped list for every notification on the same post. A like
                // notification gives the not-seen user IDs; a comment or reply gives the not-seen comment
                // IDs, and a later match overwrites an earlier one.
                for (Notification other : notifications) {
                    if (other.postId != null && other.postId.equals(notification.postId)) {
                        if (other.type == Notification.TYPE_LIKE) {
                            highlightLikerIds = other.getListUserIdNotSeen();
                        }
                        if (other.type == Notification.TYPE_REPLY) {
                            highlightCommentIds = other.getListCommentIdNotSeen();
                        } else if (other.type == Notification.TYPE_COMMENT) {
                            highlightCommentIds = other.getListCommentIdNotSeen();
                        }
                    }
                }
                postFragment.setHighlightCommentIds(highlightCommentIds);
                postFragment.setHighlightLikerIds(highlightLikerIds);
                FragmentNavigator.attachFeedFragment(activity, layoutId, postFragment);
            }
            markSeen(notification);
        }
    }

    private void markSeenAt(Notification notification, int position) {
        notification.seen = true;
        refreshItem(position);
    }

    /**
     * Sets the seen flag on every stored notification and every actor in it, and saves the user
     * only if at least one flag changed.
     */
    private void markAllSeen() {
        if (AppState.currentUser != null) {
            boolean changed = false;
            for (Notification notification : AppState.currentUser.notificationsList) {
                if (!notification.seen) {
                    notification.seen = true;
                    changed = true;
                }
                for (UserForNotification userForNotification : notification.listUser) {
                    if (!userForNotification.seen) {
                        userForNotification.seen = true;
                        changed = true;
                    }
                }
            }
            if (changed) {
                UserService.saveUser(AppState.currentUser);
            }
        }
    }

    /**
     * Matches stored notifications by notificationId and sets only the notification-level flag;
     * actor flags are left for markAllSeen. It saves only if a match was found.
     */
    private void markSeen(Notification notification) {
        if (AppState.currentUser != null) {
            boolean changed = false;
            for (Notification stored : AppState.currentUser.notificationsList) {
                if (stored.notificationId.equals(notification.notificationId)) {
                    stored.seen = true;
                    changed = true;
                }
            }
            if (changed) {
                UserService.saveUser(AppState.currentUser);
            }
        }
    }
}
