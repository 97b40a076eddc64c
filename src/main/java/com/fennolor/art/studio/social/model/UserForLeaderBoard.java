/*
 * Holds one leaderboard row read from Firebase Realtime Database, with totals for likes, followers
 * and following. isFollowingByUser checks whether this row's userId appears in the caller's
 * following list and caches the answer in a three-state int. followByCurrentUser overwrites that
 * cache, and clearFollowByCurrentUser resets it so the next check scans again.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;

@IgnoreExtraProperties
public class UserForLeaderBoard {
    public String userId;
    public String displayName;
    public String email;
    public String avatarUrl;
    public double likeTotal;
    public double followerTotal;
    public double followingTotal;
    public int gender;

    /**
     * 0 means unknown, 1 means followed and 2 means not followed.
     */
    @Exclude
    private int mIsFollowByCurrentUser;

    public UserForLeaderBoard() {

    }

    /**
     * Does not set followingTotal, which stays 0.0.
     */
    public UserForLeaderBoard(String userId, String displayName, String email, String avatarUrl, double likeTotal, double followerTotal, int gender) {
        this.displayName = displayName;
        this.userId = userId;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.likeTotal = likeTotal;
        this.followerTotal = followerTotal;
        this.gender = gender;
    }
    @Exclude
    public boolean isFollowingByUser(List<String> followingList) {
        boolean isFollowed = false;
        if (mIsFollowByCurrentUser == 0) {
            for (String followerId : followingList) {
                if (followerId.equals(userId)) {
                    isFollowed = true;
                    mIsFollowByCurrentUser = 1;
                    break;
                }
            }
            if (!isFollowed) {
                mIsFollowByCurrentUser = 2;
            }
        } else {
            isFollowed = (mIsFollowByCurrentUser == 1);
        }
        return isFollowed;
    }

    @Exclude
    public void followByCurrentUser(boolean isFollowed){
        if (isFollowed){
            mIsFollowByCurrentUser = 1;
        }else {
            mIsFollowByCurrentUser = 2;
        }
    }

    @Exclude
    public void clearFollowByCurrentUser(){
        mIsFollowByCurrentUser = 0;
    }
}
