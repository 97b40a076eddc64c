/*
 * Exercises PostManager and HashTagFeed against the database. The tests cover uploading a post
 * with an image and tags, deleting it with or without its user, paging the main and hash tag
 * feeds, liking and unliking, and not-funny marks hiding a post from tag feeds. upload writes a
 * small image file and passes it to the shared uploaded helper. page runs one fetchPagedPosts call
 * and returns the first list delivered once idle() has run. Each test then reads the stored nodes
 * back by path and compares them with what the manager was given.
 */
package com.fennolor.art.studio.social.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostManagerTest extends SocialDataTest {
    /**
     * A short fixed byte array, compared byte for byte with the file the upload stores.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private static Post upload(User user, String caption, String... tags) throws Exception {
        // Every call rewrites the same cache file name, so each upload starts from the same bytes.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(IMAGE);
        }
        return uploaded(image, user, caption, tags);
    }

    /**
     * result.get(0) throws if the listener was not called during idle(); only the first delivered
     * list is returned.
     */
    private static List<Post> page(String cursor, int count) {
        final List<List<Post>> result = new ArrayList<>();
        new PostManager().fetchPagedPosts(cursor, count, new PostManager.PostListListener() {
            @Override
            public void onPostsLoaded(List<Post> postList) {
                result.add(postList);
            }
        });
        idle();
        return result.get(0);
    }

    private static List<String> ids(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.postId);
        }
        return ids;
    }

    @Test
    public void postWithImageStoresPostTagsAndAuthorListAndDeleteRemovesThem() throws Exception {
        User ann = signedUp("ann", "Ann");
        long before = System.currentTimeMillis();
        Post post = upload(ann, "hello", "funny", "cat");

        Post stored = read("Post/" + post.postId, Post.class);
        assertEquals("ann", stored.authorId);
        assertEquals("hello", stored.caption);
        // The stored time is the negated creation time. A post made at 1700000000000 is stored as
        // -1700000000000, so negating it must fall between before and now, and sorting ascending
        // puts the newest post first.
        assertTrue(-stored.dateTime >= before && -stored.dateTime <= System.currentTimeMillis());
        assertTrue(stored.imageStorageName.startsWith("/feeds/ann_"));
        // imagePath is a URI whose path names a local file here, so the bytes can be read back and
        // later checked for deletion.
        File uploaded = new File(Uri.parse(stored.imagePath).getPath());
        assertArrayEquals(IMAGE, Files.readAllBytes(uploaded.toPath()));
        // Each tag gets its own HashTag/<tag>/<postId> entry, visible with hide false.
        assertEquals(Boolean.FALSE, read("HashTag/funny/" + post.postId + "/hide"));
        assertEquals(Boolean.FALSE, read("HashTag/cat/" + post.postId + "/hide"));
        assertEquals(1L, read("User/ann/postCount"));
        assertEquals(Boolean.TRUE, read("User/ann/postIdList/" + post.postId));

        // After deletion the whole HashTag node is gone because these two entries were its only
        // children, postCount is back to 0, and postIdList disappears.
        new PostManager().deletePost(null, stored, ann, Arrays.asList("funny", "cat"));
        idle();
        assertNull(read("Post/" + post.postId));
        assertFalse(uploaded.exists());
        assertNull(read("HashTag"));
        assertEquals(0L, read("User/ann/postCount"));
        assertNull(read("User/ann/postIdList"));

        // With no user given, the post, its image and its tags go all the same.
        stored = read("Post/" + upload(ann, "again", "cat").postId, Post.class);
        // With a null user the user nodes are not checked; only the post, its image file and its
        // tag entries must go.
        new PostManager().deletePost(null, stored, null, Arrays.asList("cat"));
        idle();
        assertNull(read("Post"));
        assertFalse(new File(Uri.parse(stored.imagePath).getPath()).exists());
        assertNull(read("HashTag"));
    }

    @Test
    public void feedPagesComeNewestFirstWithoutRepeats() throws Exception {
        User ann = signedUp("ann", "Ann");
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Inserting each id at the front leaves the last upload first, so the list reads
            // newest first.
            newestFirst.add(0, upload(ann, "post " + i, "cat").postId);
        }
        Comparator<Post> feedOrder = new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                // Ascending order of the negated times is newest first, matching newestFirst.
                return Long.compare(a.dateTime, b.dateTime);
            }
        };

        // Main feed: the next page ends at the first post of the last one, which comes back as the
        // last of the page and is dropped.
        List<Post> first = page(null, 3);
        assertEquals("Ann", first.get(0).author.displayName);
        List<Post> second = page(first.get(0).postId, 3);
        // The overlap post is removed from the second page, leaving 3 + 2 = 5 distinct posts that
        // must equal all uploads in order.
        assertEquals(first.get(0).postId, second.remove(second.size() - 1).postId);
        List<Post> feed = new ArrayList<>(first);
        feed.addAll(second);
        Collections.sort(feed, feedOrder);
        assertEquals(newestFirst, ids(feed));
        // Paging from the head of the second page yields one post, the overlap alone, so nothing
        // older is left.
        assertEquals(1, page(second.get(0).postId, 3).size());

        // Two pages asked of one manager at once (the feed reloading while a page loads) each come
        // back once.
        final List<List<Post>> pages = new ArrayList<>();
        PostManager.PostListListener collect = new PostManager.PostListListener() {
            @Override
            public void onPostsLoaded(List<Post> postList) {
                pages.add(postList);
            }
        };
        PostManager manager = new PostManager();
        manager.fetchPagedPosts(first.get(0).postId, 3, collect);
        // Both requests share one manager; exactly two deliveries show neither page was lost or
        // delivered twice.
        manager.fetchPagedPosts(null, 3, collect);
        idle();
        assertEquals(2, pages.size());

        // Hash tag feed: the same paging over HashTag/cat.
        final List<Post> tagFeed = new ArrayList<>();
        final Map<String, String> cursors = new HashMap<>();
        // Maps each tag to the id of the last post seen; null starts the tag from the newest post.
        cursors.put("cat", null);
        for (int i = 0; i < 3; i++) {
            // A copy is passed so the callback's clear and putAll do not alter the map the feed is
            // reading.
            new HashTagFeed().loadPostsByHashTags(new HashMap<>(cursors), 3, new HashTagFeed.FeedCallback() {
                @Override
                public void onLoaded(Map<String, String> lastHashTagPost, List<Post> posts) {
                    cursors.clear();
                    cursors.putAll(lastHashTagPost);
                    if (posts != null) {
                        tagFeed.addAll(posts);
                    }
                }
            });
            idle();
        }
        // Three rounds of 3 cover the 5 posts; the empty cursor map shows the tag ran out, and the
        // sorted result has every post once.
        assertTrue(cursors.isEmpty());
        Collections.sort(tagFeed, feedOrder);
        assertEquals(newestFirst, ids(tagFeed));
    }

    @Test
    public void likeAndUnlikeUpdateThePostAndTheAuthorsNotification() throws Exception {
        User ann = signedUp("ann", "Ann");
        User bob = signedUp("bob", "Bob");
        Post post = upload(ann, "hello", "cat");
        final Boolean[] result = new Boolean[1];
        NotificationHelper.ResultCallback callback = new NotificationHelper.ResultCallback() {
            @Override
            public void onComplete(boolean success) {
                result[0] = success;
            }
        };

        new PostManager().likePost(post, bob, callback);
        idle();
        assertTrue(result[0]);
        Post stored = read("Post/" + post.postId, Post.class);
        assertEquals(Collections.singletonList("bob"), stored.likedList);
        assertEquals("bob", stored.likeDateTimeList.get(0).authorId);
        Notification notification = read("User/ann", User.class).notificationsList.get(0);
        assertEquals(Notification.TYPE_LIKE, notification.type);
        assertEquals(post.postId, notification.postId);
        assertEquals("bob", notification.listUser.get(0).userId);
        assertTrue(notification.getDateTime() > 0);

        // A second like by the same user reports false and leaves a single entry in likedList.
        new PostManager().likePost(post, bob, callback);
        idle();
        assertFalse(result[0]);
        assertEquals(1, read("Post/" + post.postId, Post.class).likedList.size());

        new PostManager().unlikePost(post, bob, callback);
        idle();
        assertTrue(result[0]);
        stored = read("Post/" + post.postId, Post.class);
        assertTrue(stored.likedList.isEmpty() && stored.likeDateTimeList.isEmpty());
        assertTrue(read("User/ann", User.class).notificationsList.isEmpty());
        // The in-memory post passed to unlikePost also reports not liked afterwards.
        assertFalse(post.isLiked());
    }

    @Test
    public void enoughNotFunnyMarksHideThePostFromTheFunnyTags() throws Exception {
        Map<String, Object> funny = new HashMap<>();
        funny.put("name", "Funny");
        funny.put("hashTagList", Arrays.asList("Meme"));
        Map<String, Object> config = new HashMap<>();
        // With a threshold of 2, one mark must leave the post visible and a second must hide it.
        config.put("notFunnyToHide", 2);
        config.put("hashTagCategory", Collections.singletonList(funny));
        FirebaseDatabase.getInstance().getReference("Config").setValue(config);
        // The fetched config is stored in AppState.config before any post is marked.
        ConfigStore.fetchConfig(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                AppState.config = snapshot.getValue(com.fennolor.art.studio.social.model.Config.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertEquals("Meme", AppState.config.hashTagCategory.get(0).hashTagList.get(0));
        Post post = upload(signedUp("ann", "Ann"), "joke", "meme", "cat");
        List<String> tags = Arrays.asList("Meme", "cat");

        // The tag list spells "Meme" as the category does, while the stored tag node is
        // HashTag/meme; one mark stays below the threshold, so hide is still false.
        new PostManager().markNotFunny(read("Post/" + post.postId, Post.class), signedUp("bob", "Bob"), tags);
        idle();
        assertEquals(Boolean.FALSE, read("Post/" + post.postId + "/notFunnyList/bob/hide"));
        assertEquals(Boolean.FALSE, read("HashTag/meme/" + post.postId + "/hide"));

        // Read after bob's mark, so the post cid marks already carries bob's entry and cid's mark
        // makes the count 2.
        Post seenByCid = read("Post/" + post.postId, Post.class);
        new PostManager().markNotFunny(seenByCid, signedUp("cid", "Cid"), tags);
        idle();
        assertEquals(2, read("Post/" + post.postId, Post.class).getNotFunnyCount());
        assertEquals(Boolean.TRUE, read("HashTag/meme/" + post.postId + "/hide"));
        // cat is not in the Funny category, so its entry stays visible while meme is hidden.
        assertEquals(Boolean.FALSE, read("HashTag/cat/" + post.postId + "/hide"));
        final List<List<Post>> memeFeed = new ArrayList<>();
        new HashTagFeed().queryHashTagPosts(null, "meme", 10, false, new HashTagFeed.PostListCallback() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
                memeFeed.add(posts);
            }
        });
        idle();
        // The meme feed's only post is hidden, so the query delivers null rather than a list.
        assertNull(memeFeed.get(0));

        // Unmarking with cid's stored user removes only cid's entry, leaving bob's mark in place.
        new PostManager().unmarkNotFunny(seenByCid, read("User/cid", User.class));
        idle();
        assertEquals(Collections.singleton("bob"), read("Post/" + post.postId, Post.class).notFunnyList.keySet());
    }
}
