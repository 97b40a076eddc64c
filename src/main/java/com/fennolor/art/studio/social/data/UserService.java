/*
 * Reads and writes user records under the "User" node of Firebase Realtime Database, and builds
 * user lookups, follow relations and avatar uploads on top of them. Every read goes through
 * listen, a one-time value read, and results come back through small callback interfaces. Writes
 * either replace a whole user node with setValue or merge selected paths with updateChildren. The
 * follow and unfollow methods change the User objects passed in and then store them.
 * loadOrCreateUser sets AppState.currentUser for the rest of the app to read.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.fennolor.art.studio.social.model.Follow;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each fetchUsers and attachAuthors call counts its own responses, so calls on one instance may
 * overlap.
 */
public class UserService {

    /**
     * User records are children of the top-level "User" node, keyed by userId.
     */
    private static DatabaseReference getUserReference(){
        return FirebaseDatabase.getInstance()
                .getReference("User");
    }

    /**
     * A snapshot of a node that does not exist also maps to null, which loadOrCreateUser relies on
     * to detect a new user.
     */
    public static User parseUser(DataSnapshot dataSnapshot){
        if(dataSnapshot !=null)
            return dataSnapshot.getValue(User.class);
        return null;
    }


    public interface LoadUserCallback{
        void onSuccess();
        void onFailure();
    }

    /**
     * Reads the user node once. It sets AppState.currentUser from it, or from a new record when
     * the node is missing, and then calls onSuccess.
     */
    public static void loadOrCreateUser(final String packageName, final FirebaseUser firebaseUser,
                                        String userId, final LoadUserCallback callback){
        listen( userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AppState.currentUser = parseUser( dataSnapshot);
                // When the node is missing, builds a new record from the auth profile and writes
                // it.
                if(AppState.currentUser == null) { // there isn't this user on the database

                    // A profile without a photo gets an empty string rather than null as its
                    // avatar URL.
                    String avatarUrl = firebaseUser.getPhotoUrl() == null ? "" : firebaseUser.getPhotoUrl().toString();
                    // createUser also writes the record, so the write is issued before onSuccess
                    // runs.
                    AppState.currentUser = createUser(firebaseUser.getUid(),
                            firebaseUser.getDisplayName(), firebaseUser.getEmail(),
                            avatarUrl,
                            buildProviderId(packageName, firebaseUser.getProviders()));

                }
                // Runs on both paths, and currentUser is non-null here because createUser returns
                // the object it built.
                Crashlytics.setUserIdentifier(AppState.currentUser.userId);

                if(callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(callback != null)
                    callback.onFailure();
            }
        });

    }

    /**
     * Joins provider data entries with "|" and appends packageName last. For example, ["a","b"]
     * with "p" gives "a|b|p". A null or empty list gives the literal "empty" and skips packageName.
     */
    private static String buildProviderId(String packageName, List<String> providerData){
        if(providerData==null || providerData.size()<=0)
            return "empty";
        String providerId="";
        for(int i = 0;i<providerData.size();i++){
            String data = providerData.get(i);
            if(i>0)
                providerId+="|"+data;
            else
                providerId+=data;
        }
        providerId+="|"+packageName;
        return providerId;
    }


    /**
     * Detaches the listener from the user node, so a read it still waits for is dropped. It
     * silently does nothing when the listener is null or userId is null or empty.
     */
    public static void removeListener(String userId, ValueEventListener valueEventListener){
        if(valueEventListener!=null && !TextUtils.isEmpty(userId))
            getUserReference()
                    .child(userId)
                    .removeEventListener( valueEventListener);
    }

    /**
     * Reads the user node once; the listener is called a single time.
     */
    public static void listen(String userId, ValueEventListener valueEventListener){
        getUserReference()
                .child(userId)
                .addListenerForSingleValueEvent( valueEventListener);
    }

    /**
     * setValue replaces the whole node with the serialized user, so stored children the object
     * does not carry are removed.
     */
    public static void saveUser(User user) {
        getUserReference()
                .child(user.userId)
                .setValue(user);
    }

    /**
     * updateChildren merges: only the listed keys change, and a key may be a slash path into
     * nested children.
     */
    public static void updateUser(String userId, Map<String, Object> objectMap) {
        getUserReference()
                .child(userId)
                .updateChildren(objectMap);
    }

    public static void updatePostCount(String userId, int count) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("postCount", count);
        UserService.updateUser(userId, objectMap);
    }

    /**
     * Replaces the entire postIdList child with the given map, whereas addPostId and removePostId
     * touch one entry.
     */
    public static void updatePostIdList(String userId, Map<String, Object> postIdList) {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("postIdList", postIdList);
        UserService.updateUser(userId, objectMap);
    }


    public static void addPostId(String userId, String postId) {
        Map<String, Object> objectMap = new HashMap<>();
        // The path key sets only one entry. For example, postId "p1" writes postIdList/p1 = true
        // and leaves other entries alone.
        objectMap.put("postIdList/"+postId, true);
        UserService.updateUser(userId, objectMap);
    }

    public static void removePostId(String userId, String postId) {
        Map<String, Object> objectMap = new HashMap<>();
        // A null value in updateChildren deletes that child, so only this post's entry disappears.
        objectMap.put("postIdList/"+postId, null);
        UserService.updateUser(userId, objectMap);
    }

    public static void saveUserWithListener(User user, ValueEventListener valueEventListener) {
        DatabaseReference ref = getUserReference()
                .child(user.userId);
        // The one-time read is registered before the write is issued.
        ref.addListenerForSingleValueEvent(valueEventListener);
        ref.setValue(user);
    }

    public static User createUser(String uid, String displayName, String email, String photoURL,
                                  String providerId){
        // The two ServerValue.TIMESTAMP placeholders become server time only in the stored copy;
        // the returned object still holds the placeholder maps.
        User user = new User(uid, displayName, email, photoURL, providerId,
                14,
                "2.9.0",
                ServerValue.TIMESTAMP,
                ServerValue.TIMESTAMP);

        getUserReference().
                child(uid).setValue(user);
        return user;
    }


    public interface UsersCallback{
        void onUsersLoaded(List<User> userList);
    }


    /**
     * An empty list calls back at once with an empty result. Otherwise the callback fires when the
     * number of responses, successes and cancels alike, reaches the list size.
     */
    public void fetchUsers(List<String> userIdList, final UsersCallback callback){
        if(userIdList.size()==0) {
            if (callback != null)
                callback.onUsersLoaded(new ArrayList<User>());
            return;
        }
        // A one-element array lets the anonymous listeners share and increment the counter, since
        // captured locals must be final.
        final int[] answeredCount = {0};
        final List<User> userList = new ArrayList<>();
        final int count = userIdList.size();
        for(final String userId : userIdList){
                // Responses may arrive in any order, so userList follows response order, not input
                // order.
                listen(userId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        answeredCount[0]++;
                        if(dataSnapshot!=null){
                            User user = dataSnapshot.getValue(User.class);
                            // A missing user maps to null and is left out, so the result can be
                            // shorter than the input. For example, ids [a, b, c] with b missing
                            // give two users once the third response lands.
                            if(user!=null)
                                userList.add(user);
                        }
                        // Each listener answers once, so the counter reaches count exactly once
                        // and the callback fires a single time.
                        if(answeredCount[0]>=count)
                            if(callback!=null)
                                callback.onUsersLoaded(userList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read still counts, so one failed read does not hold the
                        // callback back.
                        answeredCount[0]++;
                        if(answeredCount[0]>=count)
                            if(callback!=null)
                                callback.onUsersLoaded(userList);
                    }
                });
        }
    }


    public interface PostsCallback{
        void onPostsLoaded(List<Post> postList);
    }

    /**
     * Fills post.author in place for every post whose authorId matches. With an empty authors list
     * the callback fires at once with the posts unchanged.
     */
    public void attachAuthors(List<String> authors, final List<Post> posts, final PostsCallback callback){
        final int[] answeredCount = {0};
        final int count = authors.size();
        // With no authors the callback fires here and the loop below has nothing to run.
        if(count==0 && callback!=null)
            callback.onPostsLoaded(posts);
        // Duplicate ids each get their own read and each count toward count, so the total still
        // matches.
        for(final String authorID : authors){
            listen(authorID, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    answeredCount[0]++;

                    if(dataSnapshot!=null){
                        User author = dataSnapshot.getValue(User.class);
                        if(author != null){
                            attachAuthor(author);
                        }
                    }

                    if(answeredCount[0]>=count)
                        if(callback!=null)
                            callback.onPostsLoaded(posts);
                }

                private void attachAuthor(User author){
                    for(Post post : posts){
                        // Every post by this author shares the same User instance; posts whose
                        // author read failed or found nothing keep their previous author value.
                        if(post.authorId.equals(author.userId))
                            post.author = author;
                    }
                }


                @Override
                public void onCancelled(DatabaseError databaseError) {
                    answeredCount[0]++;

                    if(answeredCount[0]>=count)
                        if(callback!=null)
                            callback.onPostsLoaded(posts);
                }
            });
        }
    }

    public static void followUser(String userId, final User currentUser, final NotificationHelper.ResultCallback callback){
        listen(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A user node that does not exist reads as no value: nobody is followed.
                if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                    User followedUser = dataSnapshot.getValue(User.class);
                    boolean result = false;
                    // result tracks only the follower side and decides whether a notification is
                    // created.
                    if(!CommonUtils.containsExact(currentUser.userId, followedUser.followerList)){
                        followedUser.followerList.add(currentUser.userId);
                        followedUser.followerDateTimeList.add(new Follow(ServerValue.TIMESTAMP, currentUser.userId));
                        // Writes the whole followed-user node from the copy just read.
                        getUserReference()
                                .child(followedUser.getUserId())
                                .setValue(followedUser);

                        result = true;
                    }

                    // The following side is checked and written independently, so it can change
                    // even when the follower side did not.
                    if(!CommonUtils.containsExact(followedUser.userId, currentUser.followingList)){
                        currentUser.followingList.add(followedUser.userId);
                        getUserReference()
                                .child(currentUser.getUserId())
                                .setValue(currentUser);
                    }

                    // If the current user was already a follower, the callback gets false even
                    // when followingList was just written.
                    if(!result) {
                        if(callback!=null)
                            callback.onComplete(result);
                    } else{
                        // On a new follow the callback is not called here; it is passed to
                        // NotificationHelper along with the follower's details.
                        new NotificationHelper().addNotificationToUserList(System.currentTimeMillis(),
                                new UserForNotification(currentUser.userId,
                                        currentUser.displayName, currentUser.avatarUrl,
                                        null, ServerValue.TIMESTAMP), null,
                                followedUser,
                                Notification.TYPE_FOLLOW,
                                callback
                        );
                    }
                } else {
                    if(callback!=null)
                        callback.onComplete(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(callback!=null)
                    callback.onComplete(false);
            }
        });
    }

    /**
     * Updates the in-memory followed user first so the UI reflects the follow right away. The stored
     * copy is then re-read and updated by followUser.
     */
    public static void followAndSave(User followedUser, User currentUser, NotificationHelper.ResultCallback callback){
        followedUser.followByCurrentUser(true);
        // The guard keeps the local followerList free of a second entry for the same user.
        if(!CommonUtils.containsExact(currentUser.userId, followedUser.followerList))
            followedUser.followerList.add(currentUser.userId);
        // followUser re-reads the stored node, so its checks see the stored lists, not the local
        // change made above.
        followUser(followedUser.userId, currentUser, callback);
    }


    public static void unfollowUser(String userId, final User currentUser, final NotificationHelper.ResultCallback callback){
        listen(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                    boolean result = false;
                    User followedUser = dataSnapshot.getValue(User.class);

                    // Counting down lets remove(i) run without skipping the element that shifts
                    // into slot i; every matching entry is removed, duplicates included.
                    for (int i = followedUser.followerList.size() - 1; i >= 0; i--) {
                        if (followedUser.followerList.get(i).equals(currentUser.userId)) {
                            followedUser.followerList.remove(i);
                            result = true;
                        }
                    }

                    // Follow records are matched by authorId; result becomes true if either list
                    // lost an entry.
                    for (int i = followedUser.followerDateTimeList.size() - 1; i >= 0; i--) {
                        if (followedUser.followerDateTimeList.get(i).authorId.equals(currentUser.userId)) {
                            followedUser.followerDateTimeList.remove(i);
                            result = true;
                        }
                    }

                    // The followed user's node is written only when something was removed.
                    if(result)
                        getUserReference()
                                .child(followedUser.userId)
                                .setValue(followedUser);

                    boolean isNeedUpdateCurrent = false;
                    // The same backward removal runs on the current user's following list, with
                    // its own change flag.
                    for (int i = currentUser.followingList.size() - 1; i >= 0; i--) {
                        if (currentUser.followingList.get(i).equals(followedUser.userId)) {
                            currentUser.followingList.remove(i);
                            isNeedUpdateCurrent = true;
                        }
                    }
                    if(isNeedUpdateCurrent)
                        getUserReference()
                                .child(currentUser.userId)
                                .setValue(currentUser);

                    // A change on either side hands the callback to the notification removal; with
                    // nothing to undo, the callback gets false at once.
                    if(result || isNeedUpdateCurrent)
                        new NotificationHelper().removeNotification(null, followedUser.userId,
                                currentUser.userId, null, Notification.TYPE_FOLLOW,
                                callback);
                    else if(callback!=null)
                        callback.onComplete(false);
                }
                else if(callback!=null)
                    callback.onComplete(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if(callback!=null)
                    callback.onComplete(false);
            }
        });
    }

    public static void unfollowAndSave(User followedUser, User currentUser, NotificationHelper.ResultCallback callback){
        // The local copy loses every matching follower entry first, mirroring followAndSave;
        // unfollowUser then works on the stored copy.
        for(int i = followedUser.followerList.size() - 1; i >= 0; i--){
            if(followedUser.followerList.get(i).equals( currentUser.userId)){
                followedUser.followerList.remove(i);
            }
        }
        followedUser.followByCurrentUser(false);
        unfollowUser(followedUser.userId, currentUser,callback);
    }

    public static void uploadAvatar(final Activity activity, final User user, Uri uri, final LoadUserCallback callback){
        final StorageReference ref = ImageStorage.createStorageRef(user.userId, true);
        // The storage path is kept so it can be saved as avatarStorageName and the file deleted on
        // a later upload.
        final String storageName = ref.getPath();
        ref.putFile(uri)
                .continueWithTask( new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes the chained task fail, so an upload failure reaches the
                // completion listener as an unsuccessful task and no download URL is requested.
                if(!task.isSuccessful())
                    throw task.getException();
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener( new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if(task.isSuccessful()) {
                    user.avatarUrl = task.getResult().toString();
                    // The previous file name is read before it is replaced below; a null or empty
                    // name means there is no earlier file to delete.
                    if(user.avatarStorageName!=null && !user.avatarStorageName.equals("")){
                        ImageStorage.deleteImage(activity, user.avatarStorageName);
                    }

                    user.avatarStorageName = storageName;

                    // Saves the whole user node; onSuccess follows once the write is issued, since
                    // saveUser returns nothing to wait on.
                    saveUser(user);
                    if(callback!=null)
                        callback.onSuccess();
                }else{
                    // On upload or URL failure the user object keeps its old avatar fields.
                    if(callback!=null)
                        callback.onFailure();
                }
            }
        });
    }

}
