/*
 * Loads the leaderboard from the database each time the view is created, then turns each returned
 * tab into an entry in a horizontal header strip and a page of a ViewPager. onCreateView shows a
 * loading view and starts the fetch. On success, bindTabs builds the header strip, and setupPager
 * sorts each tab's user list, creates one LeaderBoardTabFragment per tab and stops the loading
 * view. The header and the pager stay in step: tapping a header moves the pager, and a page change
 * moves the header selection. The refresh and back methods walk the tab fragments that the pager
 * adapter stores, and handleBack lets a tab's open profile take the back press before the close
 * listener runs.
 */
package com.fennolor.art.studio.social.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.social.adapter.LeaderBoardTabAdapter;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.LeaderBoardStore;
import com.fennolor.art.studio.social.data.LoadingView;
import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaderBoardFragment extends Fragment implements LeaderBoardTabAdapter.LeaderBoardTabListener {

    //variable
    private FragmentActivity activity;
    /**
     * registerId and layoutId are copied into each tab fragment inside setupPager, so they take
     * effect only if they are set before the leaderboard data arrives.
     */
    private int registerId;
    private int layoutId;

    //ui component
    private RecyclerView headerList;
    private ViewPager viewPager;

    //header adapter
    private LeaderBoardTabAdapter headerAdapter;

    //viewPager adapter
    private LeaderBoardPagerAdapter pagerAdapter;


    //loading icon
    private LoadingView loadingIndicator;

    public void setLayoutId(int id) {
        this.layoutId = id;
    }

    public void setRegisterId(int id) {
        this.registerId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        activity = getActivity();
        viewPager = view.findViewById(R.id.viewpager);
        headerList = view.findViewById(R.id.rcv_leader_board_header);
        loadingIndicator = new LoadingView();
        // The loading view stays up until setupPager finishes or one of the failure paths in
        // loadLeaderBoard stops it.
        loadingIndicator.showLoading(activity, (ViewGroup) view, -1);
        loadingIndicator.startAnimation();
        // A new fetch starts every time the view is created, so recreating the view reloads the
        // data and rebuilds both adapters.
        loadLeaderBoard();
        return view;
    }

    private void bindTabs(List<LeaderBoardTab> headers) {
        // Marks the first tab as selected to match the pager's starting page 0; this expects at
        // least one tab, since get(0) on an empty list throws.
        headers.get(0).setSelected(true);
        headerAdapter = new LeaderBoardTabAdapter(activity, headers);
        headerAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        headerList.setAdapter(headerAdapter);
        headerList.setLayoutManager(layoutManager);
    }

    /**
     * The callback may arrive after the fragment is detached, so every UI step is guarded by isAdded()
     * to avoid touching a dead view or activity.
     */
    private void loadLeaderBoard() {
        LeaderBoardStore.fetchLeaderBoard(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    LeaderBoard leaderBoard = snapshot.getValue(LeaderBoard.class);
                    // A null value or a null tab list falls through to the failure path below, and
                    // isAdded() keeps a detached fragment from building views.
                    if (leaderBoard != null && leaderBoard.list != null && isAdded()) {
                        bindTabs(leaderBoard.list);
                        setupPager(leaderBoard.list);
                        return;
                    }
                }

                // Reached for a null snapshot, a null value, a null tab list or a detached
                // fragment; only the attached case stops the loading view and shows the error.
                if (isAdded()) {
                    //on fail
                    loadingIndicator.stopLoading();
                    Toast.makeText(activity, LeaderBoardFragment.this.getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (isAdded()) {
                    loadingIndicator.stopLoading();
                    Toast.makeText(activity, LeaderBoardFragment.this.getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupPager(List<LeaderBoardTab> headers) {

        // The child fragment manager ties the tab fragments' lifecycle to this fragment.
        pagerAdapter = new LeaderBoardPagerAdapter(getChildFragmentManager());

        //sort by likes
        Comparator<UserForLeaderBoard> compareByLikes =
                new Comparator<UserForLeaderBoard>() {
                    @Override
                    public int compare(UserForLeaderBoard o1, UserForLeaderBoard o2) {
                        return compareByLikes(o1, o2);
                    }

                    public int compareByLikes(UserForLeaderBoard o1, UserForLeaderBoard o2) {
                        // Orders users by descending likeTotal, so totals 3, 9, 5 become 9, 5, 3;
                        // equal totals return 0, and because Collections.sort is stable, tied
                        // users keep their server order.
                        return (o1.likeTotal > o2.likeTotal ? -1 :
                                (o1.likeTotal < o2.likeTotal ? 1 : 0));
                    }
                };

        //sort by followers
        Comparator<UserForLeaderBoard> compareByFollowers = new Comparator<UserForLeaderBoard>() {
            @Override
            public int compare(UserForLeaderBoard o1, UserForLeaderBoard o2) {
                return compareByFollowers(o1, o2);
            }

            public int compareByFollowers(UserForLeaderBoard o1, UserForLeaderBoard o2) {
                // Uses the same descending rule on followerTotal, so ties also keep their server
                // order.
                return (o1.followerTotal > o2.followerTotal ? -1 :
                        (o1.followerTotal < o2.followerTotal ? 1 : 0));
            }
        };


        // Tabs of any type other than TYPE_LIKE or TYPE_FOLLOWER keep the server order unchanged. Sorting changes
        // header.list in place, and the tab fragment receives that same list.
        for (int i = 0; i < headers.size(); i++) {
            LeaderBoardTab header = headers.get(i);
            LeaderBoardTabFragment headerFragment = new LeaderBoardTabFragment();

            //sort on type
            if (header.type == LeaderBoardTab.TYPE_LIKE) {
                Collections.sort(header.list, compareByLikes);
            } else if (header.type == LeaderBoardTab.TYPE_FOLLOWER) {
                Collections.sort(header.list, compareByFollowers);
            }

            headerFragment.setData(header.list, header.type, header.description);
            headerFragment.setLayoutId(layoutId);
            headerFragment.setRegisterId(registerId);
            // Tab positions are 1-based: the first page gets 1, unlike the 0-based pager positions
            // that refreshOtherTabs is compared against.
            headerFragment.setTabPosition(i + 1);
            // Every page gets the same title string; fragments and titles are stored at the same
            // index.
            pagerAdapter.addTab(headerFragment, "Header");
        }

        viewPager.setAdapter(pagerAdapter);

        //on previous - next tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager position is passed straight through as the header index, which works
                // because headers and pages are built from the same list in the same order.
                if (headerAdapter != null) {
                    headerAdapter.setSelectedPosition(position);

                    // ANALYTICS
                    Analytics.logEvent(activity, "LeaderBoard", "Tab: " + position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ANALYTICS
        Analytics.logEvent(activity, "LeaderBoard", "Tab: " + 0);

        // The success path ends the loading view here, after the pager has its adapter.
        loadingIndicator.stopLoading();
    }

    public void refreshTabs(){
        // Clears the current user's follow state in every tab and redraws it; does nothing until
        // the pager has been built.
        if (pagerAdapter != null){
            for (int i=0;i<pagerAdapter.getCount(); i++){
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof LeaderBoardTabFragment){
                    ((LeaderBoardTabFragment)fragment).resetFollowStates();
                }
            }
        }
    }

    public void refreshOtherTabs(int position){
        if (pagerAdapter != null){
            for (int i=0;i<pagerAdapter.getCount(); i++){
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof LeaderBoardTabFragment){
                    LeaderBoardTabFragment tab = (LeaderBoardTabFragment)fragment;
                    // position is compared with the 1-based tab number set in setupPager, so
                    // passing 1 skips the first page, and that tab keeps its local follow state.
                    if (tab.getTabPosition() != position) {
                        tab.resetFollowStates();
                    }
                }
            }
        }
    }

    /**
     * Returns false at the first tab whose isProfileClosed() reports an open profile; that call
     * also sends the profile a back press, so this check closes the profile as a side effect.
     */
    private boolean areAllTabsIdle(){
        if (pagerAdapter == null){
            return true;
        }
        for (int i=0; i<pagerAdapter.getCount(); i++){
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment != null && fragment instanceof LeaderBoardTabFragment
                    && !((LeaderBoardTabFragment)fragment).isProfileClosed()){
                return false;
            }
        }
        return true;
    }

    private OnCloseListener closeListener;
    public void setCloseListener(OnCloseListener listener){
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        public void onClose();
    }

    /**
     * Moving the pager fires onPageSelected, which then updates the header selection and logs the
     * tab.
     */
    @Override
    public void onTabClicked(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Keeps its tab fragments in a list, so getItem returns the same stored instance on every
     * call; refreshTabs, refreshOtherTabs and areAllTabsIdle rely on this to reach the tabs.
     */
    class LeaderBoardPagerAdapter extends FragmentPagerAdapter {
        public LeaderBoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Keeps fragments and titles index-aligned so getItem and getPageTitle refer to the same
         * tab.
         */
        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Returns true and calls the close listener only when no tab has a visible profile; otherwise
     * the first open profile has just been sent a back press, and false keeps this screen open.
     */
    public boolean handleBack() {
        if (areAllTabsIdle()) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            return true;
        }
        return false;
    }
}
