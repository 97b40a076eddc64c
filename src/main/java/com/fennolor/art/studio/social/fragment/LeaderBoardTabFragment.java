/*
 * Shows one leaderboard tab as a vertical list whose first row is a header, and handles follow and
 * profile taps on it. LeaderBoardFragment fills it through setData and the setters before its view
 * is created, and onCreateView then builds the binding and adapter once per instance. A follow tap
 * updates the user's state locally at once; when the server call completes, it asks the host
 * MainActivity to refresh the feed and the leaderboard. A tap on a user opens a profile fragment,
 * which isProfileClosed later checks during back handling.
 */
package com.fennolor.art.studio.social.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.databinding.LeaderBoardBinding;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.LeaderBoardAdapter;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.data.NotificationHelper;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardTabFragment extends Fragment implements LeaderBoardAdapter.LeaderBoardListener {

    //variables
    private FragmentActivity activity;
    private int registerId;
    private int layoutId;
    private int type;
    /**
     * Holds the 1-based page number given by LeaderBoardFragment; it is sent to
     * MainActivity.updateLeaderBoard after a follow change.
     */
    private int tabPosition;
    private String description;
    /**
     * setData replaces this with the list held by the parent's tab model, so the header null and
     * follow-state changes made here show up in that same list.
     */
    private List<UserForLeaderBoard> users = new ArrayList<>();

    /**
     * Allows only one follow or unfollow request at a time; each request's completion callback
     * clears it whatever the result.
     */
    private boolean canFollow = true;

    //register callback
    private SocialRegisterFragment.RegisterCallback refreshListener = new SocialRegisterFragment.RegisterCallback() {
        @Override
        public void onSuccess() {
            if (activity instanceof MainActivity){
                ((MainActivity)activity).refreshLeaderBoard();
                ((MainActivity)activity).reloadFeedAfterLogin();
            }
        }

        @Override
        public void onFailure() {

        }
    };

    private LeaderBoardBinding binding;
    private LeaderBoardAdapter userAdapter;

    public void setData(List<UserForLeaderBoard> users, int type, String description) {
        this.users = users;
        this.type = type;
        this.description = description;
    }

    public void setTabPosition(int tabPosition){
        this.tabPosition = tabPosition;
    }

    public int getTabPosition(){
        return tabPosition;
    }

    public void setLayoutId(int id) {
        this.layoutId = id;
    }

    public void setRegisterId(int id) {
        this.registerId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The binding is kept when the view is recreated, so setupList, and with it the header-row
        // insertion, runs only once per fragment instance.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_board_type, container, false);
            setupList();
        }
        return binding.getRoot();
    }


    private void setupList() {
        // the first row is the list header
        users.add(0, null);
        userAdapter = new LeaderBoardAdapter(activity, users, type, description);
        userAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        binding.leaderBoardList.setAdapter(userAdapter);
        binding.leaderBoardList.setLayoutManager(layoutManager);
    }

    @Override
    public void onFollowClicked(final UserForLeaderBoard userForLeaderBoard, final int position) {
        if (AppState.currentUser != null) {
            // Becomes the new local follow state: false after an unfollow is started, true after a
            // follow is started.
            boolean following = false;
            if (userForLeaderBoard != null) {
                if (canFollow) {
                    canFollow = false;
                    // The toggle direction comes from the current user's following list, not from
                    // the row's local flag.
                    if (userForLeaderBoard.isFollowingByUser(AppState.currentUser.followingList)) {
                        UserService.unfollowUser(userForLeaderBoard.userId, AppState.currentUser, new NotificationHelper.ResultCallback() {
                            @Override
                            public void onComplete(boolean isSuccess) {
                                canFollow = true;
                                if (activity != null && (activity instanceof MainActivity)) {
                                    ((MainActivity)activity).updateFeed(userForLeaderBoard.userId, AppState.currentUser.userId, false);
                                    ((MainActivity)activity).updateLeaderBoard(tabPosition);
                                }
                            }
                        });
                        // ANALYTICS
                        Analytics.logEvent(activity, "LeaderBoard", "UnFollow");
                    } else {
                        UserService.followUser(userForLeaderBoard.userId, AppState.currentUser, new NotificationHelper.ResultCallback() {
                            @Override
                            public void onComplete(boolean isSuccess) {
                                canFollow = true;
                                if (activity != null && (activity instanceof MainActivity)) {
                                    ((MainActivity)activity).updateFeed(userForLeaderBoard.userId, AppState.currentUser.userId, true);
                                    ((MainActivity)activity).updateLeaderBoard(tabPosition);
                                }
                            }
                        });
                        following = true;
                        // ANALYTICS
                        Analytics.logEvent(activity, "LeaderBoard", "Follow");
                    }
                    // Applied before the server answers, so the row shows the new state at once;
                    // the MainActivity refresh in the callback runs later.
                    userForLeaderBoard.followByCurrentUser(following);
                    notifyUserChanged(position);
                }
            } else {
                Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            }
        } else {
            // When no user is signed in, this opens registration with refreshListener so the lists
            // reload after sign-up.
            FragmentNavigator.showRegisterFragment(getActivity(), refreshListener, registerId);
        }
    }

    private void notifyUserChanged(int position) {
        if (userAdapter != null) {
            userAdapter.notifyItemChanged(position);
        }
    }

    private void notifyListChanged() {
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the local follow flags on every user row, skipping the null header entry, then
     * redraws the whole list.
     */
    public void resetFollowStates() {
        if (users != null) {
            for (UserForLeaderBoard user : users) {
                if (user != null) {
                    user.clearFollowByCurrentUser();
                }
            }
            notifyListChanged();
        }
    }

    /**
     * Side effect: a visible profile is sent onBackPressed and false is returned; true means no
     * profile was opened or it is no longer visible.
     */
    public boolean isProfileClosed(){
        if (profileFragment != null){
            if (profileFragment.isVisible()){
                profileFragment.onBackPressed();
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    private ProfileFragment profileFragment;
    private boolean fullscreen;

    @Override
    public void onUserClicked(UserForLeaderBoard userForLeaderBoard, int position) {
        // Keeps the returned fragment so isProfileClosed can check it; each tap replaces the
        // stored reference.
        profileFragment = FragmentNavigator.showProfileFragmentWithListener(activity, null, userForLeaderBoard.userId, layoutId, registerId,
                null, false, fullscreen, new ProfileFragment.OnCloseListener() {
                    @Override
                    public void onClose() {
                        // Removes the profile fragment when it closes itself; the field still
                        // points to it, and isVisible() then reports false.
                        activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                    }
                });
        // ANALYTICS
        Analytics.logEvent(activity, "LeaderBoard", "ClickProfile");
    }
}
