/*
 * Shows users fetched by id, with any highlighted users moved to the top, and lets the current
 * user follow them or open their profiles. newInstance stores every input in the arguments bundle.
 * onCreateView reads those values back, shows a loading view and builds the adapter once the users
 * arrive. handleBack first lets an open profile take the back press; otherwise it removes this
 * fragment.
 */
package com.fennolor.art.studio.social.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.UserListAdapter;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.data.NotificationHelper;
import com.fennolor.art.studio.social.data.LoadingView;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends Fragment implements UserListAdapter.UserListListener {
    private List<String> userIds;
    private FragmentActivity activity;
    private int layoutId;
    private int registerId;
    private UserListAdapter adapter;
    private boolean canToggleFollow = true;
    private ProfileFragment profileFragment;
    private List<String> highlightList;
    private boolean fullscreen;

    /**
     * Values go into arguments rather than setters so they survive fragment recreation; these
     * bundle keys must match the ones read in onCreateView.
     */
    public static UserListFragment newInstance(ArrayList<String> userIds, ArrayList<String> highlightList, int layoutId, int registerId, boolean fullscreen) {
        Bundle args = new Bundle();
        args.putStringArrayList("listUser", userIds);
        args.putStringArrayList("highlightList", highlightList);
        args.putInt("layoutId", layoutId);
        args.putInt("registerId", registerId);
        args.putBoolean("fullscreen", fullscreen);
        UserListFragment fragment = new UserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_list_user, container, false);

        activity = getActivity();

        Bundle args = getArguments();
        userIds = args.getStringArrayList("listUser");
        highlightList = args.getStringArrayList("highlightList");
        layoutId = args.getInt("layoutId");
        registerId = args.getInt("registerId");
        fullscreen = args.getBoolean("fullscreen");

        RecyclerView userRecycler = view.findViewById(R.id.rcv_social_list_user);

        final LoadingView loadingView = new LoadingView();
        loadingView.showLoading(activity, (ViewGroup) view, -1);
        loadingView.startAnimation();

        UserService service = new UserService();
        service.fetchUsers(userIds, new UserService.UsersCallback() {
            @Override
            public void onUsersLoaded(List<User> users) {
                // The callback can arrive after the fragment is detached; in that case the result
                // is dropped and the loading view is left running.
                if (!isAdded()){
                    return;
                }
                adapter = new UserListAdapter(activity);

                if (highlightList != null && highlightList.size() > 0){
                    // highlighted users are moved to the top
                    List<User> highlightedUsers =  new ArrayList<>();
                    for (User user:users){
                        if (isHighlighted(user, highlightList)) {
                            user.setHighLight(true);
                            highlightedUsers.add(0, user);
                        }else{
                            highlightedUsers.add(user);
                        }
                    }
                    adapter.setUsers(highlightedUsers);
                }else {
                    adapter.setUsers(users);
                }

                adapter.setListener(UserListFragment.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                userRecycler.setAdapter(adapter);
                userRecycler.setLayoutManager(layoutManager);

                //add divider
                DividerItemDecoration dividerItemDecoration = new  DividerItemDecoration(userRecycler.getContext(),
                        layoutManager.getOrientation());
                // The divider is added inside the callback, once per fetch.
                userRecycler.addItemDecoration(dividerItemDecoration);

                loadingView.stopLoading();
            }
        });

        // Fullscreen mode removes the layout's padding.
        if (fullscreen) {
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    @Override
    public void onFollowClicked(final User user, final int index) {
        // Ignores taps while signed out, on the current user's own row, or while a previous toggle
        // is still running.
        if (AppState.currentUser != null
                && !AppState.currentUser.userId.equals(user.userId) && canToggleFollow){
            canToggleFollow = false;
            if (user.isFollowedByUser(AppState.currentUser.userId)){
                UserService.unfollowAndSave(user, AppState.currentUser, new NotificationHelper.ResultCallback() {
                    @Override
                    public void onComplete(boolean isSuccess) {
                        // The lock is released whatever isSuccess reports.
                        canToggleFollow = true;
                    }
                });
            }else{
                UserService.followAndSave(user, AppState.currentUser, new NotificationHelper.ResultCallback() {
                    @Override
                    public void onComplete(boolean isSuccess) {
                        canToggleFollow =true;
                    }
                });
            }
            // Redraws the row right away, before the save completes, so it shows whatever the user
            // object holds at this moment.
            refreshItem(index);
        }
    }

    @Override
    public void onUserClicked(User user, int index) {
        // No profile opens for the current user's own row; a signed-out user can open any profile.
        if (AppState.currentUser == null
                || !AppState.currentUser.userId.equals(user.userId)){
            profileFragment = FragmentNavigator.showProfileFragmentWithListener(activity, user, user.userId, layoutId, registerId, null, false, fullscreen, new ProfileFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Returns false when a visible profile took the back press; otherwise removes this fragment,
     * allowing state loss, and returns true.
     */
    public boolean handleBack() {
        if (profileFragment != null && profileFragment.isVisible()){
            profileFragment.onBackPressed();
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    public void refreshItem(int position){
        if(adapter != null){
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * A linear scan over highlightList for each user that returns true on the first matching id.
     */
    private boolean isHighlighted(User user, List<String> highlightList){
        for (String id:highlightList){
            if (user.userId.equals(id)){
                return true;
            }
        }
        return false;
    }
}
