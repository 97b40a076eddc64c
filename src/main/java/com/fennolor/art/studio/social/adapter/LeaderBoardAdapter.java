/*
 * Renders a leaderboard as one header row followed by ranked user rows, ranked by likes or by
 * followers as chosen by boardType. getItemViewType makes position 0 the header, and user rows
 * read users.get(position) directly. List element 0 is therefore never bound as a user, and the
 * item count equals the list size. The header shows a trophy and a title. Each user row shows a
 * medal or rank, a like or follower total, an avatar and a follow button whose label depends on
 * AppState.currentUser, and taps are forwarded to LeaderBoardListener.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.data.CommonUtils;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class LeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<UserForLeaderBoard> users;
    private LeaderBoardListener listener;
    /**
     * Replaced with the default title string the first time the header binds while it is empty,
     * and kept from then on.
     */
    private String title;
    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder tests to pick the layout
     * and holder class.
     */
    private final int headerViewType = 1;
    private final int userViewType = 2;
    // LeaderBoardTab.TYPE_LIKE or LeaderBoardTab.TYPE_FOLLOWER
    private int boardType;
    public LeaderBoardAdapter(Context context, List<UserForLeaderBoard> users, final int boardType, final String title){
        this.context = context;
        this.users = users;
        this.boardType = boardType;
        this.title = title;
    }
    public void setListener(LeaderBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == headerViewType){
            View view = LayoutInflater.from(context).inflate(R.layout.item_social_leader_board_tab_header,parent,false);
            return new LeaderBoardHeaderViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_social_leader_board_tab,parent,false);
            return new LeaderBoardUserViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is recomputed from the position exactly as onCreateViewHolder chose the holder,
        // which is why the casts below hold.
        int viewType = getItemViewType(position);
        if(viewType == headerViewType){
            LeaderBoardHeaderViewHolder headerViewHolder = (LeaderBoardHeaderViewHolder)holder;
            // A boardType matching neither constant leaves the trophy image as inflated or
            // recycled.
            if(boardType == LeaderBoardTab.TYPE_LIKE){
                headerViewHolder.trophyImage.setImageResource(R.drawable.like_trophy);
            }else if(boardType == LeaderBoardTab.TYPE_FOLLOWER){
                headerViewHolder.trophyImage.setImageResource(R.drawable.follower_trophy);
            }
            if(TextUtils.isEmpty(title)){
                title = context.getString(R.string.leader_board_title_default);
            }
            headerViewHolder.titleText.setText(title);

        }else if(viewType == userViewType){
            LeaderBoardUserViewHolder viewHolder = (LeaderBoardUserViewHolder)holder;
            // There is no offset for the header, so users.get(1) fills the rank 1 row.
            final UserForLeaderBoard user = users.get(position);
            if(user!=null){
                viewHolder.nameText.setText("");
                if (!TextUtils.isEmpty(user.displayName)){
                    viewHolder.nameText.setText(user.displayName);
                }
                // Signed-out viewers see Follow, and the viewer's own row hides the button.
                // Otherwise the label comes from isFollowingByUser with the current user's
                // following list. Calling equals needs a non-null current userId.
                if(AppState.currentUser == null){
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setText("Follow");
                }else if(AppState.currentUser.userId.equals(user.userId)){
                    viewHolder.followButton.setVisibility(View.GONE);
                }else if(user.isFollowingByUser(AppState.currentUser.followingList)){
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setText("Following");
                }else {
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setText("Follow");
                }

                // Position 0 is the header, so a user's position is its rank
                if (position == 1) {
                    viewHolder.medalImage.setImageResource(R.drawable.ic_gold_medal);
                    viewHolder.medalImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.INVISIBLE);
                }else if (position == 2) {
                    viewHolder.medalImage.setImageResource(R.drawable.ic_silver_medal);
                    viewHolder.medalImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.INVISIBLE);
                }else if (position == 3) {
                    viewHolder.medalImage.setImageResource(R.drawable.ic_bronze_medal);
                    viewHolder.medalImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.INVISIBLE);
                }else{
                    // For example, position 5 hides the medal and shows "5". INVISIBLE, not GONE,
                    // keeps each view's space in the layout, and the custom font is reapplied on
                    // every bind.
                    viewHolder.medalImage.setVisibility(View.INVISIBLE);
                    viewHolder.rankText.setText(position + "");
                    MediaUtils.applyCustomFont(context,viewHolder.rankText);
                    viewHolder.rankText.setVisibility(View.VISIBLE);
                }
                if(boardType == LeaderBoardTab.TYPE_LIKE){
                    viewHolder.subIcon.setImageResource(R.drawable.ic_love_leader_board);
                    // formatCount formats the total before the fixed suffix is appended.
                    viewHolder.subText.setText(CommonUtils.formatCount(user.likeTotal)+" likes");
                }else if(boardType == LeaderBoardTab.TYPE_FOLLOWER){
                    viewHolder.subIcon.setImageResource(R.drawable.ic_follower_leader_board);
                    viewHolder.subText.setText(CommonUtils.formatCount(user.followerTotal)+" followers");
                }
                // With no avatar URL the default avatar shows, not the previous user's image.
                if (user.avatarUrl != null && !user.avatarUrl.equals("")){
                    RequestCreator requestCreator = Picasso.with(context).load(user.avatarUrl);
                    requestCreator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                    requestCreator.fit();
                    requestCreator.into(viewHolder.avatarImage);
                } else {
                    // Cancelling stops an earlier load for this recycled view from later replacing
                    // the default avatar.
                    Picasso.with(context).cancelRequest(viewHolder.avatarImage);
                    viewHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                }

                // Both handlers capture this binding's user and position, which equals the rank.
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onFollowClicked(user, position);
                        }
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.onUserClicked(user, position);
                        }
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // Counts the header position too, because list element 0 sits under it.
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every other position is a user row.
        if(position == 0){
            return headerViewType;
        }else {
            return userViewType;
        }
    }

    public class LeaderBoardUserViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarImage;
        private ImageView medalImage;
        private TextView nameText;
        private TextView subText;
        private Button followButton;
        private TextView rankText;
        private ImageView subIcon;

        public LeaderBoardUserViewHolder(View v){
            super(v);
            nameText = v.findViewById(R.id.txt_item_list_user_name);
            subText = v.findViewById(R.id.txt_item_leader_board_sub);
            avatarImage = v.findViewById(R.id.imv_item_leader_board_avatar);
            followButton = v.findViewById(R.id.btn_item_leader_board_follow);
            medalImage = v.findViewById(R.id.imv_item_leader_board_medal);
            rankText = v.findViewById(R.id.txt_item_leader_board_rank);
            subIcon = v.findViewById(R.id.imv_item_leader_board_sub);
        }

    }
    /**
     * Static, since it needs no adapter state.
     */
    private static class LeaderBoardHeaderViewHolder extends RecyclerView.ViewHolder{
        private ImageView trophyImage;
        private TextView titleText;
        public LeaderBoardHeaderViewHolder(View v){
            super(v);
            trophyImage = v.findViewById(R.id.imv_leader_board_trophy);
            titleText = v.findViewById(R.id.txt_leader_board_title);
        }
    }
    public interface LeaderBoardListener{
        void onFollowClicked(UserForLeaderBoard user, int position);
        void onUserClicked(UserForLeaderBoard user, int position);
    }
}
