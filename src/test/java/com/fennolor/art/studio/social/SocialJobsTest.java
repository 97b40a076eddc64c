/*
 * Drives the social features end to end through MainActivity under Robolectric. The Firebase
 * database is seeded with SocialDataTest's helpers: signedUp, uploaded, read and idle. Each test
 * writes a Config, users and posts, builds the home screen with home, taps through the screens
 * with tap, click, menu and confirm, and then checks both the views and the stored nodes through
 * read. rows measures and lays out a RecyclerView so its rows exist as child views. AppState's
 * static user, config and pending post are cleared after every test, and the manifest's providers
 * are started before it.
 */
package com.fennolor.art.studio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennolor.art.studio.social.data.SocialDataTest.idle;
import static com.fennolor.art.studio.social.data.SocialDataTest.read;
import static com.fennolor.art.studio.social.data.SocialDataTest.signedUp;
import static com.fennolor.art.studio.social.data.SocialDataTest.uploaded;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.adapter.SocialFeedAdapter;
import com.fennolor.art.studio.social.data.UserService;
import com.fennolor.art.studio.social.fragment.FeedFragment;
import com.fennolor.art.studio.social.fragment.NotificationFragment;
import com.fennolor.art.studio.social.fragment.PostDetailFragment;
import com.fennolor.art.studio.social.fragment.UserListFragment;
import com.fennolor.art.studio.social.fragment.ProfileFragment;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The social jobs (jobs.md 26-41), each started from MainActivity's social bar (shown with
 * showBottomNav, as the code hides it) on the Firebase stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * The home activity, built afresh by home in each test and used by every view helper.
     */
    private MainActivity activity;

    @Before
    public void startProviders() {
        // A device starts the manifest's providers with the app (Facebook's initialises its SDK).
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("cas.man.suit.photo.editor.FacebookInitProvider").release();
    }

    @After
    public void signOut() {
        // These AppState fields are static and outlive the activity, so without this the signed-in
        // user, the config or a pending post would carry into the next test.
        AppState.currentUser = null;
        AppState.config = null;
        AppState.pendingPost = null;
    }

    /** A post uploaded through the app's own service, with a 24 px PNG. */
    private static Post post(User author, String caption, String... tags) throws Exception {
        // Writes post.png to the cache, overwriting any earlier one, then uploads it with the
        // author, caption and tags and returns the stored Post.
        return uploaded(picture("post.png", 24), author, caption, tags);
    }

    private static void config(Config config) {
        // Replaces the whole Config node; the app's paging length, hashtag categories, upload
        // limit and leaderboard switch in these tests all come from it.
        FirebaseDatabase.getInstance().getReference("Config").setValue(config);
    }

    /** Home with the user signed in (null: nobody) and the social bar shown. */
    private void home(User me) {
        // Set before the activity is built so it starts with this user, or with nobody.
        AppState.currentUser = me;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.showBottomNav();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The rows of the list with this id under root, after a layout pass. */
    private static List<View> rows(View root, int id) {
        // Idles first so pending adapter changes land. The exact 480x6000 measure and layout then
        // make room for every row these tests create, since RecyclerView only creates views for
        // rows that fit.
        idle();
        RecyclerView list = (RecyclerView) root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Scrolls the feed list to its end, as a finger would, in a short window. */
    private static void scrollDown(View feed) {
        // The 200 px window holds only a few rows, so scrolling by 10000 reaches the list's end,
        // where the next page is expected to load.
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.rcv_social_main);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        list.scrollBy(0, 10000);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The captions of the feed's post rows, top to bottom. */
    private static List<String> captions(View feed) {
        List<String> captions = new ArrayList<>();
        for (View row : rows(feed, R.id.rcv_social_main)) {
            // Rows without a caption view, such as a loader or an ad, are skipped.
            if (row.findViewById(R.id.txt_item_social_caption) != null) {
                captions.add(text(row, R.id.txt_item_social_caption));
            }
        }
        return captions;
    }

    private View feed() {
        return FragmentNavigator.getFeedFragment(activity).getView();
    }

    /** The feed row that shows this caption. */
    private static View row(View feed, String caption) {
        for (View row : rows(feed, R.id.rcv_social_main)) {
            if (row.findViewById(R.id.txt_item_social_caption) != null && caption.equals(text(row, R.id.txt_item_social_caption))) {
                return row;
            }
        }
        // Fails the test when no laid-out row shows this caption.
        throw new AssertionError("no row " + caption);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The newest fragment of this type on the home screen, or null. */
    private <T> T top(Class<T> type) {
        // Keeps the last match in getFragments order, taken as the newest. Fragments no longer
        // added are skipped, so one closed by back gives null.
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** Picks the item at this position of the popup menu just shown. */
    private static void menu(int position) {
        // The popup's content view is either the list itself or holds it under android.R.id.list;
        // performItemClick acts as a tap on that position.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = popup instanceof ListView ? (ListView) popup : (ListView) popup.findViewById(android.R.id.list);
        items.performItemClick(null, position, 0);
        idle();
    }

    private static void confirm() {
        // Presses the positive button of the most recent AlertDialog and lets its callbacks run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A PNG of the given size in the app's cache, as a gallery app would hand it over. */
    private static File picture(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap, since only the picture's size matters to these tests.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Google's ID token for the account g-42, whose claims name it. */
    private static String idToken() {
        String claims = "{\"sub\":\"g-42\",\"name\":\"Ann\"}";
        // Three dot-separated parts, with "sig" as the last. The claims part is URL-safe Base64
        // without padding or line breaks, so the token has no "=" or newline in it.
        return "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    /** The account Google's sign-in screen hands back for g-42. */
    private static GoogleSignInAccount googleAccount() {
        Parcel parcel = Parcel.obtain();
        // Writes the account in its SafeParcel layout: field 1 holds 3, field 2 the id g-42, field
        // 3 the ID token and field 10 an empty scope list. Rewinding to position 0 lets CREATOR
        // read it back as the sign-in screen's result.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "g-42", false);
        SafeParcelWriter.writeString(parcel, 3, idToken(), false);
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<Scope>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return account;
    }

    /** The own profile's post button: asks for storage, then the gallery's pick opens the post screen. */
    private View postScreen(File image) {
        tap(R.id.btn_main_profile);
        tap(R.id.rlt_profile_btn_navigation);
        // The storage request made by the post button. The system's permission screen is then
        // taken off the queue, so that the next started activity is the gallery picker.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the permission and reports the grant to the activity, as the system would.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is a chooser whose inner intent is ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The gallery returns the picked file as a file URI, after which the post screen opens
        // with it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        return FragmentNavigator.getPostFragment(activity).getView();
    }

    @Test
    public void profileTabSendsASignedOutUserToSignInAndOpensASignedInUsersProfile() {
        signedUp("g-42", "Ann");
        home(null);
        tap(R.id.btn_main_profile);
        assertTrue(FragmentNavigator.getRegisterFragment(activity).isVisible());
        // The register screen must sit in its own container, fml_main_register_fragment.
        assertEquals(R.id.fml_main_register_fragment, ((View) FragmentNavigator.getRegisterFragment(activity).getView().getParent()).getId());
        activity.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getRegisterFragment(activity));

        // Signed in to Firebase (as the register screen leaves it): the start-up check loads the user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(), null));
        tap(R.id.btn_main_profile);
        ProfileFragment profile = FragmentNavigator.getProfileFragment(activity);
        assertEquals("g-42", AppState.currentUser.userId);
        assertEquals("Ann", text(profile.getView(), R.id.txt_profile_user_name));
        // The settings button is shown because the profile on screen is the signed-in user's own.
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.imb_profile_setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fml_main_profile_fragment).getVisibility());
    }

    @Test
    public void feedShowsTheNewestPageLoadsTheNextOnScrollAndFiltersByCategory() throws Exception {
        Config settings = new Config();
        // Pages of 3, so the first page holds the three newest of the five posts.
        settings.feedPagingLength = 3;
        settings.hashTagCategory.add(new HashTagCategory("All", null, new ArrayList<String>(), 0, true));
        settings.hashTagCategory.add(new HashTagCategory("cat", null, Arrays.asList("cat", "kitten"), 1, true));
        config(settings);
        User ann = signedUp("ann", "Ann");
        for (int i = 1; i <= 5; i++) {
            // Posts 2 and 4 are tagged cat and the rest dog; the cat category covers cat and
            // kitten, so filtering leaves post 4 and post 2.
            post(ann, "post " + i, i % 2 == 0 ? "cat" : "dog");
        }
        home(null);
        tap(R.id.btn_main_feed);
        View feed = feed();
        assertEquals(Arrays.asList("post 5", "post 4", "post 3"), captions(feed));

        scrollDown(feed);
        assertEquals(Arrays.asList("post 5", "post 4", "post 3", "post 2", "post 1"), captions(feed));
        scrollDown(feed); // the last page: the loader row is removed
        // A further layout pass, where an adapter inconsistency would be logged under the tag
        // checked next.
        rows(feed, R.id.rcv_social_main);
        assertTrue(ShadowLog.getLogsForTag("WrapContentLinear").isEmpty()); // no "Inconsistency detected"

        List<View> chips = rows(feed, R.id.rcv_social_hash_tag_category);
        assertEquals("cat", text(chips.get(1), R.id.txt_item_hash_tag_category_title));
        // Chip 0 is All; chip 1 is the cat category.
        chips.get(1).performClick();
        assertEquals(Arrays.asList("post 4", "post 2"), captions(feed));
    }

    @Test
    public void postFromTheProfileUploadsThePickedImageWithItsTagsAndShowsInTheFeed() throws Exception {
        Config settings = new Config();
        settings.hashTagCategory.add(new HashTagCategory("cat", null, Arrays.asList("cat", "kitten"), 1, true));
        config(settings);
        home(signedUp("me", "Me"));
        File image = picture("mine.png", 64);
        View create = postScreen(image);
        ((TextView) create.findViewById(R.id.edt_post_dialog_content)).setText("my cat");
        // Picks row 1 of the tag list; the saved caption below ends in #kitten, so that row is the
        // kitten tag.
        rows(create, R.id.rcv_create_post_hash_tag_list).get(1).performClick();
        create.findViewById(R.id.txt_create_post_share).performClick();
        idle();

        assertEquals(activity.getString(R.string.post_feed_success), ShadowToast.getTextOfLatestToast());
        // A successful share closes the post screen.
        assertNull(FragmentNavigator.getPostFragment(activity));
        User me = read("User/me", User.class);
        assertEquals(1, me.postCount);
        // The first key of postIdList is the new post's id, used to read the post and its hashtag
        // entry.
        String id = me.postIdList.keySet().iterator().next();
        Post post = read("Post/" + id, Post.class);
        assertEquals("my cat #kitten", post.caption);
        assertEquals("me", post.authorId);
        // The stored image has the picked file's byte length, so it was uploaded unchanged.
        assertEquals(image.length(), new File(Uri.parse(post.imagePath).getPath()).length());
        // The post is indexed under HashTag/kitten with hide set to false.
        assertEquals(Boolean.FALSE, read("HashTag/kitten/" + id + "/hide", Boolean.class));
        View profile = FragmentNavigator.getProfileFragment(activity).getView();
        assertEquals("1", text(profile, R.id.txt_profile_posted));
        assertEquals(1, rows(profile, R.id.rcv_profile_list_post).size());

        tap(R.id.btn_main_feed);
        assertEquals(Arrays.asList("my cat #kitten"), captions(feed()));
    }

    @Test
    public void aGifPostThatFailsToLoadCanBeTappedAgain() throws Exception {
        Post gif = post(signedUp("ann", "Ann"), "gif");
        // Setting imageType to 1 after the upload makes the row load the post as a GIF.
        FirebaseDatabase.getInstance().getReference("Post/" + gif.postId + "/imageType").setValue(1);
        // With the stored file deleted, the GIF load must fail.
        assertTrue(new File(Uri.parse(gif.imagePath).getPath()).delete()); // the GIF can't be fetched
        home(null);
        tap(R.id.btn_main_feed);
        click(row(feed(), "gif"), R.id.imv_item_social_preview);
        View loading = row(feed(), "gif").findViewById(R.id.lav_item_social_loading);
        // Up to 300 rounds advance the main looper's clock by 50 ms so timed callbacks run, until
        // the loading view leaves VISIBLE.
        for (int i = 0; i < 300 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(View.GONE, loading.getVisibility());
        // A second tap shows the loader again, so a failed load does not leave the row dead.
        row(feed(), "gif").findViewById(R.id.imv_item_social_preview).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void aRectangleAdMovesToTheRowThatBindsIt() {
        Context context = RuntimeEnvironment.getApplication();
        AdView ad = new AdView(context);
        SocialFeedAdapter adapter = new SocialFeedAdapter(new ArrayList<Object>(Collections.singletonList(ad)), context);
        FrameLayout list = new FrameLayout(context);
        // Binds the same AdView in a first row, then again in a second. A view can have only one
        // parent, so the second bind must take it out of the first row.
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(0)), 0);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(row.itemView.findViewById(R.id.ll_item_social_ad_rectangle), ad.getParent());
    }

    @Test
    public void likeAndUnlikeFromTheFeedWithTheLikeList() throws Exception {
        Post hi = post(signedUp("ann", "Ann"), "hi");
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_feed);
        click(row(feed(), "hi"), R.id.btn_item_social_like);
        // A like adds the user's id to likedList and a like notification to the author's
        // notifications.
        assertEquals(Arrays.asList("me"), read("Post/" + hi.postId, Post.class).likedList);
        assertEquals(Notification.TYPE_LIKE, read("User/ann", User.class).notificationsList.get(0).type);
        assertEquals("Unlike", text(row(feed(), "hi"), R.id.txt_item_social_like_btn));

        // Tapping the like total opens the list of users who liked the post.
        click(row(feed(), "hi"), R.id.txt_item_social_like_total);
        assertEquals("Me", text(rows(top(UserListFragment.class).getView(), R.id.rcv_social_list_user).get(0), R.id.txt_item_list_user_name));
        activity.onBackPressed();
        idle();
        assertNull(top(UserListFragment.class));

        click(row(feed(), "hi"), R.id.btn_item_social_like);
        assertTrue(read("Post/" + hi.postId, Post.class).likedList.isEmpty());
        // Unliking removes both the like and the author's notification.
        assertTrue(read("User/ann", User.class).notificationsList.isEmpty());
        assertEquals("Like", text(row(feed(), "hi"), R.id.txt_item_social_like_btn));
    }

    @Test
    public void authorsProfileFromTheFeedFollowsShowsItsListsAndUnfollows() throws Exception {
        post(signedUp("ann", "Ann"), "hi");
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_feed);
        // The author's name in the row opens that author's profile.
        click(row(feed(), "hi"), R.id.txt_item_social_title);
        View profile = top(ProfileFragment.class).getView();
        assertEquals("Ann", text(profile, R.id.txt_profile_user_name));
        assertEquals("1", text(profile, R.id.txt_profile_posted));
        assertEquals(1, rows(profile, R.id.rcv_profile_list_post).size());

        click(profile, R.id.btn_profile_follow);
        // Following writes both sides: ann's followerList and me's followingList.
        assertEquals(Arrays.asList("me"), read("User/ann", User.class).followerList);
        assertEquals(Arrays.asList("ann"), read("User/me", User.class).followingList);
        assertEquals(activity.getString(R.string.following), text(profile, R.id.btn_profile_follow));
        assertEquals("1", text(profile, R.id.txt_profile_follower));
        // The follower count opens the list of followers.
        click(profile, R.id.ll_profile_follower);
        assertEquals("Me", text(rows(top(UserListFragment.class).getView(), R.id.rcv_social_list_user).get(0), R.id.txt_item_list_user_name));
        activity.onBackPressed();
        idle();
        assertNull(top(UserListFragment.class));

        click(profile, R.id.btn_profile_follow);
        assertTrue(read("User/ann", User.class).followerList.isEmpty());
        assertTrue(read("User/me", User.class).followingList.isEmpty());
        assertEquals(activity.getString(R.string.follow), text(profile, R.id.btn_profile_follow));
    }

    @Test
    public void ownPostIsDeletedFromTheProfilesPostView() throws Exception {
        User me = signedUp("me", "Me");
        Post mine = post(me, "mine #cat", "cat");
        File stored = new File(Uri.parse(mine.imagePath).getPath());
        // The user is read back after the post so the profile starts with the stored post count.
        home(read("User/me", User.class));
        tap(R.id.btn_main_profile);
        // Tapping the first post thumbnail opens a FeedFragment of the user's posts.
        rows(FragmentNavigator.getProfileFragment(activity).getView(), R.id.rcv_profile_list_post).get(0)
                .findViewById(R.id.imv_item_profile_social).performClick();
        idle();
        FeedFragment postView = top(FeedFragment.class);
        click(row(postView.getView(), "mine #cat"), R.id.imv_item_social_edit_post);
        // Item 0 of the post's edit menu deletes, once the dialog is confirmed.
        menu(0);
        confirm();
        // The post node, the stored image, the whole HashTag/cat node (its only post is gone) and
        // the user's postCount all reflect the deletion.
        assertNull(read("Post/" + mine.postId, Object.class));
        assertFalse(stored.exists());
        assertNull(read("HashTag/cat", Object.class));
        assertEquals(0, read("User/me", User.class).postCount);
        activity.onBackPressed();
        idle();
        // Back on the profile, the count reads 0 and the post grid is empty.
        assertEquals("0", text(FragmentNavigator.getProfileFragment(activity).getView(), R.id.txt_profile_posted));
        assertTrue(rows(FragmentNavigator.getProfileFragment(activity).getView(), R.id.rcv_profile_list_post).isEmpty());
    }

    @Test
    public void notFunnyIsMarkedAndUnmarkedInTheFunnyCategory() throws Exception {
        Config settings = new Config();
        settings.hashTagCategory.add(new HashTagCategory("All", null, new ArrayList<String>(), 0, true));
        settings.hashTagCategory.add(new HashTagCategory("Funny", null, Arrays.asList("lol"), 1, true));
        config(settings);
        Post joke = post(signedUp("ann", "Ann"), "joke #lol", "lol");
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_feed);
        // Chip 1 is the Funny category, whose tag lol matches the post.
        rows(feed(), R.id.rcv_social_hash_tag_category).get(1).performClick();
        click(row(feed(), "joke #lol"), R.id.btn_item_social_not_funny);
        // Marking writes hide false under the user's id in notFunnyList, and the row's total shows
        // 1.
        assertEquals(Boolean.FALSE, read("Post/" + joke.postId + "/notFunnyList/me/hide", Boolean.class));
        assertEquals("1", text(row(feed(), "joke #lol"), R.id.txt_item_social_not_funny_total));
        click(row(feed(), "joke #lol"), R.id.btn_item_social_not_funny);
        // A second tap unmarks, removing the notFunnyList node entirely.
        assertNull(read("Post/" + joke.postId + "/notFunnyList", Object.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar view decodes the crop with ImageDecoder
    public void ownProfileIsEditedWithACroppedAvatar() throws Exception {
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_profile);
        click(FragmentNavigator.getProfileFragment(activity).getView(), R.id.imb_profile_setting);
        // Item 0 of the settings menu opens profile editing; item 1 signs out.
        menu(0);
        View edit = FragmentNavigator.getProfileEditingFragment(activity).getView();
        ((EditText) edit.findViewById(R.id.edt_profile_edit_display_name)).setText("Ann B");
        ((Spinner) edit.findViewById(R.id.spn_profile_edit_gender)).setSelection(1);
        click(edit, R.id.imv_profile_edit_avatar);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("big.png", 300))));
        idle();
        // android-crop's screen writes the square crop where it was told and hands its place back.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop screen is asked for a square, with aspect_x 1.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = picture("crop.png", 100);
        // Moves the 100 px picture to the crop's output path, as the crop screen would.
        assertTrue(cropped.renameTo(new File(output.getPath())));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
        click(edit, R.id.imb_profile_edit_done);

        User me = read("User/me", User.class);
        assertEquals("Ann B", me.displayName);
        assertEquals(2, me.gender);
        // The uploaded avatar has the cropped file's byte length, and its storage name starts with
        // /avatar/me_.
        assertEquals(new File(output.getPath()).length(), new File(Uri.parse(me.avatarUrl).getPath()).length());
        assertTrue(me.avatarStorageName.startsWith("/avatar/me_"));
        assertNull(FragmentNavigator.getProfileEditingFragment(activity));
        assertEquals("Ann B", text(FragmentNavigator.getProfileFragment(activity).getView(), R.id.txt_profile_user_name));
    }

    @Test
    public void logOutSignsOutAndReturnsHome() {
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_profile);
        click(FragmentNavigator.getProfileFragment(activity).getView(), R.id.imb_profile_setting);
        menu(1);
        assertNull(AppState.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(FragmentNavigator.getProfileFragment(activity));
        // After sign-out the profile screen is gone and its container is INVISIBLE; the next
        // profile tap shows the register screen again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fml_main_profile_fragment).getVisibility());
        tap(R.id.btn_main_profile);
        assertTrue(FragmentNavigator.getRegisterFragment(activity).isVisible());
    }

    @Test
    public void notificationsOpenFromTheFeedBadgeAndLeadToTheFollower() {
        User ann = signedUp("ann", "Ann");
        signedUp("me", "Me");
        // Leaves one notification for me that leads to ann's profile.
        UserService.followUser("me", ann, null);
        idle();
        home(read("User/me", User.class));
        tap(R.id.btn_main_feed);
        // The feed's badge shows one unread notification.
        assertEquals("1", text(feed(), R.id.txt_social_badge));
        click(feed(), R.id.fml_notification_badge);
        View notifications = top(NotificationFragment.class).getView();
        rows(notifications, R.id.rcv_social_list_notification).get(0).performClick();
        idle();
        assertEquals("Ann", text(top(ProfileFragment.class).getView(), R.id.txt_profile_user_name));
        activity.onBackPressed();
        idle();
        assertNull(top(ProfileFragment.class));
        activity.onBackPressed();
        idle();
        assertNull(top(NotificationFragment.class));
        // Opening the notifications marks them seen in the stored user.
        assertTrue(read("User/me", User.class).notificationsList.get(0).seen);
    }

    @Test
    public void leaderBoardRanksByLikesFollowsFromARowAndCanBeClosedForMaintenance() {
        signedUp("ann", "Ann");
        signedUp("bob", "Bob");
        // Bob's third number (9) is shown as his likes and ann's is 3; Bob is expected above ann.
        List<UserForLeaderBoard> ranks = new ArrayList<>(Arrays.asList(new UserForLeaderBoard("ann", "Ann", null, "", 3, 1, 2),
                new UserForLeaderBoard("bob", "Bob", null, "", 9, 0, 1)));
        FirebaseDatabase.getInstance().getReference("LeaderBoard").setValue(new LeaderBoard(Arrays.asList(
                new LeaderBoardTab(new HashMap<String, String>(), "Likes", "Most liked", ranks, LeaderBoardTab.TYPE_LIKE))));
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_leader_board);
        View board = FragmentNavigator.getLeaderBoardFragment(activity).getView();
        // The whole board is measured and laid out before its rows are read.
        board.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 480, 1600);
        List<View> rows = rows(board, R.id.rcv_leader_board_list);
        // Row 0 is left out of these checks; rows 1 and 2 hold Bob then ann.
        assertEquals("Bob", text(rows.get(1), R.id.txt_item_list_user_name));
        assertEquals("9 likes", text(rows.get(1), R.id.txt_item_leader_board_sub));
        assertEquals("Ann", text(rows.get(2), R.id.txt_item_list_user_name));
        click(rows.get(2), R.id.btn_item_leader_board_follow);
        assertEquals(Arrays.asList("me"), read("User/ann", User.class).followerList);
        activity.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getLeaderBoardFragment(activity));

        Config closed = new Config();
        closed.leaderBoardActive = false;
        closed.leaderBoardMaintenanceMessage = "Back soon";
        // Writes a config with the leaderboard switched off and a maintenance message.
        config(closed);
        AppState.config = null; // as on the next start, which reads the config again
        tap(R.id.btn_main_leader_board);
        // The tap shows the message in a dialog instead of opening the board.
        assertEquals("Back soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(FragmentNavigator.getLeaderBoardFragment(activity));
    }

    @Test
    public void commentsAndTheFullScreenPictureOpenFromTheFeed() throws Exception {
        Post hi = post(signedUp("ann", "Ann"), "hi");
        home(signedUp("me", "Me"));
        tap(R.id.btn_main_feed);
        click(row(feed(), "hi"), R.id.imv_item_social_preview);
        ImageView full = (ImageView) FragmentNavigator.getFullScreenSocialFragment(activity).getView().findViewById(R.id.imv_full_screen_social);
        // Polls up to 500 rounds until the full-screen image has a drawable.
        for (int i = 0; i < 500 && full.getDrawable() == null; i++) {
            // Picasso hands over finished loads in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // 24 is the width of the posted PNG, so the full-size picture was shown.
        assertEquals(24, full.getDrawable().getIntrinsicWidth());
        activity.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getFullScreenSocialFragment(activity));

        click(row(feed(), "hi"), R.id.btn_item_social_comment);
        View detail = top(PostDetailFragment.class).getView();
        ((EditText) detail.findViewById(R.id.edt_social_comment)).setText("   ");
        click(detail, R.id.imb_social_comment_send);
        assertTrue(read("Post/" + hi.postId, Post.class).commentList.isEmpty());
        ((EditText) detail.findViewById(R.id.edt_social_comment)).setText("nice");
        click(detail, R.id.imb_social_comment_send);
        assertEquals("nice", read("Post/" + hi.postId, Post.class).commentList.get(0).content);
        activity.onBackPressed();
        idle();
        assertNull(top(PostDetailFragment.class));
        // After back, the row's comment count reads 1.
        assertEquals("1 comment", text(row(feed(), "hi"), R.id.txt_item_social_comment));
    }

    @Test
    public void signedOutTapsOnAPostAskForSignInFirst() throws Exception {
        Post hi = post(signedUp("ann", "Ann"), "hi");
        home(null);
        tap(R.id.btn_main_feed);
        // Each of like, comment and follow sends a signed-out user to the register screen, which
        // back closes again. No detail screen, like or follow is left afterwards.
        for (int id : new int[]{R.id.btn_item_social_like, R.id.btn_item_social_comment, R.id.btn_item_social_follow}) {
            click(row(feed(), "hi"), id);
            assertTrue(FragmentNavigator.getRegisterFragment(activity).isVisible());
            activity.onBackPressed();
            idle();
            assertNull(FragmentNavigator.getRegisterFragment(activity));
        }
        assertNull(top(PostDetailFragment.class));
        assertTrue(read("Post/" + hi.postId, Post.class).likedList.isEmpty());
        assertTrue(read("User/ann", User.class).followerList.isEmpty());
    }

    @Test
    public void uploadsOverTheLimitAndAnEmptyNameAreRefused() throws Exception {
        Config small = new Config();
        small.maxLengthUploadImage = 10;
        // With maxLengthUploadImage 10 the share is refused, as the toast and the empty Post node
        // check.
        config(small);
        home(signedUp("me", "Me"));
        View create = postScreen(picture("mine.png", 64));
        click(create, R.id.txt_create_post_share);
        assertEquals(activity.getString(R.string.exceeded_upload_photo) + " 0MB", ShadowToast.getTextOfLatestToast());
        assertNull(read("Post", Object.class));
        // requestClose asks whether to discard the post; confirming closes the screen.
        FragmentNavigator.getPostFragment(activity).requestClose();
        confirm();

        click(FragmentNavigator.getProfileFragment(activity).getView(), R.id.imb_profile_setting);
        menu(0);
        View edit = FragmentNavigator.getProfileEditingFragment(activity).getView();
        click(edit, R.id.imv_profile_edit_avatar);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("big.png", 64))));
        idle();
        // This 64 px avatar pick starts no crop screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        EditText name = (EditText) edit.findViewById(R.id.edt_profile_edit_display_name);
        name.setText("");
        click(edit, R.id.imb_profile_edit_done);
        // An empty display name sets the field's required-field error and leaves the stored name
        // unchanged.
        assertEquals(activity.getString(R.string.error_field_required), name.getError().toString());
        assertEquals("Me", read("User/me", User.class).displayName);
    }

    @Test
    public void postScreenOpensWithOnlyTheAllCategoryAndWithoutAnImage() throws Exception {
        Config settings = new Config();
        settings.hashTagCategory.add(new HashTagCategory("All", null, new ArrayList<String>(), 0, true));
        config(settings);
        home(signedUp("me", "Me"));
        View create = postScreen(picture("mine.png", 64));
        // With only the All category configured, the tag list is hidden.
        assertEquals(View.GONE, create.findViewById(R.id.rcv_create_post_hash_tag_list).getVisibility());
        FragmentNavigator.getPostFragment(activity).requestClose();
        confirm();

        // Posting with a null image still opens the post screen in the profile container.
        MediaUtils.postPhotoToSocial(activity, null, R.id.fml_main_profile_fragment, R.id.fml_main_profile_fragment, null, "PostInSave", null);
        idle();
        assertTrue(FragmentNavigator.getPostFragment(activity).isVisible());
    }

    @Test
    public void aBlockedUserIsSignedOutWhenSigningIn() {
        User blocked = signedUp("g-42", "Ann");
        // A saved reportStatus of 1 makes signing in as this account show the block message.
        blocked.reportStatus = 1;
        UserService.saveUser(blocked);
        home(null);
        tap(R.id.btn_main_profile);
        tap(R.id.rlt_social_register_google);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The result carries the account and a success status under the extras keys Google's
        // sign-in result is read from.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", googleAccount()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        idle();
        assertEquals(activity.getString(R.string.block_user_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both the app's user and Firebase's are signed out before the dialog is confirmed.
        assertNull(AppState.currentUser);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        confirm();
        // Confirming leaves neither the register nor the profile screen.
        assertNull(FragmentNavigator.getRegisterFragment(activity));
        assertNull(FragmentNavigator.getProfileFragment(activity));
    }
}
