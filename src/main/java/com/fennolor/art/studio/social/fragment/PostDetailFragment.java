package com.fennolor.art.studio.social.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.CommentAdapter;
import com.fennolor.art.studio.social.data.CommentManager;
import com.fennolor.art.studio.social.data.LoadingView;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.widget.WrapContentLinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The comment screen of one post: its caption and picture over its comments, oldest first, and a
 * box to add one. The current user's own comments can be deleted from their menu; an author's name
 * or avatar opens that profile. Comments whose ids are in the highlight list are marked.
 */
public class PostDetailFragment extends Fragment implements CommentAdapter.CommentActionListener {
    private FragmentActivity activity;
    private Post post;
    private User currentUser;
    private List<String> highlightCommentIds;
    private int layoutId;
    private int registerId;
    private boolean removePadding;
    private boolean changed;
    private boolean sending;
    private CommentAdapter adapter;
    private RecyclerView commentRecycler;
    private EditText commentInput;
    private ProfileFragment profileFragment;

    public static PostDetailFragment newInstance() {
        return new PostDetailFragment();
    }

    /**
     * The post's own comment list is shown and changed in place, so the caller's row sees new
     * comments. The row's position is kept by the caller.
     */
    public void setPost(Post post, User currentUser, int position) {
        this.post = post;
        this.currentUser = currentUser;
    }

    /**
     * The ids of the comments to mark. The feed passes the unseen comment ids of the notification
     * that opened the post, or null.
     */
    public void setHighlightCommentIds(List<String> highlightCommentIds) {
        this.highlightCommentIds = highlightCommentIds;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    public void setRemovePadding(boolean removePadding) {
        this.removePadding = removePadding;
    }

    /** True once a comment was added or removed here. */
    public boolean isChanged() {
        return changed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_comment, container, false);
        activity = getActivity();
        ((TextView) view.findViewById(R.id.txt_social_comment_caption)).setText(post.caption);
        if (!TextUtils.isEmpty(post.imagePath)) {
            Picasso.with(activity).load(post.imagePath).placeholder(R.color.place_holder_even).fit().centerCrop()
                    .into((ImageView) view.findViewById(R.id.imv_social_comment_post));
        }
        adapter = new CommentAdapter(activity);
        adapter.setComments(post.commentList);
        adapter.setListener(this);
        commentRecycler = view.findViewById(R.id.rcv_social_comment);
        commentRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setAdapter(adapter);
        commentInput = view.findViewById(R.id.edt_social_comment);
        view.findViewById(R.id.imb_social_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The back button goes the way of the back key, so the screen that opened this one can
        // redraw the post's row.
        view.findViewById(R.id.imb_social_comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        if (removePadding) {
            view.setPadding(0, 0, 0, 0);
        }

        // The loading view covers the screen until the comment authors arrive. Only then are the
        // highlights set and the list redrawn.
        final LoadingView loadingView = new LoadingView();
        loadingView.showLoading(activity, (ViewGroup) view, -1);
        loadingView.startAnimation();
        new CommentManager().loadCommentAuthors(post.commentList, new CommentManager.CommentsCallback() {
            @Override
            public void onAuthorsLoaded(List<Comment> comments) {
                loadingView.stopLoading();
                // Highlights are worked out again each time the view is created. A null id list
                // marks nothing.
                for (Comment comment : comments) {
                    comment.setHighlight(highlightCommentIds != null && highlightCommentIds.contains(comment.commentId));
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    private void sendComment() {
        // Only trimmed text is checked and sent, so a comment of spaces only is not sent.
        final String content = commentInput.getText().toString().trim();
        // One comment at a time, and only with text and a signed-in author.
        if (TextUtils.isEmpty(content) || sending || currentUser == null) {
            return;
        }
        // The flag is cleared on both a success and a failure result. Until then, further taps are
        // ignored.
        sending = true;
        CommentManager.addComment(post, content, System.currentTimeMillis(), currentUser, new CommentManager.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                sending = false;
                if (result) {
                    // addComment has appended the comment to the post's list.
                    changed = true;
                    commentInput.setText("");
                    adapter.notifyDataSetChanged();
                    // The list runs oldest first and has just had a comment appended, so its last
                    // index is the new comment and is at least 0.
                    commentRecycler.scrollToPosition(post.commentList.size() - 1);
                } else {
                    Toast.makeText(activity, R.string.connect_internet_problem, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onEditClicked(View view, final Comment comment, int position) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_edit_post_delete) {
                    removeComment(comment);
                }
                // Returning true marks every menu item as handled, including any that is not
                // delete.
                return true;
            }
        });
        popupMenu.show();
    }

    private void removeComment(final Comment comment) {
        CommentManager.removeComment(post, comment, new CommentManager.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // removeComment rewrites the stored post only, so the shown list drops it here.
                    changed = true;
                    // If the comment is no longer in the list, indexOf gives -1 and nothing is
                    // removed from the adapter.
                    int index = post.commentList.indexOf(comment);
                    if (index >= 0) {
                        adapter.removeItem(index);
                    }
                } else {
                    Toast.makeText(activity, R.string.connect_internet_problem, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAuthorClicked(User author, int position) {
        // Tapping your own name opens nothing. With no signed-in user, any author's profile opens.
        if (author != null && (currentUser == null || !currentUser.userId.equals(author.userId))) {
            // The profile is kept in a field so that handleBack can pass the back key to it while
            // it is showing.
            profileFragment = FragmentNavigator.showProfileFragmentWithListener(activity, author, author.userId, layoutId, registerId, null, false, removePadding, new ProfileFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Closes a profile opened from here first; otherwise this screen removes itself.
     */
    public void handleBack() {
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.onBackPressed();
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
