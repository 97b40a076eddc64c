/*
 * Binds a list of comments to RecyclerView rows, each showing the comment text, a formatted date,
 * the author's name and avatar, and an edit button that appears only when the comment's authorId
 * matches the signed-in user in AppState. The list and the CommentActionListener are supplied
 * through setters after construction. setComments does not notify the view, so the caller
 * refreshes it, and the list must be set before the RecyclerView first asks for the item count.
 * Row taps go to the listener with the bound position, and removeItem keeps those positions
 * current by rebinding the rows that shift.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.socialconfig.DateFormatter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder>{
    private Context context;
    /**
     * Held by reference, so removeItem shrinks the caller's own list object as well.
     */
    private List<Comment> comments;
    /**
     * May stay null, and every click handler checks for that before calling it.
     */
    private CommentActionListener listener;
    public CommentAdapter(Context context){
        this.context = context;
    }
    public void setComments(List<Comment> comments){
        this.comments = comments;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_comment,parent,false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        final Comment comment = comments.get(position);
        // Both branches set a colour, so a recycled row never keeps another comment's highlight.
        if(comment.isHighlight()){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_item_highlight));
        }else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // Text and date are cleared first, so a recycled row shows neither when the new content or
        // date is missing.
        holder.contentText.setText("");
        holder.dateText.setText("");
        // A date appears only beside non-empty content, and a zero or negative dateTime leaves the
        // date blank.
        if (comment.content!=null && !comment.content.equals("")){
            holder.contentText.setText(comment.content);
            if (comment.dateTime > 0){
                holder.dateText.setText(DateFormatter.format(context,comment.dateTime));
            }
        }
        holder.nameText.setText("");
        if(comment.author != null){
            // getDisplayName() is compared directly, so a null display name would throw here.
            if (!comment.author.getDisplayName().equals("")){
                holder.nameText.setText(comment.author.getDisplayName());
            }
            if (comment.author.avatarUrl != null && !comment.author.avatarUrl.equals("")){
                // The default avatar shows while the image loads and again if the load fails;
                // fit() resizes the image to the view's measured size.
                RequestCreator requestCreator = Picasso.with(context).load(comment.author.avatarUrl);
                requestCreator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                requestCreator.fit();
                requestCreator.into(holder.avatarImage);
            } else {
                // Cancelling stops an earlier load for this recycled view from later replacing the
                // default avatar set next.
                Picasso.with(context).cancelRequest(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
            }
        }
        // Only the author of a comment gets the edit button
        if(AppState.currentUser!=null && AppState.currentUser.userId!=null
                && comment.authorId!=null && AppState.currentUser.userId.equals(comment.authorId)){
            // The listener is attached only when the button is shown, and it captures this
            // binding's comment and position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onEditClicked(view, comment, position);
                    }
                }
            });
            holder.editButton.setVisibility(View.VISIBLE);
        }else {
            holder.editButton.setVisibility(View.GONE);
        }

        // Name and avatar taps both report comment.author, which is null when the comment has
        // none.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onAuthorClicked(comment.author, position);
                }
            }
        });

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onAuthorClicked(comment.author, position);
                }
            }
        });
    }
    /**
     * Removes from the backing list, then notifies the view. notifyItemRemoved animates the gap,
     * and notifyItemRangeChanged rebinds the rows from position onward so their click handlers
     * capture their new positions. For example, removing position 1 of 5 leaves 4 comments, and
     * the row that was at 2 rebinds at 1 and then reports 1. A position outside the list throws
     * from List.remove.
     */
    public void removeItem(int position){
        comments.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,comments.size());
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setComments has not been called yet.
        return comments.size();
    }

    /**
     * Positions passed here are the adapter positions captured when the row was bound.
     */
    public interface CommentActionListener {
        void onEditClicked(View view, Comment comment, int position);
        void onAuthorClicked(User author, int position);
    }

    /**
     * Looks up the views of item_social_comment once per holder, so binding does not search the
     * view tree again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder{
        private TextView contentText;
        private TextView dateText;
        private TextView nameText;
        private ImageView avatarImage;
        private ImageButton editButton;

        public CommentViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.txt_item_comment_content);
            dateText = view.findViewById(R.id.txt_item_comment_date_time);
            nameText = view.findViewById(R.id.txt_item_comment_user_name);
            avatarImage = view.findViewById(R.id.imv_item_comment_avatar);
            editButton = view.findViewById(R.id.imv_item_comment_edit);
        }
    }
}
