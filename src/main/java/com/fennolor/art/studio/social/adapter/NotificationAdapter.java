/*
 * Binds a list of Notification records to rows that read as a sentence, such as a name followed by
 * "recently liked your post". Each row also gets a highlight when unread, a formatted date and the
 * first user's avatar. The sentence joins up to two display names from listUser with a count of
 * the remaining users and a phrase chosen by the notification type. Only the first user in
 * listUser supplies the date and the avatar. Taps report the position and the notification to the
 * listener.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.socialconfig.DateFormatter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private Context context;
    private List<Notification> notifications;
    private OnNotificationClickListener listener;


    public interface OnNotificationClickListener {
        void onItemClick(int position, Notification notification);
    }

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        // Kept by reference, so later changes to this list show up only after the caller notifies
        // the adapter.
        this.notifications = notifications;
    }

    public void setListener(OnNotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_social_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Notification notification = notifications.get(position);
        // A null entry skips all binding for that row.
        if (notification != null) {
            // Both branches set a color, so a recycled holder never keeps the background of an
            // earlier row.
            if (!notification.seen) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_item_highlight));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            String action = "";
            // Any type other than like, comment, reply and follow leaves the action text
            // empty.
            if (notification.type == Notification.TYPE_LIKE) {
                action = "liked your post";
            } else if (notification.type == Notification.TYPE_COMMENT) {
                action = "commented on your post";
            } else if (notification.type == Notification.TYPE_REPLY) {
                action = "replied to your comment";
            } else if (notification.type == Notification.TYPE_FOLLOW) {
                action = "started following you";
            }


            // Worked examples: one user gives "A recently liked your post", two users give "A and
            // B recently …", three give "A , B and 1 other people recently …", and five give "A ,
            // B and 3 others people recently …". An empty listUser sets no text.
            if (notification.listUser.size() == 1){
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(MediaUtils.formatDisplayName(notification.listUser.get(0).displayName));
                builder.append(" recently ");
                builder.append(action);
                holder.content.setText(builder);
            }
            else if (notification.listUser.size() == 2){
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(MediaUtils.formatDisplayName(notification.listUser.get(0).displayName));
                builder.append(" and ");
                builder.append(MediaUtils.formatDisplayName(notification.listUser.get(1).displayName));
                builder.append(" recently ");
                builder.append(action);
                holder.content.setText(builder);
            }
            else if (notification.listUser.size() > 2){
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(MediaUtils.formatDisplayName(notification.listUser.get(0).displayName));
                builder.append(" , ");
                builder.append(MediaUtils.formatDisplayName(notification.listUser.get(1).displayName));
                // Number of users beyond the two that are named; for 5 users this is 3.
                int unnamedCount = notification.listUser.size() - 2;
                builder.append(" and " + unnamedCount + (unnamedCount > 1 ? " others ":" other ") +"people recently ");
                builder.append(action);
                holder.content.setText(builder);
            }

            if (notification.listUser.size() > 0){
                // The date shows only when the timestamp is positive and is hidden otherwise. An
                // empty listUser leaves both the date and the avatar untouched.
                if (notification.listUser.get(0).getDateTime() > 0) {
                    holder.dateTime.setVisibility(View.VISIBLE);
                    holder.dateTime.setText(DateFormatter.format(context, notification.listUser.get(0).getDateTime()));
                } else {
                    holder.dateTime.setVisibility(View.GONE);
                }
            }


            if (notification.listUser.size() > 0){
                // With no avatar URL the default avatar shows, so a recycled holder drops a
                // previous avatar and any load still running for it.
                if (notification.listUser.get(0).avatarUrl != null && !notification.listUser.get(0).avatarUrl.equals("")) {
                    RequestCreator requestCreator = Picasso.with(context)
                            .load(notification.listUser.get(0).avatarUrl);
                    requestCreator.placeholder(R.drawable.ic_avatar_user_2)
                            .error(R.drawable.ic_avatar_user_2);
                    // fit() scales the avatar to the measured bounds of the ImageView.
                    requestCreator.fit();
                    requestCreator.into(holder.avatar);
                } else {
                    Picasso.with(context).cancelRequest(holder.avatar);
                    holder.avatar.setImageResource(R.drawable.ic_avatar_user_2);
                }
            }

            // The listener is read at click time, so one set after binding still receives taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(position, notification);
                    }
                }
            });


        }

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView content, dateTime;
        private ImageView avatar;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.txt_item_notification_content);
            avatar = itemView.findViewById(R.id.imv_item_notification_avatar);
            dateTime = itemView.findViewById(R.id.txt_item_notification_date_time);
        }
    }
}
