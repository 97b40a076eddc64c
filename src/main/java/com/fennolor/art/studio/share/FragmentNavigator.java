/*
 * Static helpers that add, re-show and close the app's fragments inside a FragmentActivity. Each
 * get method finds a fragment by a fixed tag, and most show methods add under that same tag so one
 * instance per tag is kept. The profile-with-listener, post detail, user list, feed attach and
 * notification helpers add a new untagged fragment on every call, which the getters cannot find.
 * The create...Listener factories build close callbacks that remove the fragment (the gallery one
 * hides it), may show an interstitial through AdManager, and in the profile, feed and leaderboard
 * cases return a MainActivity to its home tab. Every transaction uses commitAllowingStateLoss, so
 * it does not throw after the activity has saved its state, but such a change can be lost when
 * state is restored.
 */
package com.fennolor.art.studio.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.gallery.CollageFragment;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.fragment.BuyPremiumDialogFragment;
import com.fennolor.art.studio.fragment.BuyPremiumFragment;
import com.fennolor.art.studio.fragment.CollectionFragment;
import com.fennolor.art.studio.fragment.FullscreenPreviewFragment;
import com.fennolor.art.studio.fragment.ThumbnailPreviewFragment;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.social.fragment.ChooseMemeFragment;
import com.fennolor.art.studio.social.fragment.PostCreateFragment;
import com.fennolor.art.studio.social.fragment.EditProfileFragment;
import com.fennolor.art.studio.social.fragment.FeedFragment;
import com.fennolor.art.studio.social.fragment.FullScreenSocialFragment;
import com.fennolor.art.studio.social.fragment.LeaderBoardFragment;
import com.fennolor.art.studio.social.fragment.MakeMemeFragment;
import com.fennolor.art.studio.social.fragment.NotificationFragment;
import com.fennolor.art.studio.social.fragment.PostDetailFragment;
import com.fennolor.art.studio.social.fragment.ProfileFragment;
import com.fennolor.art.studio.social.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.social.fragment.UserListFragment;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.MakeMeme;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.socialconfig.AppState;

import java.util.ArrayList;
import java.util.List;

public class FragmentNavigator {

    /**
     * Returns null when no fragment with this tag is in the manager, for example before the first
     * show or once the close listener's removal has run.
     */
    public static CollectionFragment getCollectionFragment(FragmentActivity activity) {
        return  (CollectionFragment)activity.getSupportFragmentManager().findFragmentByTag("CollectionFragmentTag");
    }

    /**
     * layoutId, adManager and useAds matter only on first use, since they go into the new
     * fragment's container and close listener.
     */
    public static CollectionFragment showCollectionFragment(FragmentActivity activity,
                                                            int layoutId,
                                                            AdManager adManager,
                                                            boolean useAds) {
        // Most show methods share one pattern: a null result for the tag means a new fragment is
        // built and configured before it is committed. Otherwise the existing instance is shown, and
        // its setup arguments are ignored.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        CollectionFragment collectionFragment = (CollectionFragment) fragmentManager.findFragmentByTag("CollectionFragmentTag");

        if (collectionFragment == null) {
            collectionFragment = new CollectionFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(layoutId, collectionFragment, "CollectionFragmentTag");
            transaction.commitAllowingStateLoss();
            // The listener is attached after the commit, and only on first creation; a reused fragment
            // keeps its earlier listener.
            collectionFragment.setListener(createCollectionListener(activity, collectionFragment, adManager, useAds));
        } else {
            // Reuse path: show undoes an earlier hide, and no listener or ad setting changes.
            activity.getSupportFragmentManager().beginTransaction().show(collectionFragment).commitAllowingStateLoss();
        }

        return collectionFragment;
    }

    /**
     * Finds only a fragment added by showFullscreenFragment; null otherwise.
     */
    public static FullscreenPreviewFragment getFullscreenFragment(FragmentActivity activity) {
        return  (FullscreenPreviewFragment)activity.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag");
    }

    public static FullscreenPreviewFragment showFullscreenFragment(FragmentActivity activity,
                                                                   int postType,
                                                                   ArrayList<ImageItem> photos,
                                                                   int startPosition)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FullscreenPreviewFragment fullscreenFragment = (FullscreenPreviewFragment)fragmentManager.findFragmentByTag("FullscreenFragmentTag");

        // Start position, photo list and post type are set before the add is committed; a second
        // call with another list still shows the first list.
        if (fullscreenFragment == null) {
            fullscreenFragment = FullscreenPreviewFragment.newInstance();
            fullscreenFragment.setStartPosition(startPosition);
            fullscreenFragment.setPhotoItems(photos);
            fullscreenFragment.setPostType(postType);

            fragmentManager.beginTransaction().add(postType, fullscreenFragment, "FullscreenFragmentTag").commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(fullscreenFragment).commitAllowingStateLoss();
        }

        return fullscreenFragment;
    }

    /**
     * Returns the tagged thumbnail preview, or null if none was added.
     */
    public static ThumbnailPreviewFragment getPreviewThumbnailFragment(FragmentActivity activity) {
        return  (ThumbnailPreviewFragment)activity.getSupportFragmentManager().findFragmentByTag("PreviewThumbnailFragmentTag");
    }

    public static ThumbnailPreviewFragment showPreviewThumbnailFragment(FragmentActivity activity,
                                                                        int postType,
                                                                        List<StickerInfo> stickers,
                                                                        int startIndex,
                                                                        boolean onlyPreview)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ThumbnailPreviewFragment thumbnailPreviewFragment = (ThumbnailPreviewFragment)fragmentManager.findFragmentByTag("PreviewThumbnailFragmentTag");
        if (thumbnailPreviewFragment == null) {
            // The start index and preview-only flag go through newInstance, and the sticker list
            // is set by setter afterwards, both before the commit; a reused preview keeps its
            // first stickers and index.
            thumbnailPreviewFragment = ThumbnailPreviewFragment.newInstance(startIndex, onlyPreview);
            thumbnailPreviewFragment.setStickers(stickers);

            fragmentManager.beginTransaction().add(postType, thumbnailPreviewFragment, "PreviewThumbnailFragmentTag").commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(thumbnailPreviewFragment).commitAllowingStateLoss();
        }
        return thumbnailPreviewFragment;
    }

    /**
     * The close callback removes the fragment, so a later showCollectionFragment builds a fresh
     * one, then shows an interstitial only if useAds is true and adManager is non-null. Unlike the
     * social listeners, it reads no AppState flag and changes no tab.
     */
    public static CollectionFragment.OnCloseListener createCollectionListener(final FragmentActivity activity,
                                                                       final CollectionFragment collectionFragment,
                                                                       final AdManager adManager,
                                                                       final boolean useAds)
    {
        return new CollectionFragment.OnCloseListener() {
            @Override
            public void onClose() {
                activity.getSupportFragmentManager().beginTransaction().remove(collectionFragment).commitAllowingStateLoss();
                if (useAds && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
            }
        };
    }

    /**
     * Null until showRegisterFragment has added its fragment.
     */
    public static SocialRegisterFragment getRegisterFragment(FragmentActivity activity) {
        return  (SocialRegisterFragment)activity.getSupportFragmentManager().findFragmentByTag("RegisterFragmentTag");
    }

    public static SocialRegisterFragment showRegisterFragment(FragmentActivity activity,
                                                              SocialRegisterFragment.RegisterCallback registerCallback,
                                                              int fragmentLayoutId)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SocialRegisterFragment socialRegisterFragment = (SocialRegisterFragment)fragmentManager.findFragmentByTag("RegisterFragmentTag");

        // The register callback reaches only a new fragment; calling again with another callback
        // leaves the first one in place.
        if (socialRegisterFragment == null) {
            socialRegisterFragment = new SocialRegisterFragment();
            socialRegisterFragment.setListener(registerCallback);
            fragmentManager.beginTransaction().add(fragmentLayoutId, socialRegisterFragment, "RegisterFragmentTag").commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(socialRegisterFragment).commitAllowingStateLoss();
        }

        return socialRegisterFragment;
    }

    public static PostCreateFragment getPostFragment(FragmentActivity activity) {
        return  (PostCreateFragment)activity.getSupportFragmentManager().findFragmentByTag("PostFragmentTag");
    }

    public static PostCreateFragment showPostFragment(FragmentActivity activity,
                                                      int fragmentLayoutId,
                                                      String sourceImage,
                                                      String hashTag,
                                                      String parentPostInfo,
                                                      PostCreateFragment.OnUserSelectListener listener)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PostCreateFragment postFragment = (PostCreateFragment)fragmentManager.findFragmentByTag("PostFragmentTag");

        if (postFragment == null) {
            // newInstance takes parentPostInfo before hashTag, the reverse of this method's
            // parameter order, so the two strings must not be swapped when editing this call.
            postFragment = PostCreateFragment.newInstance(sourceImage, parentPostInfo, hashTag);
            postFragment.setListener(listener);
            fragmentManager.beginTransaction().add(fragmentLayoutId, postFragment, "PostFragmentTag").commitAllowingStateLoss();
        } else {
            // Unlike most show methods, the listener is replaced on a reused fragment too, so
            // events go to the latest caller while the image and hash tag stay as first given.
            postFragment.setListener(listener);
            fragmentManager.beginTransaction().show(postFragment).commitAllowingStateLoss();
        }

        return postFragment;
    }

    /**
     * Finds only a fragment added by showProfileFragment; instances from
     * showProfileFragmentWithListener carry no tag.
     */
    public static ProfileFragment getProfileFragment(FragmentActivity activity) {
        return  (ProfileFragment)activity.getSupportFragmentManager().findFragmentByTag("profile_fragment");
    }

    /**
     * Adds one tagged profile into fragmentId and wires its close listener from adManager and
     * useAds; on reuse none of the arguments are read.
     */
    public static ProfileFragment showProfileFragment(FragmentActivity activity,
                                                      User user,
                                                      int fragmentId,
                                                      int registerId,
                                                      AdManager adManager,
                                                      boolean useAds,
                                                      boolean useNavigation) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ProfileFragment profileFragment = (ProfileFragment)fragmentManager.findFragmentByTag("profile_fragment");

        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            // user must be non-null here because its userId is read; on the reuse path user is
            // never touched, so a null user passes there.
            profileFragment.setUserInfo(user, user.userId);
            profileFragment.setLayoutId(fragmentId);
            profileFragment.setRegisterId(registerId);
            profileFragment.setHideBackButton(useNavigation);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, profileFragment, "profile_fragment");
            profileFragment.setOnCloseListener(createProfileListener(activity, profileFragment, adManager, useAds));
            transaction.commitAllowingStateLoss();

        } else {
            activity.getSupportFragmentManager().beginTransaction().show(profileFragment).commitAllowingStateLoss();
        }

        return profileFragment;
    }

    /**
     * Always builds and adds a new untagged profile, so repeated calls stack profiles in the
     * fragmentId container and getProfileFragment never returns them; the returned instance is the
     * only handle to it. userId is passed on its own and need not come from user.
     */
    public static ProfileFragment showProfileFragmentWithListener(FragmentActivity activity,
                                                                  User user,
                                                                  String userId,
                                                                  int fragmentId,
                                                                  int registerId,
                                                                  AdManager adManager,
                                                                  boolean useAds,
                                                                  boolean isDetached,
                                                                  ProfileFragment.OnCloseListener listener)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setUserInfo(user, userId);
        profileFragment.setLayoutId(fragmentId);
        profileFragment.setRegisterId(registerId);
        profileFragment.setNoPadding(isDetached);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentId, profileFragment);

        // A caller-supplied listener replaces the default close handling entirely, including the
        // removal, ad and home-tab steps.
        if (listener == null) {
            listener = createProfileListener(activity, profileFragment, adManager, useAds);
        }
        profileFragment.setOnCloseListener(listener);
        transaction.commitAllowingStateLoss();

        return profileFragment;
    }

    /**
     * Used by both profile show methods. Example: with useAds false but AppState.config present
     * and showAdsSocialProfile true, the interstitial still shows, provided adManager is non-null.
     */
    public static ProfileFragment.OnCloseListener createProfileListener(final FragmentActivity activity,
                                                                 final ProfileFragment profileFragment,
                                                                 final AdManager adManager,
                                                                 final boolean useAds) {

        return new ProfileFragment.OnCloseListener() {
            @Override
            public void onClose() {
                // The removal is queued before any ad is requested, so the profile closes whether
                // or not an ad appears.
                activity.getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
                boolean isAdsEnabled = useAds;
                // When AppState.config exists, its per-screen flag overrides the caller's
                // useAds, both true and false.
                if(AppState.config!=null){
                    isAdsEnabled = AppState.config.showAdsSocialProfile;
                }
                if (isAdsEnabled && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
                // Only a MainActivity is sent back to its home tab; other hosts just lose the
                // fragment.
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).showHomeTab();
                }
            }
        };
    }

    /**
     * Returns the tagged feed from showFeedFragment; feeds added through attachFeedFragment have
     * no tag and are not found.
     */
    public static FeedFragment getFeedFragment(FragmentActivity activity) {
        return (FeedFragment)activity.getSupportFragmentManager().findFragmentByTag("FeedFragment");
    }

    public static FeedFragment showFeedFragment(FragmentActivity activity,
                                                int fragmentLayoutId,
                                                int registerId,
                                                AdManager adManager,
                                                boolean useAds,
                                                boolean useNavigation,
                                                HashTagCategory hashTagCategory,
                                                int hashTagCategoryId,
                                                int mode,
                                                String postTitle,
                                                String hashtag) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FeedFragment feedFragment = (FeedFragment)fragmentManager.findFragmentByTag("FeedFragment");

        // Category, hashtag filter, mode and title configure only a new feed, and hash tags are
        // always enabled here; a later call with another hashtag re-shows the feed with its first
        // filter.
        if (feedFragment == null) {
            feedFragment = new FeedFragment();
            feedFragment.setLayoutId(fragmentLayoutId);
            feedFragment.setBadgeEnabled(useNavigation);
            feedFragment.setRegisterId(registerId);
            feedFragment.setHashTagCategory(hashTagCategory, hashTagCategoryId);
            feedFragment.setHashTagFilter(hashtag);
            feedFragment.setMode(mode);
            feedFragment.setTitle(postTitle);
            feedFragment.setHasHashTags(true);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentLayoutId, feedFragment, "FeedFragment");
            // The close listener is bound to this exact instance, so its removal targets the same
            // fragment that was added.
            feedFragment.setListener(createFeedListener(activity, feedFragment, adManager, useAds));
            transaction.commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(feedFragment).commitAllowingStateLoss();
        }

        return feedFragment;
    }

    /**
     * Adds a caller-built feed without a tag and without setting any listener, so the caller owns
     * its setup and closing.
     */
    public static void attachFeedFragment(FragmentActivity activity, final int fragmentLayoutId, FeedFragment feedFragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentLayoutId, feedFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * onFinished takes the same steps for a true or false result: remove this feed, show an ad if
     * enabled, and return a MainActivity to its home tab.
     */
    public static FeedFragment.FeedListener createFeedListener(final FragmentActivity activity,
                                                               final FeedFragment feedFragment,
                                                               final AdManager adManager,
                                                               final boolean useAds)
    {
        return new FeedFragment.FeedListener() {
            @Override
            public void onFinished(boolean result) {
                activity.getSupportFragmentManager().beginTransaction().remove(feedFragment).commitAllowingStateLoss();
                boolean isAdsEnabled = useAds;
                if(AppState.config!=null){
                    // When config exists, showAdsSocialFeed decides the ad in place of useAds,
                    // both ways.
                    isAdsEnabled = AppState.config.showAdsSocialFeed;
                }
                if (isAdsEnabled && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).showHomeTab();
                }
            }

            @Override
            public void onPostsLoaded(List<Post> posts) {

            }
        };
    }

    /**
     * Always adds a new untagged detail screen; the post is paired with whatever
     * AppState.currentUser holds at the time of this call.
     */
    public static PostDetailFragment showPostDetailFragment(FragmentActivity activity,
                                                            int fragmentLayoutId,
                                                            int registerId,
                                                            Post post,
                                                            int firstPageCount,
                                                            List<String> highlightCommentIds,
                                                            boolean noPadding)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PostDetailFragment postDetailFragment = PostDetailFragment.newInstance();
        postDetailFragment.setPost(post, AppState.currentUser, firstPageCount);
        postDetailFragment.setHighlightCommentIds(highlightCommentIds);
        postDetailFragment.setLayoutId(fragmentLayoutId);
        postDetailFragment.setRegisterId(registerId);
        postDetailFragment.setRemovePadding(noPadding);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentLayoutId, postDetailFragment);
        transaction.commitAllowingStateLoss();

        return postDetailFragment;
    }

    public static UserListFragment showUserListFragment(FragmentActivity activity,
                                                 int fragmentLayout,
                                                 int registerId,
                                                 List<String> userIds,
                                                 List<String> highlightList,
                                                 boolean forceBackButton)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The casts require userIds and highlightList to be ArrayList instances or null; any other
        // List type throws ClassCastException before the fragment is built.
        UserListFragment fragment = UserListFragment.newInstance(
                (ArrayList<String>) userIds,
                (ArrayList<String>) highlightList,
                fragmentLayout,
                registerId,
                forceBackButton);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Untagged, like the post detail screen, so each call adds another instance to the
        // container.
        transaction.add(fragmentLayout, fragment);
        transaction.commitAllowingStateLoss();

        return fragment;
    }


    /**
     * Returns the edit screen added by showProfileEditingFragment, or null.
     */
    public static EditProfileFragment getProfileEditingFragment(FragmentActivity activity) {
        return  (EditProfileFragment)activity.getSupportFragmentManager().findFragmentByTag("ProfileEditing");
    }

    public static EditProfileFragment showProfileEditingFragment(FragmentActivity activity,
                                                                 int fragmentId,
                                                                 EditProfileFragment.OnEditFinishedListener listener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        EditProfileFragment profileEditingFragment = (EditProfileFragment)fragmentManager.findFragmentByTag("ProfileEditing");

        if (profileEditingFragment == null) {
            // fragmentId is both handed to newInstance and used as the container id, and the edit
            // listener reaches only this new instance.
            profileEditingFragment = EditProfileFragment.newInstance(fragmentId);
            profileEditingFragment.setListener(listener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, profileEditingFragment, "ProfileEditing");
            transaction.commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(profileEditingFragment).commitAllowingStateLoss();
        }

        return profileEditingFragment;
    }

    public static FullScreenSocialFragment getFullScreenSocialFragment(FragmentActivity activity) {
        return  (FullScreenSocialFragment)activity.getSupportFragmentManager().findFragmentByTag("FullScreenSocial");
    }

    public static FullScreenSocialFragment showFullScreenSocialFragment(FragmentActivity activity,
                                                                        int fragmentId,
                                                                        String imageUrl) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FullScreenSocialFragment fullScreenSocialFragment = (FullScreenSocialFragment)fragmentManager.findFragmentByTag("FullScreenSocial");

        // The image URL is set only on creation, so a second call with a different URL re-shows
        // the first image.
        if (fullScreenSocialFragment == null) {
            fullScreenSocialFragment = new FullScreenSocialFragment();
            fullScreenSocialFragment.setLayoutId(fragmentId);
            fullScreenSocialFragment.setImageUrl(imageUrl);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, fullScreenSocialFragment, "FullScreenSocial");
            transaction.commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(fullScreenSocialFragment).commitAllowingStateLoss();
        }

        return fullScreenSocialFragment;
    }

    /**
     * Still returns the gallery after its close listener has run, because that listener hides it
     * rather than removing it.
     */
    public static CollageFragment getGalleryFragment(FragmentActivity activity) {
        return (CollageFragment)activity.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
    }

    public static CollageFragment showGalleryFragment(FragmentActivity activity,
                                                      int fragmentLayoutId,
                                                      AdManager adManager,
                                                      boolean isAdEnabled)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Since a closed gallery stays under its tag, a call after closing takes the show branch
        // and keeps the first listener and its ad settings.
        CollageFragment galleryFragment = (CollageFragment) fragmentManager.findFragmentByTag("GalleryFragmentTag");
        if (galleryFragment == null) {
            galleryFragment = new CollageFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentLayoutId, galleryFragment, "GalleryFragmentTag");
            transaction.commitAllowingStateLoss();
            galleryFragment.setListener(createGalleryListener(activity, galleryFragment, adManager, isAdEnabled));
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(galleryFragment).commitAllowingStateLoss();
        }
        return galleryFragment;
    }

    /**
     * onPhotosSelected starts CollageArtActivity through the activity with request code 404, so
     * the result arrives in the activity's onActivityResult, not in the fragment; the id and
     * orientation arrays and the two mode flags travel as extras.
     */
    public static CollageFragment.GalleryListener createGalleryListener(final FragmentActivity activity,
                                                          final CollageFragment galleryFragment,
                                                          final AdManager adManager,
                                                          final boolean isEnabled)
    {
        return new CollageFragment.GalleryListener() {
            @Override
            public void onPhotosSelected(long[] selectedPhotoIds,
                                         int[] imageOrientation,
                                         boolean isScrapBook,
                                         boolean isShapeScrap) {
                Intent intent = new Intent(activity, CollageArtActivity.class);
                intent.putExtra("photo_id_list", selectedPhotoIds);
                intent.putExtra("photo_orientation_list", imageOrientation);
                intent.putExtra("is_scrap_book", isScrapBook);
                intent.putExtra("is_shape", isShapeScrap);
                activity.startActivityForResult(intent, 404);
            }

            @Override
            public void onClose() {
                // This close path hides the fragment where the other close listeners remove it, and it does
                // not switch tabs.
                activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
                // No AppState flag applies here: only isEnabled and a non-null adManager decide
                // the ad.
                if (isEnabled && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
            }
        };
    }


    /**
     * Always creates a new, untagged fragment.
     */
    public static NotificationFragment showNotificationFragment(FragmentActivity activity,
                                                                int fragmentLayoutId,
                                                                int registerId,
                                                                boolean expanded)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Nothing looks for or removes an earlier notification fragment, so each call adds one
        // more to the container.
        NotificationFragment notifFragment = new NotificationFragment();
        notifFragment.setLayoutId(fragmentLayoutId);
        notifFragment.setRegisterId(registerId);
        notifFragment.setExpanded(expanded);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentLayoutId, notifFragment);
        transaction.commitAllowingStateLoss();

        return notifFragment;
    }


    public static LeaderBoardFragment getLeaderBoardFragment(FragmentActivity activity) {
        return  (LeaderBoardFragment)activity.getSupportFragmentManager().findFragmentByTag("LeaderBoardFragment");
    }

    public static LeaderBoardFragment showLeaderBoardFragment(FragmentActivity activity,
                                                              int fragmentId,
                                                              int registerId,
                                                              AdManager adManager)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        LeaderBoardFragment leaderBoardFragment = (LeaderBoardFragment)fragmentManager.findFragmentByTag("LeaderBoardFragment");

        if (leaderBoardFragment == null) {
            leaderBoardFragment = new LeaderBoardFragment();
            leaderBoardFragment.setLayoutId(fragmentId);
            leaderBoardFragment.setRegisterId(registerId);
            // useAds is fixed to true, so without AppState.config the ad shows whenever adManager
            // is non-null; with config, showAdsSocialLeaderBoard decides.
            leaderBoardFragment.setCloseListener(createLeaderBoardListener(activity, leaderBoardFragment, adManager, true));

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, leaderBoardFragment, "LeaderBoardFragment");
            transaction.commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(leaderBoardFragment).commitAllowingStateLoss();
        }

        return leaderBoardFragment;
    }

    /**
     * Same remove, ad and home-tab order as the profile and feed listeners, keyed to
     * showAdsSocialLeaderBoard.
     */
    public static LeaderBoardFragment.OnCloseListener createLeaderBoardListener(final FragmentActivity activity,
                                                                                final LeaderBoardFragment leaderBoardFragment, final AdManager adManager, final boolean useAds)
    {
        return new LeaderBoardFragment.OnCloseListener() {
            @Override
            public void onClose() {
                activity.getSupportFragmentManager().beginTransaction().remove(leaderBoardFragment).commitAllowingStateLoss();
                boolean isAdsEnabled = useAds;
                if(AppState.config!=null){
                    isAdsEnabled = AppState.config.showAdsSocialLeaderBoard;
                }
                if (isAdsEnabled && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).showHomeTab();
                }
            }
        };
    }


    public static MakeMemeFragment getMakeMemeFragment(FragmentActivity activity) {
        return  (MakeMemeFragment)activity.getSupportFragmentManager().findFragmentByTag("MakeMeme");
    }

    /**
     * The meme lists apply only to a newly created fragment; layoutId is where its titles open the
     * choose screen.
     */
    public static MakeMemeFragment showMakeMemeFragment(FragmentActivity activity,
                                                        int fragmentId,
                                                        MakeMeme makeMeme)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        MakeMemeFragment makeMemeFragment = (MakeMemeFragment)fragmentManager.findFragmentByTag("MakeMeme");
        if (makeMemeFragment == null) {
            makeMemeFragment = new MakeMemeFragment();
            // Values go in an arguments Bundle rather than setters, so the framework keeps them
            // when it recreates the fragment.
            Bundle bundle = new Bundle();
            // With a null makeMeme the bundle holds only layoutId.
            if (makeMeme != null) {
                // Each list is copied into a new ArrayList, as putParcelableArrayList needs that
                // type; later adds or removals on the MakeMeme lists do not reach the bundle.
                bundle.putParcelableArrayList("memeList", new ArrayList<>(makeMeme.getMemeList()));
                bundle.putParcelableArrayList("trollList", new ArrayList<>(makeMeme.getTrollList()));
            }
            bundle.putInt("layoutId", fragmentId);
            makeMemeFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(fragmentId, makeMemeFragment, "MakeMeme").commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(makeMemeFragment).commitAllowingStateLoss();
        }
        return makeMemeFragment;
    }

    /**
     * Looks up the choose screen by tag; null until showChooseMemeFragment adds it.
     */
    public static ChooseMemeFragment getChooseMemeFragment(FragmentActivity activity) {
        return  (ChooseMemeFragment)activity.getSupportFragmentManager().findFragmentByTag("ChooseMeme");
    }

    public static ChooseMemeFragment showChooseMemeFragment(FragmentActivity activity,
                                                            int fragmentId,
                                                            List<Meme> memeList,
                                                            boolean isMeme)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ChooseMemeFragment chooseMemeFragment = (ChooseMemeFragment)fragmentManager.findFragmentByTag("ChooseMeme");
        // Memes and the isMeme flag are set only on a new fragment and through setters, not
        // through arguments.
        if (chooseMemeFragment == null) {
            chooseMemeFragment = new ChooseMemeFragment();
            chooseMemeFragment.setMemes(memeList);
            chooseMemeFragment.setIsMeme(isMeme);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, chooseMemeFragment, "ChooseMeme");
            transaction.commitAllowingStateLoss();

        } else {
            activity.getSupportFragmentManager().beginTransaction().show(chooseMemeFragment).commitAllowingStateLoss();
        }
        return chooseMemeFragment;
    }

    public static BuyPremiumFragment getBuyPremiumFragment(FragmentActivity activity) {
        return  (BuyPremiumFragment)activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumFragment");
    }

    /**
     * No setup beyond the container; repeated calls just re-show the same instance.
     */
    public static BuyPremiumFragment showBuyPremiumFragment(FragmentActivity activity,
                                                            int fragmentId)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BuyPremiumFragment buyPremiumFragment = (BuyPremiumFragment)fragmentManager.findFragmentByTag("BuyPremiumFragment");
        if (buyPremiumFragment == null) {
            buyPremiumFragment = new BuyPremiumFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, buyPremiumFragment, "BuyPremiumFragment");
            transaction.commitAllowingStateLoss();

        } else {
            activity.getSupportFragmentManager().beginTransaction().show(buyPremiumFragment).commitAllowingStateLoss();
        }
        return buyPremiumFragment;
    }

    public static BuyPremiumDialogFragment getBuyPremiumDialogFragment(FragmentActivity activity) {
        return  (BuyPremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
    }

    public static BuyPremiumDialogFragment showBuyPremiumDialogFragment(FragmentActivity activity,
                                                            int fragmentId)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        BuyPremiumDialogFragment buyPremiumFragment = (BuyPremiumDialogFragment)fragmentManager.findFragmentByTag("BuyPremiumDialogFragment");
        // Kept under its own tag, separate from BuyPremiumFragment, so both can be present at
        // once; this one is built through newInstance.
        if (buyPremiumFragment == null) {
            buyPremiumFragment = BuyPremiumDialogFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragmentId, buyPremiumFragment, "BuyPremiumDialogFragment");
            transaction.commitAllowingStateLoss();

        } else {
            activity.getSupportFragmentManager().beginTransaction().show(buyPremiumFragment).commitAllowingStateLoss();
        }
        return buyPremiumFragment;
    }
}
