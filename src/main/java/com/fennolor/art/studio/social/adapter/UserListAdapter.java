/*
 * Binds a list of users to rows with a name, an avatar and a Follow/Following button, highlighting
 * the rows flagged by isHighLight. The button depends on AppState.currentUser: it is hidden when
 * no one is signed in and on the viewer's own row, and otherwise labelled from isFollowedByUser
 * with the current userId. Users and the listener are set after construction. setUsers does not
 * notify, so the caller refreshes the view, and getItemCount needs the list set first.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    private Context context;
    private List<User> users;
    private UserListListener listener;

    public UserListAdapter(Context context){
        this.context = context;
    }
    public void setUsers(List<User> users){
        this.users = users;
    }

    public void setListener(UserListListener listener) {
        this.listener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_list_user,parent,false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        final User user = users.get(position);
        // A null entry skips all binding, so the row keeps whatever its views currently show.
        if(user!=null){
            // Both branches set a colour, so a recycled row never keeps another user's highlight.
            if(user.isHighLight()){
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_item_highlight));
            }else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            // A null display name would throw here; an empty one clears the recycled text.
            holder.nameText.setText("");
            if (!user.getDisplayName().equals("")){
                holder.nameText.setText(user.getDisplayName());
            }
            if (user.avatarUrl != null && !user.avatarUrl.equals("")){
                RequestCreator requestCreator = Picasso.with(context).load(user.avatarUrl);
                requestCreator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                requestCreator.fit();
                requestCreator.into(holder.avatarImage);
            } else {
                // Cancelling stops an earlier load for this recycled view from later replacing the
                // default avatar.
                Picasso.with(context).cancelRequest(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
            }
            // Signed-out viewers get no button in this list. The equals call below needs a
            // non-null current userId.
            if(AppState.currentUser == null){
                holder.followButton.setVisibility(View.GONE);
            }else if(AppState.currentUser.userId.equals(user.userId)){
                holder.followButton.setVisibility(View.GONE);
            }else if(user.isFollowedByUser(AppState.currentUser.userId)){
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setText("Following");
            }else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setText("Follow");
            }

            // The follow tap goes to onFollowClicked, and avatar and name taps go to
            // onUserClicked. Each captures this binding's user and position.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onFollowClicked(user, position);
                    }
                }
            });
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onUserClicked(user, position);
                    }
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onUserClicked(user, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Throws until setUsers has been called.
        return users.size();
    }
    public interface UserListListener{
        void onFollowClicked(User user, int position);
        void onUserClicked(User user, int position);
    }
    public class UserViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private ImageView avatarImage;
        private Button followButton;

        public UserViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_item_list_user_name);
            avatarImage = view.findViewById(R.id.imv_item_list_user_avatar);
            followButton = view.findViewById(R.id.btn_item_social_follow);
        }
    }
}
