/*
 * Reads and writes posts under the "Post" node of Firebase Realtime Database and keeps related
 * data in step: the author's post count and post id list through UserService, the post image
 * through ImageStorage, and tag entries through HashTagFeed. Fetch methods use one-time reads and
 * mark a post liked when AppState.currentUser's id is in its likedList. Some also load the author
 * and set whether the current user follows them, then call the listener once every pending
 * callback has been counted. Creating a post gets server time, uploads the image, gets the
 * download URL and writes the record, in that order. Likes and not-funny marks change the local
 * Post at once and then update the stored record.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.net.Uri;

import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Like;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostManager {

    /**
     * Receives one post, or null when it is missing, cannot be parsed, or the read was cancelled.
     */
    public interface PostListener {
        void onPostLoaded(Post post);
    }

    /**
     * onCreated comes after the image has uploaded and the record write has been issued; onError
     * comes when the upload or the download-URL step failed.
     */
    public interface PostCreateListener {
        void onError();

        void onCreated(Post post);
    }

    /**
     * Builds a fresh reference on each call; each child of this node is keyed by its postId.
     */
    public static DatabaseReference postsRef() {
        return FirebaseDatabase.getInstance().getReference().child("Post");
    }

    /**
     * delete post, its image and its hash tag entries
     *
     * @param activity the calling activity
     * @param post     the post model
     */
    public void deletePost(Activity activity, Post post, User user, List<String> hashTags) {
        // Does nothing without a post id. The record and a non-empty image are removed, the user's
        // count and id list are updated only when a user is given, and tag entries are removed in
        // either case.
        if (post != null && post.postId != null) {
            postsRef().child(post.postId).removeValue();
            if (post.imageStorageName != null && !post.imageStorageName.equals("")) {
                ImageStorage.deleteImage(activity, post.imageStorageName);
            }
            if (user != null) {
                // update post count
                int count = user.postCount - 1;
                // A stored count of 0 would become -1; clamping keeps it at 0 both locally and in
                // UserService.
                if (count < 0) {
                    count = 0;
                }
                user.postCount = count;
                UserService.updatePostCount(user.userId, user.postCount);
                UserService.removePostId(user.userId, post.postId);
                // Keeps the local user's id map matching the remote removal just issued.
                user.postIdList.remove(post.postId);
            }
            // remove hash tags
            HashTagFeed.removeHashTagPosts(post.postId, hashTags);
        }
    }

    /**
     * One read of a single post; callers parse the snapshot themselves.
     */
    public static void fetchPost(final String postId, ValueEventListener postListener) {
        postsRef().child(postId).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Runs two reads in sequence: the post first, then its author through UserService. The
     * listener is called from inside the author callback, not from the outer one.
     */
    public static void fetchPostDetail(final String postId, final PostListener listener) {
        postsRef().child(postId).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null snapshot, a post that does not parse and a cancelled read all give
                // onPostLoaded(null).
                if (snapshot == null) {
                    if (listener != null) {
                        listener.onPostLoaded(null);
                    }
                    return;
                }
                final Post post = snapshot.getValue(Post.class);
                if (post == null) {
                    if (listener != null) {
                        listener.onPostLoaded(null);
                    }
                } else {
                    // add liked state
                    if (AppState.currentUser != null) {
                        // Scans for the current user's id and stops at the first match. Without a
                        // signed-in user the liked flag keeps its default.
                        for (String id : post.likedList) {
                            if (id.equals(AppState.currentUser.userId)) {
                                post.setLikedByCurrentUser(true);
                                break;
                            }
                        }
                    }

                    UserService.listen(post.authorId, new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot != null) {
                                User user = snapshot.getValue(User.class);
                                if (user != null) {
                                    post.author = user;
                                    // add followed state
                                    if (AppState.currentUser != null) {
                                        for (String id : user.followerList) {
                                            if (id.equals(AppState.currentUser.userId)) {
                                                post.author.followByCurrentUser(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Also reached when the author record is missing or does not parse, so
                            // the post is delivered with its author unset.
                            if (listener != null) {
                                listener.onPostLoaded(post);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A cancelled author read drops the whole result, whereas a missing
                            // author still delivers the post.
                            if (listener != null) {
                                listener.onPostLoaded(null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (listener != null) {
                    listener.onPostLoaded(null);
                }
            }
        });
    }

    public interface PostListListener {
        void onPostsLoaded(List<Post> postList);
    }

    /**
     * fetch all posts by the given author
     *
     * @param user     post author
     * @param listener fetch events
     */
    public void fetchUserPosts(final User user, final PostListListener listener) {
        // Queries by the authorId child equal to user.userId. A cancelled query gives null; no
        // matches give an empty list. Hidden posts are not filtered out here.
        postsRef().orderByChild("authorId").equalTo(user.userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if (listener != null) {
                    listener.onPostsLoaded(null);
                }
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<Post> postList = new ArrayList<>();

                if (snapshot != null && snapshot.getChildren() != null) {
                    Post post = null;
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        if (postSnapshot != null) {
                            post = postSnapshot.getValue(Post.class);
                            if (post != null) {
                                postList.add(post);
                            }
                        }
                    }
                    // add relation state to posts
                    for (Post p : postList) {
                        // add liked state
                        if (AppState.currentUser != null) {
                            // Marks the post liked when the current user's id is in its likedList.
                            for (String id : p.likedList) {
                                if (id.equals(AppState.currentUser.userId)) {
                                    p.setLikedByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        // Every post gets the passed user as its author without another read, and
                        // no followed state is set.
                        p.author = user;
                    }
                    if (listener != null) {
                        listener.onPostsLoaded(postList);
                    }
                } else {
                    if (listener != null) {
                        listener.onPostsLoaded(postList);
                    }
                }
            }

        });
    }

    /**
     * Completion counters are fields shared by every call on this instance; each fetch resets its
     * counter, so two fetches of the same kind running at once on one manager mix their counts.
     * fetchPagedPosts, which the feed may start again on its one manager while a page is still
     * loading, keeps its counter in the call instead.
     */
    private int completedPostFetches;
    private int completedUserPostFetches;

    /**
     * fetch the visible posts with the given ids
     *
     * @param listener fetch events
     */
    public void fetchPostsByIds(final List<String> postIds, final PostListListener listener) {
        // Starts one read per id in parallel and collects the results into a shared list. An empty
        // or null id list gives null rather than an empty list.
        if (postIds != null && postIds.size() > 0) {
            completedPostFetches = 0;
            final int count = postIds.size();
            final List<Post> postList = new ArrayList<>();
            for (String postId : postIds) {
                fetchPost(postId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The shared counter rises once per callback, on success or cancel, and
                        // the list is delivered when the counter reaches the number of ids.
                        completedPostFetches++;
                        Post post = snapshot.getValue(Post.class);
                        // Missing posts and posts with hide set are left out, so the list can be
                        // shorter than the ids, and its order follows callback arrival, not id
                        // order. Example: three ids with one hidden post give two posts after the
                        // third callback. No liked state or author is set here.
                        if (post != null && !post.hide) {
                            postList.add(post);
                        }
                        if (listener != null && completedPostFetches >= count) {
                            listener.onPostsLoaded(postList);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        completedPostFetches++;
                        if (listener != null && completedPostFetches >= count) {
                            listener.onPostsLoaded(postList);
                        }
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.onPostsLoaded(null);
            }
        }
    }

    /**
     * fetch the posts listed in the user's post id list
     *
     * @param listener fetch events
     */
    public void fetchUserPostList(final User user, final PostListListener listener) {
        // Reads every post whose id is a key of user.postIdList; the map's values are ignored. An
        // empty or null map gives null.
        if (user.postIdList != null && user.postIdList.size() > 0) {
            completedUserPostFetches = 0;
            final int count = user.postIdList.size();
            final List<Post> postList = new ArrayList<>();

            for (Map.Entry<String, Object> entry : user.postIdList.entrySet()) {
                final String postId = entry.getKey();
                fetchPost(postId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        completedUserPostFetches++;
                        Post post = snapshot.getValue(Post.class);
                        // Hidden posts are kept here. Each post found gets its liked state and the
                        // passed user as its author.
                        if (post != null) {
                            // add liked state
                            if (AppState.currentUser != null) {
                                for (String id : post.likedList) {
                                    if (id.equals(AppState.currentUser.userId)) {
                                        post.setLikedByCurrentUser(true);
                                        break;
                                    }
                                }
                            }
                            post.author = user;
                            postList.add(post);
                        }
                        // Delivered once every id has answered, whether the read succeeded, found
                        // nothing or was cancelled.
                        if (listener != null && completedUserPostFetches >= count) {
                            listener.onPostsLoaded(postList);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        completedUserPostFetches++;
                        if (listener != null && completedUserPostFetches >= count) {
                            listener.onPostsLoaded(postList);
                        }
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.onPostsLoaded(null);
            }
        }
    }

    /**
     * fetch paged posts: the last count posts by key up to lastKey, count = count
     *
     * @param lastKey  key of the newest post of the page (it comes back too); null for the newest page
     * @param count    fetches count
     * @param listener callback
     */
    public void fetchPagedPosts(final String lastKey, int count, final PostListListener listener) {
        // A one-element array gives the anonymous listeners below a counter they can change, since
        // captured locals must be effectively final. endAt is inclusive, and children come back in
        // ascending key order. Push keys sort by creation time, so a page runs from oldest to
        // newest and ends at lastKey.
        final int[] completedAuthorLoads = {0};
        // all posts when count < 0, else the last count posts up to lastKey (the newest when lastKey is null)
        (count < 0 ? postsRef()
                : lastKey == null ? postsRef().orderByKey().limitToLast(count)
                : postsRef().orderByKey().endAt(lastKey).limitToLast(count)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if (listener != null) {
                    listener.onPostsLoaded(null);
                }
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The list and the counter belong to this call, so a second page request does not
                // share them.
                final List<Post> postList = new ArrayList<>();
                Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                // childCount counts every child returned, and it is the target the author
                // callbacks must reach.
                final long childCount = snapshot.getChildrenCount();
                // An empty page is answered here with an empty list, because no author read will
                // run to deliver it.
                if (childCount <= 0 && listener != null) {
                    listener.onPostsLoaded(postList);
                }
                while (iterator.hasNext()) {
                    final Post post = iterator.next().getValue(Post.class);
                    if (post != null) {
                        // add relation state to posts
                        // add liked state
                        if (AppState.currentUser != null) {
                            // Marks the post liked when the current user's id is in its likedList.
                            for (String id : post.likedList) {
                                if (id.equals(AppState.currentUser.userId)) {
                                    post.setLikedByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        // load author
                        UserService.listen(post.authorId, new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Counted before any parsing, so an author that is missing or does
                                // not parse still moves the page toward completion.
                                completedAuthorLoads[0]++;
                                if (snapshot != null) {
                                    User user = snapshot.getValue(User.class);
                                    if (user != null) {
                                        post.author = user;
                                        // add followed state
                                        if (AppState.currentUser != null) {
                                            for (String id : user.followerList) {
                                                if (id.equals(AppState.currentUser.userId)) {
                                                    post.author.followByCurrentUser(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The page is delivered once the author callbacks reach the child
                                // count. The list keeps the loop's key order whatever order the
                                // callbacks arrive in.
                                if (listener != null && completedAuthorLoads[0] >= childCount) {
                                    listener.onPostsLoaded(postList);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                // A cancelled author read still counts, so one failure does not
                                // hold back the page; that post keeps no author.
                                completedAuthorLoads[0]++;
                                if (listener != null && completedAuthorLoads[0] >= childCount) {
                                    listener.onPostsLoaded(postList);
                                }
                            }
                        });

                        // Posts join the list in key order, and authors are attached later to
                        // these same objects.
                        postList.add(post);
                    }
                }
            }
        });
    }

    /**
     * create a post, with its imageUrl
     *
     * @param user      post author
     * @param question  post question
     * @param imageUrl  optional imageUrl
     * @param timestamp server time stamp
     * @return the post
     */
    private static Post createPostRecord(User user, String question, String imageUrl, long timestamp, String imageName, boolean isGif) {
        // push() makes a new unique key on the client. The record write is not awaited, and the
        // local Post is returned at once.
        DatabaseReference posts = FirebaseDatabase.getInstance().getReference("Post");
        String key = posts.push().getKey();
        Post post = new Post(key, user.userId, question, imageUrl, timestamp, imageName, isGif ? Post.TYPE_GIF : Post.TYPE_NORMAL);
        posts.child(key).setValue(post);
        return post;
    }

    /**
     * add image and post to database
     *
     * @param imageFile   the image file to upload
     * @param user        post author
     * @param question    post content
     * @param listener    creation callback
     * @param hashTagList the post related tags
     * @param isGif       the image is a GIF, stored as imageType TYPE_GIF
     */
    public static void uploadPost(final File imageFile,
                                  final User user,
                                  final String question,
                                  final List<String> hashTagList,
                                  final boolean isGif,
                                  final PostCreateListener listener) {
        // If the server time cannot be read, the device clock is used instead, so post creation
        // goes ahead either way.
        ServerTimeHelper.fetchServerTimestamp(new ServerTimeHelper.TimestampListener() {
            @Override
            public void onTimestamp(final Long timestamp) {

                uploadImageAndSave(imageFile, user, question, listener, timestamp, hashTagList, isGif);
            }

            @Override
            public void onError() {
                long timestamp = System.currentTimeMillis();
                uploadImageAndSave(imageFile, user, question, listener, timestamp, hashTagList, isGif);
            }
        });
    }

    private static void uploadImageAndSave(final File imageFile,
                                           final User user,
                                           final String question,
                                           final PostCreateListener listener,
                                           final long timestamp,
                                           final List<String> hashTagList,
                                           final boolean isGif) {
        // The storage path is kept as the post's imageStorageName so that deletePost can later
        // remove the image through ImageStorage.
        final StorageReference storageRef = ImageStorage.createStorageRef(user.userId, false);
        final String imageName = storageRef.getPath();
        // Upload the image to Cloud Storage
        storageRef.putFile(Uri.fromFile(imageFile))
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing fails the continuation, so the completion listener sees an
                        // unsuccessful task and reports onError instead of asking for the URL of a
                        // failed upload.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        // Continue with the task to get the download URL
                        return storageRef.getDownloadUrl();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> task) {
                        if (task.isSuccessful()) {
                            Uri downloadUri = task.getResult();
                            // Save the Post
                            Post post = createPostRecord(user, question, downloadUri.toString(), -timestamp, imageName, isGif);
                            // The local user and the remote record both get the new count and post
                            // id, so later deletePost calls see this post in both.
                            user.postCount++;
                            post.author = user;
                            UserService.updatePostCount(post.author.userId, user.postCount);
                            UserService.addPostId(user.userId, post.postId);
                            user.postIdList.put(post.postId, true);
                            // save hash tag items
                            HashTagFeed.saveHashTagPosts(post.postId, hashTagList, false);
                            if (listener != null) {
                                listener.onCreated(post);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }
                });
    }

    /**
     * Exact, case-sensitive match against each entry.
     */
    private boolean containsString(List<String> stringList, String s) {
        for (String o : stringList) {
            if (s.equals(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like the post
     *
     * @param currentUser current like user
     */
    public void likePost(final Post likedPost, final User currentUser, final NotificationHelper.ResultCallback resultCallback) {
        // The local post shows the like at once, and the id is added only if absent, before the
        // stored record is read.
        likedPost.setLikedByCurrentUser(true);
        if (!containsString(likedPost.likedList, currentUser.userId)) {
            likedPost.likedList.add(currentUser.userId);
        }

        // Reads the current record, adds the like to it and writes the whole record back with
        // setValue.
        fetchPost(likedPost.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Post post = snapshot.getValue(Post.class);
                // A post that is missing, or already liked by this user in the stored record,
                // leads to onComplete(false) and no write.
                if (post != null && !containsString(post.likedList, currentUser.userId)) {
                    post.likedList.add(currentUser.userId);
                    Like like = new Like(ServerValue.TIMESTAMP, currentUser.userId);
                    post.likeDateTimeList.add(like);
                    // The local copy takes the stored list, so likes from other users become
                    // visible too.
                    likedPost.likedList = post.likedList;
                    postsRef().child(post.postId).setValue(post);
                    // add notification
                    NotificationHelper notificationHelper = new NotificationHelper();
                    // The outcome reported to resultCallback comes from NotificationHelper once
                    // the notification is added.
                    notificationHelper.addNotification(System.currentTimeMillis(),
                            new UserForNotification(currentUser.userId, currentUser.displayName, currentUser.avatarUrl, null, ServerValue.TIMESTAMP),
                            post.postId, post.authorId, Notification.TYPE_LIKE, resultCallback);
                } else if (resultCallback != null) {
                    resultCallback.onComplete(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (resultCallback != null) {
                    resultCallback.onComplete(false);
                }
            }
        });
    }

    /**
     * Un Like the post
     *
     * @param currentUser current user who clicked on
     */
    public void unlikePost(final Post likedPost, final User currentUser, final NotificationHelper.ResultCallback resultCallback) {
        // from local data
        for (int i = likedPost.likedList.size() - 1; i >= 0; i--) {
            // Walking from the end lets remove(i) run without skipping the element that shifts
            // into place: [a, u, u], with u the current user, loses index 2 and then index 1,
            // leaving [a]. Every occurrence is removed.
            if (likedPost.likedList.get(i).equals(currentUser.userId)) {
                likedPost.likedList.remove(i);
                likedPost.setLikedByCurrentUser(false);
            }
        }
        // from firebase
        final DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference("Post");
        fetchPost(likedPost.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    final Post post = snapshot.getValue(Post.class);
                    if (post != null) {
                        // Set when either list lost an entry. Only then is the record written and
                        // the like notification removed; otherwise the callback gets false and
                        // nothing is written.
                        boolean ok = false;
                        for (int i = post.likedList.size() - 1; i >= 0; i--) {
                            if (post.likedList.get(i).equals(currentUser.userId)) {
                                post.likedList.remove(i);
                                ok = true;
                            }
                        }
                        for (int i = post.likeDateTimeList.size() - 1; i >= 0; i--) {
                            if (post.likeDateTimeList.get(i).authorId.equals(currentUser.userId)) {
                                post.likeDateTimeList.remove(i);
                                ok = true;
                            }
                        }
                        // those data has changed
                        if (ok) {
                            // The local post takes the stored list after removal, matching what is
                            // written next.
                            likedPost.likedList = post.likedList;
                            postsRef.child(post.postId).setValue(post);
                            // remove notification
                            NotificationHelper notificationHelper = new NotificationHelper();
                            notificationHelper.removeNotification(post.postId, post.authorId, currentUser.userId, null, Notification.TYPE_LIKE, resultCallback);
                            return;
                        }
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onComplete(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (resultCallback != null) {
                    resultCallback.onComplete(false);
                }
            }
        });
    }

    /**
     * MARK a post as not funny
     *
     * @param post        the current post
     * @param currentUser current user who does this
     * @param hashTagList the tags
     */
    public void markNotFunny(Post post, User currentUser, List<String> hashTagList) {
        // The entry {hide: false} is written under notFunnyList/<userId> with updateChildren,
        // which changes only that child, not the whole record.
        Map<String, Object> value = new HashMap<>();
        value.put("hide", false);
        Map<String, Object> map = new HashMap<>();
        map.put("notFunnyList/" + currentUser.userId, value);
        postsRef().child(post.postId).updateChildren(map);
        post.setNotFunnyByCurrentUser(true);
        // The local map gets the same entry, so the count check below includes this mark without
        // another read.
        post.notFunnyList.put(currentUser.userId, value);

        // Once the count reaches the configured limit, the tags are lowercased and deduplicated,
        // reduced to those in the Funny category, and saved with the flag true.
        if (post.getNotFunnyCount() >= AppState.getNotFunnyLimit()) {
            hashTagList = CommonUtils.normalizeTags(hashTagList);
            hashTagList = filterFunnyTags(hashTagList);
            HashTagFeed.saveHashTagPosts(post.postId, hashTagList, true);
        }
    }

    /**
     * Finds the config category named exactly "Funny" and returns its tags, lowercased and
     * trimmed, that also appear exactly in hashTagList, in the category's order. Example: category
     * [Meme, lol] and input ["meme", "cat", "funny"] give ["meme", "funny"]. Without a config the
     * result is empty.
     */
    public List<String> filterFunnyTags(List<String> hashTagList) {
        List<String> scanList = new ArrayList<>();
        // filter tags
        if (AppState.config != null && AppState.config.hashTagCategory != null) {
            for (HashTagCategory category : AppState.config.hashTagCategory) {
                if (category.name.equals("Funny")) {
                    // Works on a copy so that adding "Funny" does not change the category list
                    // held in AppState.config.
                    List<String> funnyTags = new ArrayList<>(category.hashTagList);
                    if (!CommonUtils.containsExact("Funny", funnyTags)) {
                        funnyTags.add("Funny");
                    }
                    for (int i = 0, size = funnyTags.size(); i < size; i++) {
                        // Exact matching works because markNotFunny has already lowercased and
                        // trimmed the input tags through normalizeTags.
                        String hashTag = funnyTags.get(i).toLowerCase().trim();
                        if (CommonUtils.containsExact(hashTag, hashTagList)) {
                            scanList.add(hashTag);
                        }
                    }
                }
            }
        }
        return scanList;
    }

    /**
     * remove the current user's not-funny mark from a post
     *
     * @param post        the current post
     * @param currentUser current user who does this
     */
    public void unmarkNotFunny(Post post, User currentUser) {
        Map<String, Object> map = new HashMap<>();
        // A null value in updateChildren deletes that child, so only this user's mark is removed.
        map.put("notFunnyList/" + currentUser.userId, null);
        postsRef().child(post.postId).updateChildren(map);
        post.setNotFunnyByCurrentUser(false);
        post.notFunnyList.remove(currentUser.userId);
    }
}
