/*
 * Records which posts carry each hash tag under the "HashTag" node and pages through those tags to
 * build a feed. Each tag node holds one child per post id, and its value says whether that post is
 * hidden. loadPostsByHashTags splits the requested page size across the tags and calls
 * queryHashTagPosts once per tag. It merges the answers, dropping duplicates and cursor posts,
 * then marks posts the current user liked and attaches authors before reporting. Callbacks that
 * check cancelled are suppressed once it is set, and answeredTags is shared by the instance and
 * reset at the start of each load.
 */
package com.fennolor.art.studio.social.data;

import android.text.TextUtils;

import com.fennolor.art.studio.social.model.HashTagInMain;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashTagFeed {
    /**
     * Counts the tags whose query has answered in the current loadPostsByHashTags call. The merge
     * finishes when it reaches the number of tags.
     */
    private int answeredTags;
    /**
     * When true, the result callbacks that check it are skipped, but queries already started still
     * run.
     */
    private boolean cancelled;

    public interface FeedCallback {
        void onLoaded(final Map<String, String> lastHashTagPost, List<Post> posts);
    }

    public interface PostListCallback{
        void onPostsLoaded(List<Post> posts);
    }

    private static DatabaseReference hashTagReference() {
        return FirebaseDatabase.getInstance().getReference("HashTag");
    }

    /**
     * save hash tag for post
     */
    public static void saveHashTagPosts(String postId, List<String> hashTags, boolean isHiddenPost) {
        // A null or empty tag list returns without touching the database.
        if (hashTags == null || hashTags.size() <= 0)
            return;
        // build hash tag object to be save
        Map<String, Object> hashTagMap = new HashMap<>();
        for (String tag : hashTags) {
            // Keys are "tag/postId" paths, so one multi-path updateChildren writes every tag entry
            // together. For example, tags "cat" and "sky" for post p1 set "cat/p1" and "sky/p1",
            // while other posts under those tags stay untouched.
            String key = tag + "/" + postId;
            hashTagMap.put(key, new HashTagInMain().toMap(isHiddenPost));
        }
        hashTagReference().updateChildren(hashTagMap);
    }

    /**
     * remove hash tag "posts" object
     */
    public static void removeHashTagPosts(String postId, List<String> hashTags) {
        if (hashTags == null || hashTags.size() <= 0)
            return;
        // build hash tag object to be save
        Map<String, Object> hashTagMap = new HashMap<>();
        for (String tag : hashTags) {
            String key = tag + "/" + postId;
            // A null value in updateChildren deletes that path, so this removes the post from each
            // listed tag in one update.
            hashTagMap.put(key, null);
        }
        hashTagReference().updateChildren(hashTagMap);
    }

    /**
     * update loading state, if loading is cancelled
     *
     * @param cancelled is cancelled? true - yes; false - no
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * load all stickers of specific hash tags from db
     *
     * @param hashTagCursors hash tags (key) and the last post id (value) of each tag that has been loaded
     * @param cursorFeedSize feed size of each cursor request
     * @param callback       loading callback
     */
    public void loadPostsByHashTags(final Map<String, String> hashTagCursors, final int cursorFeedSize, final FeedCallback callback) {
        if (hashTagCursors != null && hashTagCursors.size() > 0) {
            // reset query counter
            answeredTags = 0;
            final int totalRequests = hashTagCursors.size();
            // last cursor post of each tag (after loading the current reload)
            final Map<String, String> latestTagCursor = new HashMap<>();
            // post list after loading current reload
            final List<Post> latestPosts = new ArrayList<>();
            // done ignores the list it is handed and reports latestTagCursor and latestPosts
            // instead. The per-tag answers filled these, and loadLikedAndAuthors marked liked
            // posts on the same objects.
            final PostListCallback done = new PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    if (callback != null && !cancelled) {
                        callback.onLoaded(latestTagCursor, latestPosts);
                    }
                }
            };
            // query hash tag, at least 2 posts per tag
            int postsOfTag = cursorFeedSize / hashTagCursors.size();
            // The page is split evenly with a floor of two per tag. For example, 10 posts over 3
            // tags gives 10/3 = 3 each, while 10 over 8 tags gives 1, which is raised to 2. A
            // cursor query spends one of its results on the cursor post itself.
            if (postsOfTag < 2) {
                postsOfTag = 2;
            }
            // defined last post of tag
            for (Map.Entry<String, String> entry : hashTagCursors.entrySet()) {
                final String cursor = entry.getValue();
                final String tag = entry.getKey();
                // A final copy, so the answer callback can compare against the size that was asked
                // for.
                final int requestedPostsOfTag = postsOfTag;
                // Each tag's query runs on its own and answers asynchronously, and the last answer
                // triggers the final step.
                queryHashTagPosts(cursor, tag, postsOfTag, false, new PostListCallback() {
                    @Override
                    public void onPostsLoaded(List<Post> newPosts) {
                        answeredTags++;
                        if (newPosts != null && newPosts.size() > 0) {
                            // A single result is kept only on a first load. With a cursor, the
                            // lone post is taken to be the cursor post already shown, and no
                            // cursor is recorded for the tag.
                            if (newPosts.size() == 1) {
                                // first load, no need to add last cursor post for db cursor
                                if (TextUtils.isEmpty(cursor)) {
                                    // remove duplicate post (only for first load)
                                    removeDuplicates(latestPosts, newPosts);
                                    // add new posts
                                    latestPosts.addAll(newPosts);
                                }
                            } else {
                                // remove last post when loading with a cursor
                                if (!TextUtils.isEmpty(cursor)) {
                                    // endAt(cursor) includes the cursor key itself, so the last
                                    // entry is treated as the post already shown and removed. For
                                    // example, asking for 3 and getting 3 leaves 2, and since 2 +
                                    // 1 >= 3 the tag keeps a cursor.
                                    newPosts.remove(newPosts.size() - 1);
                                    if (newPosts.size() + 1 >= requestedPostsOfTag) {
                                        // add latest key to map if reaching desired postSize
                                        latestTagCursor.put(tag, newPosts.get(0).postId);
                                    }
                                } else {
                                    // On a first load, a full page such as 3 of 3 records the
                                    // first post's id as the tag's next cursor, while a shorter
                                    // page records none. A tag missing from latestTagCursor has no
                                    // further page recorded.
                                    if (newPosts.size() >= requestedPostsOfTag) {
                                        // add latest key to map if reaching desired postSize
                                        latestTagCursor.put(tag, newPosts.get(0).postId);
                                    }
                                }
                                // remove duplicate posts
                                removeDuplicates(latestPosts, newPosts);
                                // add to latest list
                                latestPosts.addAll(newPosts);
                            }
                        }
                        // Runs on the last answer even when that answer brought no posts, since a
                        // null answer still raises the counter.
                        if (answeredTags >= totalRequests) {
                            loadLikedAndAuthors(latestPosts, done);
                        }
                    }
                });
            }
        } else {
            // not found any hash tags
            if (callback != null && !cancelled) {
                // With no tags, the callback gets null for both the cursors and the posts, unless
                // the load was cancelled.
                callback.onLoaded(null, null);
            }
        }
    }

    /**
     * Removes from targetPosts every post whose id already appears in srcPosts, walking backwards
     * so remove(i) skips nothing. Repeats within targetPosts itself are kept.
     */
    private void removeDuplicates(List<Post> srcPosts, List<Post> targetPosts) {
        for (int i = targetPosts.size() - 1; i >= 0; i--) {
            Post post = targetPosts.get(i);
            // check existence
            if (containsPost(post, srcPosts)) {
                targetPosts.remove(i);
            }
        }
    }

    /**
     * A linear match on postId, so merging m new posts into n existing ones costs n × m
     * comparisons.
     */
    private boolean containsPost(Post post, List<Post> srcPosts) {
        for (Post p : srcPosts) {
            if (p.postId.equals(post.postId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * load posts from each hash tags
     */
    public void queryHashTagPosts(final String cursor, String hashTag, int feedSize, final boolean fullDetailPosts,final PostListCallback callback) {
        Query query;
        // Only a null cursor takes the first-page branch, and any other value pages with endAt.
        if (cursor == null) {
            // query the first time
            query = hashTagReference().child(hashTag.toLowerCase()).orderByKey().limitToLast(feedSize);
        } else {
            // load next page
            query = hashTagReference().child(hashTag.toLowerCase()).orderByKey().endAt(cursor).limitToLast(feedSize);
        }
        // query and get latest posts
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if (dataSnapshot.getChildren()!=null) {
                        List<String> postIds = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            if (child != null) {
                                // Each child key is a post id with a HashTagInMain value. Entries
                                // flagged hide are skipped, so a page can hold fewer posts than
                                // feedSize.
                                HashTagInMain hashTagInMain = child.getValue(HashTagInMain.class);
                                if (!hashTagInMain.hide) {
                                    postIds.add(child.getKey());
                                }
                            }
                        }
                        // The visible ids are fetched through PostManager. fullDetailPosts decides
                        // whether liked flags and authors are attached before reporting.
                        if (postIds.size() > 0) {
                            new PostManager()
                                    .fetchPostsByIds(postIds, new PostManager.PostListListener() {
                                        @Override
                                        public void onPostsLoaded(List<Post> posts) {
                                            if (fullDetailPosts){
                                                loadLikedAndAuthors(posts,callback);
                                            } else {
                                                if (callback != null && !cancelled) {
                                                    callback.onPostsLoaded(posts);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            // Every path that finds no visible post reports null rather than an
                            // empty list, unless the load was cancelled.
                            if (callback != null && !cancelled) {
                                callback.onPostsLoaded(null);
                            }
                        }
                    } else {
                        if (callback != null && !cancelled) {
                            callback.onPostsLoaded(null);
                        }
                    }
                } else {
                    if (callback != null && !cancelled) {
                        callback.onPostsLoaded(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null && !cancelled) {
                    callback.onPostsLoaded(null);
                }
            }
        });

    }

    /**
     * load liked and author information of posts
     * @param posts list of posts
     */
    private void loadLikedAndAuthors(final List<Post> posts, final PostListCallback callback) {
        // Null or empty input reports null.
        if (posts != null && posts.size() > 0) {
            List<String> userIds = new ArrayList<>();
            for (Post post : posts) {
                // get posts liked by current user
                if (AppState.currentUser!=null) {
                    // A post is marked liked when the current user's id is in its likedList, and
                    // with no signed-in user no post is marked.
                    for (String userKey : post.likedList) {
                        if (userKey.equals(AppState.currentUser.userId)) {
                            post.setLikedByCurrentUser(true);
                            break;
                        }
                    }
                }
                // Author ids are gathered once each, as far as CommonUtils.containsExact finds
                // them already listed. They are then handed to UserService.attachAuthors together
                // with the posts.
                if (!CommonUtils.containsExact(post.authorId, userIds)) {
                    userIds.add(post.authorId);
                }
            }
            if (userIds.size() > 0) {
                // attach authors
                new UserService().attachAuthors(userIds, posts, new UserService.PostsCallback() {
                    @Override
                    public void onPostsLoaded(List<Post> posts) {
                        // This path does not check cancelled itself, so callers such as done must
                        // check it.
                        if (callback != null) {
                            callback.onPostsLoaded(posts);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onPostsLoaded(null);
                }
            }
        } else {
            if (callback != null) {
                callback.onPostsLoaded(null);
            }
        }
    }

}
