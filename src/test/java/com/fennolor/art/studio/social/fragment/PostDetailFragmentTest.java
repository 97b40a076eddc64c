/*
 * Opens PostDetailFragment for a post stored in a fresh Firebase database, then checks its
 * comments. Each comment row shows its author's name. The listed comment is highlighted. Sending
 * adds a trimmed comment by the current user, and the own comment's popup menu deletes it. Stored
 * comments and the rows on screen are checked after each change. A second test binds one
 * CommentAdapter view holder twice to show that a recycled row drops the previous author's avatar.
 * Unlike the data tests, this class does not extend SocialDataTest, so it starts Firebase itself
 * and only clears AppState.currentUser afterwards.
 */
package com.fennolor.art.studio.social.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fennolor.art.studio.social.data.SocialDataTest.idle;
import static com.fennolor.art.studio.social.data.SocialDataTest.read;
import static com.fennolor.art.studio.social.data.SocialDataTest.signedUp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.CommentAdapter;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Job 40: the comment screen shows a post's stored comments with their authors, adds and removes comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostDetailFragmentTest {

    @After
    public void signOut() {
        AppState.currentUser = null;
    }

    /** The rows on screen after a layout pass: the comment texts' parents. */
    private static RecyclerView laidOut(View root) {
        // The idle lets database callbacks finish before the layout pass binds the rows.
        idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return (RecyclerView) root.findViewById(R.id.rcv_social_comment);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAddsAndRemovesComments() {
        // No base-class setup runs here, so the app and its database are started in the test.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        signedUp("ann", "Ann");
        signedUp("bob", "Bob");
        User me = signedUp("me", "Me");
        Post stored = new Post("p1", "ann", "my cat", "", -1L, "/feeds/x", Post.TYPE_NORMAL);
        stored.commentList.add(new Comment("c1", "so cute", 5L, "bob"));
        // Writing the post and reading it back gives the fragment the same shape the database
        // returns.
        FirebaseDatabase.getInstance().getReference("Post/p1").setValue(stored);
        Post post = read("Post/p1", Post.class);
        // The current user becomes the author of sent comments and is the owner the edit icon is
        // checked against.
        AppState.currentUser = me;

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // The id list names c1, the comment that is then shown with the highlight colour.
        PostDetailFragment detail = FragmentNavigator.showPostDetailFragment(activity, container.getId(), container.getId(),
                post, 0, Collections.singletonList("c1"), false);
        RecyclerView comments = laidOut(container);

        assertEquals("my cat", ((TextView) activity.findViewById(R.id.txt_social_comment_caption)).getText().toString());
        assertEquals(1, comments.getChildCount());
        View bobsRow = comments.getChildAt(0);
        assertEquals("Bob", text(bobsRow, R.id.txt_item_comment_user_name));
        assertEquals("so cute", text(bobsRow, R.id.txt_item_comment_content));
        assertEquals(ContextCompat.getColor(activity, R.color.social_item_highlight), ((ColorDrawable) bobsRow.getBackground()).getColor());
        // Bob's comment is not the current user's, so its edit icon is hidden.
        assertEquals(View.GONE, bobsRow.findViewById(R.id.imv_item_comment_edit).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_social_comment)).setText("  hello  ");
        activity.findViewById(R.id.imb_social_comment_send).performClick();
        comments = laidOut(container);
        Post saved = read("Post/p1", Post.class);
        assertEquals(2, saved.commentList.size());
        assertEquals("hello", saved.commentList.get(1).content);
        assertEquals("me", saved.commentList.get(1).authorId);
        assertEquals(2, comments.getChildCount());
        assertEquals("Me", text(comments.getChildAt(1), R.id.txt_item_comment_user_name));
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_social_comment)).getText().toString());
        // Adding a comment marks the fragment as changed.
        assertTrue(detail.isChanged());

        // The own comment's menu deletes it.
        comments.getChildAt(1).findViewById(R.id.imv_item_comment_edit).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a view that holds one as
        // android.R.id.list.
        ListView menu = popup instanceof ListView ? (ListView) popup : (ListView) popup.findViewById(android.R.id.list);
        // Item 0 of the own comment's menu deletes it.
        menu.performItemClick(null, 0, 0);
        comments = laidOut(container);
        assertEquals(1, read("Post/p1", Post.class).commentList.size());
        assertEquals(1, comments.getChildCount());
        // The Post object passed to the fragment also ends with a single comment.
        assertEquals(1, post.commentList.size());

        // handleBack removes the fragment, leaving the manager empty.
        detail.handleBack();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aRecycledRowShowsTheDefaultAvatarForAnAuthorWithout() throws Exception {
        // Ann's comment has a 24x24 PNG file as its avatar URL, while Bob's author has no avatar
        // URL set.
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "ann.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Comment anns = new Comment("c1", "hi", 5L, "ann");
        anns.author = new User();
        anns.author.avatarUrl = Uri.fromFile(picture).toString();
        Comment bobs = new Comment("c2", "yo", 6L, "bob");
        bobs.author = new User();
        CommentAdapter adapter = new CommentAdapter(app);
        adapter.setComments(Arrays.asList(anns, bobs));
        // One view holder is bound to Ann and then to Bob, in the way a recycled row is reused.
        CommentAdapter.CommentViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        ImageView avatar = (ImageView) row.itemView.findViewById(R.id.imv_item_comment_avatar);
        avatar.layout(0, 0, 48, 48);
        adapter.bindViewHolder(row, 0);
        // Polls until Picasso has put Ann's bitmap into the avatar view.
        for (int i = 0; i < 500 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            // Picasso hands over finished loads in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        adapter.bindViewHolder(row, 1);
        // After rebinding to Bob, the avatar shows the default GradientDrawable instead of Ann's
        // bitmap.
        assertTrue(avatar.getDrawable() instanceof GradientDrawable);
    }
}
