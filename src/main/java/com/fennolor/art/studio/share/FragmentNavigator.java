package com.fennolor.art.studio.share;

import android.content.Intent;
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
import com.fennolor.art.studio.social.fragment.CreatePostFragment;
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
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.config.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that show social, gallery, preview and premium fragments in an activity, reusing
 * a tagged instance when one exists.
 */
public class FragmentNavigator {

    protected static final String TAG = "b";

    public static CollectionFragment getCollectionFragment(FragmentActivity activity) {
        return  (CollectionFragment)activity.g().a("CollectionFragmentTag");
    }

    public static CollectionFragment showCollectionFragment(FragmentActivity activity,
                                                            int layoutId,
                                                            AdManager adManager,
                                                            boolean useAds) {
        // Most show methods share one pattern: a null result for the tag means a new fragment is
        // built and configured before d(). Otherwise the existing instance goes through c(), and
        // its setup arguments are ignored.
        FragmentManager fragmentManager = activity.g();
        CollectionFragment collectionFragment = (CollectionFragment) fragmentManager.a("CollectionFragmentTag");

        if (collectionFragment == null) {
            collectionFragment = new CollectionFragment();
            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(layoutId, collectionFragment, "CollectionFragmentTag");
            transaction.d();
            // The listener is attached after d(), and only on first creation; a reused fragment
            // keeps its earlier listener.
            collectionFragment.a(createCollectionListener(activity, collectionFragment, adManager, useAds));
        } else {
            activity.g().a().c(collectionFragment).d();
        }

        return collectionFragment;
    }

    public static FullscreenPreviewFragment getFullscreenFragment(FragmentActivity activity) {
        return  (FullscreenPreviewFragment)activity.g().a("FullscreenFragmentTag");
    }

    public static FullscreenPreviewFragment showFullscreenFragment(FragmentActivity activity,
                                                                   int postType,
                                                                   ArrayList<ImageItem> photos,
                                                                   int startPosition)
    {
        FragmentManager fragmentManager = activity.g();
        FullscreenPreviewFragment fullscreenFragment = (FullscreenPreviewFragment)fragmentManager.a("FullscreenFragmentTag");

        if (fullscreenFragment == null) {
            fullscreenFragment = FullscreenPreviewFragment.newInstance();
            // The start position, photos and post type apply only to a newly created fragment; a
            // reused one keeps its previous values.
            fullscreenFragment.setStartPosition(startPosition);
            fullscreenFragment.setPhotoItems(photos);
            fullscreenFragment.setPostType(postType);

            // postType is passed in the container position of this call.
            fragmentManager.a().a(postType, fullscreenFragment, "FullscreenFragmentTag").d();
        } else {
            fragmentManager.a().c(fullscreenFragment).d();
        }

        return fullscreenFragment;
    }

    public static ThumbnailPreviewFragment getPreviewThumbnailFragment(FragmentActivity activity) {
        return  (ThumbnailPreviewFragment)activity.g().a("PreviewThumbnailFragmentTag");
    }

    public static ThumbnailPreviewFragment showPreviewThumbnailFragment(FragmentActivity activity,
                                                                        int postType,
                                                                        List<StickerInfo> stickers,
                                                                        int startIndex,
                                                                        boolean onlyPreview)
    {
        FragmentManager fragmentManager = activity.g();
        ThumbnailPreviewFragment thumbnailPreviewFragment = (ThumbnailPreviewFragment)fragmentManager.a("PreviewThumbnailFragmentTag");
        if (thumbnailPreviewFragment == null) {
            thumbnailPreviewFragment = ThumbnailPreviewFragment.newInstance(startIndex, onlyPreview);
            thumbnailPreviewFragment.setStickers(stickers);

            fragmentManager.a().a(postType, thumbnailPreviewFragment, "PreviewThumbnailFragmentTag").d();
        } else {
            fragmentManager.a().c(thumbnailPreviewFragment).d();
        }
        return thumbnailPreviewFragment;
    }

    public static CollectionFragment.OnCloseListener createCollectionListener(final FragmentActivity activity,
                                                                       final CollectionFragment collectionFragment,
                                                                       final AdManager adManager,
                                                                       final boolean useAds)
    {
        return new CollectionFragment.OnCloseListener() {
            @Override
            public void onClose() {
                activity.g().a().a(collectionFragment).d();
                // No interstitial is shown when adManager is null, whatever useAds says.
                if (useAds && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
            }
        };
    }

    public static SocialRegisterFragment getRegisterFragment(FragmentActivity activity) {
        return  (SocialRegisterFragment)activity.g().a("RegisterFragmentTag");
    }

    public static SocialRegisterFragment showRegisterFragment(FragmentActivity activity,
                                                              SocialRegisterFragment.RegisterCallback registerCallback,
                                                              int fragmentLayoutId)
    {
        FragmentManager fragmentManager = activity.g();
        SocialRegisterFragment socialRegisterFragment = (SocialRegisterFragment)fragmentManager.a("RegisterFragmentTag");

        if (socialRegisterFragment == null) {
            socialRegisterFragment = new SocialRegisterFragment();
            socialRegisterFragment.setListener(registerCallback);
            fragmentManager.a().a(fragmentLayoutId, socialRegisterFragment, "RegisterFragmentTag").d();
        } else {
            fragmentManager.a().c(socialRegisterFragment).d();
        }

        return socialRegisterFragment;
    }

    public static CreatePostFragment getPostFragment(FragmentActivity activity) {
        return  (CreatePostFragment)activity.g().a("PostFragmentTag");
    }

    public static CreatePostFragment showPostFragment(FragmentActivity activity,
                                                      int fragmentLayoutId,
                                                      String sourceImage,
                                                      String hashTag,
                                                      String parentPostInfo,
                                                      CreatePostFragment.OnUserSelectListener listener)
    {
        FragmentManager fragmentManager = activity.g();
        CreatePostFragment postFragment = (CreatePostFragment)fragmentManager.a("PostFragmentTag");

        if (postFragment == null) {
            postFragment = CreatePostFragment.newInstance(sourceImage, parentPostInfo, hashTag);
            postFragment.setListener(listener);
            fragmentManager.a().a(fragmentLayoutId, postFragment, "PostFragmentTag").d();
        } else {
            // This is the only show method that replaces the listener on an already existing
            // fragment.
            postFragment.setListener(listener);
            fragmentManager.a().c(postFragment).d();
        }

        return postFragment;
    }

    public static ProfileFragment getProfileFragment(FragmentActivity activity) {
        return  (ProfileFragment)activity.g().a("profile_fragment");
    }

    public static ProfileFragment showProfileFragment(FragmentActivity activity,
                                                      User user,
                                                      int fragmentId,
                                                      int registerId,
                                                      AdManager adManager,
                                                      boolean useAds,
                                                      boolean useNavigation) {

        FragmentManager fragmentManager = activity.g();
        ProfileFragment profileFragment = (ProfileFragment)fragmentManager.a("profile_fragment");

        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            // Dereferences user, so user must not be null here.
            profileFragment.setUserInfo(user, user.userId);
            profileFragment.setSourceType(fragmentId);
            profileFragment.setSourceIndex(registerId);
            profileFragment.setHideBackButton(useNavigation);

            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, profileFragment, "profile_fragment");
            profileFragment.setOnCloseListener(createProfileListener(activity, profileFragment, adManager, useAds));
            transaction.d();

        } else {
            activity.g().a().c(profileFragment).d();
        }

        return profileFragment;
    }

    /**
     * Always adds a new, untagged fragment, so repeated calls stack instances that the tag lookups
     * never find.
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
        FragmentManager fragmentManager = activity.g();
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setUserInfo(user, userId);
        profileFragment.setSourceType(fragmentId);
        profileFragment.setSourceIndex(registerId);
        profileFragment.setNoPadding(isDetached);

        FragmentTransaction transaction = fragmentManager.a();
        transaction.a(fragmentId, profileFragment);

        // A null listener is replaced by the default one, which closes the fragment, may show an
        // ad and returns MainActivity to its home tab.
        if (listener == null) {
            listener = createProfileListener(activity, profileFragment, adManager, useAds);
        }
        profileFragment.setOnCloseListener(listener);
        transaction.d();

        return profileFragment;
    }

    public static ProfileFragment.OnCloseListener createProfileListener(final FragmentActivity activity,
                                                                 final ProfileFragment profileFragment,
                                                                 final AdManager adManager,
                                                                 final boolean useAds) {

        return new ProfileFragment.OnCloseListener() {
            @Override
            public void onClose() {
                activity.g().a().a(profileFragment).d();
                boolean isAdsEnabled = useAds;
                // When AppState.instance exists, its per-screen flag overrides the caller's
                // useAds, both true and false.
                if(AppState.instance!=null){
                    isAdsEnabled = AppState.instance.showAdsSocialProfile;
                }
                if (isAdsEnabled && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
                // Only MainActivity hosts switch back to the home tab; other activities just lose
                // the fragment.
                if(activity instanceof MainActivity){
                    ((MainActivity) activity).showHomeTab();
                }
            }
        };
    }

    public static FeedFragment getFeedFragment(FragmentActivity activity) {
        return (FeedFragment)activity.g().a("FeedFragment");
    }

    public static FeedFragment showFeedFragment(FragmentActivity activity,
                                                int fragmentLayoutId,
                                                int sourceIndex,
                                                AdManager adManager,
                                                boolean useAds,
                                                boolean useNavigation,
                                                HashTagCategory hashTagCategory,
                                                int hashTagCategoryId,
                                                int mode,
                                                String postTitle,
                                                String hashtag) {

        FragmentManager fragmentManager = activity.g();
        FeedFragment feedFragment = (FeedFragment)fragmentManager.a("FeedFragment");

        if (feedFragment == null) {
            feedFragment = new FeedFragment();
            feedFragment.setSourceType(fragmentLayoutId);
            feedFragment.setBadgeEnabled(useNavigation);
            feedFragment.setSourceId(sourceIndex);
            feedFragment.setHashTagCategory(hashTagCategory, hashTagCategoryId);
            feedFragment.setHashTagFilter(hashtag);
            feedFragment.setMode(mode);
            feedFragment.setTitle(postTitle);
            // Every feed built here is marked as having hashtags, regardless of the arguments.
            feedFragment.setHasHashTags(true);

            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentLayoutId, feedFragment, "FeedFragment");
            feedFragment.setListener(createFeedListener(activity, feedFragment, adManager, useAds));
            transaction.d();
        } else {
            activity.g().a().c(feedFragment).d();
        }

        return feedFragment;
    }

    /**
     * Adds the given fragment untagged; getFeedFragment will not find it.
     */
    public static void attachFeedFragment(FragmentActivity activity, final int fragmentLayoutId, FeedFragment feedFragment) {
        FragmentManager fragmentManager = activity.g();
        FragmentTransaction transaction = fragmentManager.a();
        transaction.a(fragmentLayoutId, feedFragment);
        transaction.d();
    }

    public static FeedFragment.FeedListener createFeedListener(final FragmentActivity activity,
                                                               final FeedFragment feedFragment,
                                                               final AdManager adManager,
                                                               final boolean useAds)
    {
        return new FeedFragment.FeedListener() {
            @Override
            public void onFinished(boolean result) {
                activity.g().a().a(feedFragment).d();
                boolean isAdsEnabled = useAds;
                if(AppState.instance!=null){
                    isAdsEnabled = AppState.instance.showAdsSocialFeed;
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
     * Creates a new untagged detail fragment on each call, with the current user taken from
     * AppState at this moment.
     */
    public static PostDetailFragment showPostDetailFragment(FragmentActivity activity,
                                                            int fragmentLayoutId,
                                                            int registerId,
                                                            Post post,
                                                            int firstPageCount,
                                                            List<String> hashTags,
                                                            boolean noPadding)
    {
        FragmentManager fragmentManager = activity.g();
        PostDetailFragment postDetailFragment = PostDetailFragment.newInstance();
        postDetailFragment.setPost(post, AppState.currentUser, firstPageCount);
        postDetailFragment.setHashTags(hashTags);
        postDetailFragment.setLayoutId(fragmentLayoutId);
        postDetailFragment.setRegisterId(registerId);
        postDetailFragment.setRemovePadding(noPadding);

        FragmentTransaction transaction = fragmentManager.a();
        transaction.a(fragmentLayoutId, postDetailFragment);
        transaction.d();

        return postDetailFragment;
    }

    public static UserListFragment showHashTagFragment(FragmentActivity activity,
                                                 int fragmentLayout,
                                                 int registerId,
                                                 List<String> userIds,
                                                 List<String> urlList,
                                                 boolean forceBackButton)
    {
        FragmentManager fragmentManager = activity.g();
        // The casts require both lists to be ArrayList instances; any other List type throws
        // ClassCastException.
        UserListFragment fragment = UserListFragment.newInstance(
                (ArrayList<String>) userIds,
                (ArrayList<String>) urlList,
                fragmentLayout,
                registerId,
                forceBackButton);

        FragmentTransaction transaction = fragmentManager.a();
        transaction.a(fragmentLayout, fragment);
        transaction.d();

        return fragment;
    }


    public static EditProfileFragment getProfileEditingFragment(FragmentActivity activity) {
        return  (EditProfileFragment)activity.g().a("ProfileEditing");
    }

    public static EditProfileFragment showProfileEditingFragment(FragmentActivity activity,
                                                                 int fragmentId,
                                                                 EditProfileFragment.OnEditFinishedListener listener) {
        FragmentManager fragmentManager = activity.g();
        EditProfileFragment profileEditingFragment = (EditProfileFragment)fragmentManager.a("ProfileEditing");

        if (profileEditingFragment == null) {
            profileEditingFragment = EditProfileFragment.newInstance(fragmentId);
            profileEditingFragment.setListener(listener);
            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, profileEditingFragment, "ProfileEditing");
            transaction.d();
        } else {
            activity.g().a().c(profileEditingFragment).d();
        }

        return profileEditingFragment;
    }

    public static FullScreenSocialFragment getFullScreenSocialFragment(FragmentActivity activity) {
        return  (FullScreenSocialFragment)activity.g().a("FullScreenSocial");
    }

    public static FullScreenSocialFragment showFullScreenSocialFragment(FragmentActivity activity,
                                                                        int fragmentId,
                                                                        String title) {
        FragmentManager fragmentManager = activity.g();
        FullScreenSocialFragment fullScreenSocialFragment = (FullScreenSocialFragment)fragmentManager.a("FullScreenSocial");

        if (fullScreenSocialFragment == null) {
            fullScreenSocialFragment = new FullScreenSocialFragment();
            fullScreenSocialFragment.setLayoutId(fragmentId);
            fullScreenSocialFragment.setTitle(title);

            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, fullScreenSocialFragment, "FullScreenSocial");
            transaction.d();
        } else {
            activity.g().a().c(fullScreenSocialFragment).d();
        }

        return fullScreenSocialFragment;
    }

    public static CollageFragment getGalleryFragment(FragmentActivity activity) {
        return (CollageFragment)activity.g().a("GalleryFragmentTag");
    }

    public static CollageFragment showGalleryFragment(FragmentActivity activity,
                                                      int fragmentLayoutId,
                                                      AdManager adManager,
                                                      boolean isAdEnabled)
    {
        FragmentManager fragmentManager = activity.g();
        CollageFragment galleryFragment = (CollageFragment) fragmentManager.a("GalleryFragmentTag");
        if (galleryFragment == null) {
            galleryFragment = new CollageFragment();
            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentLayoutId, galleryFragment, "GalleryFragmentTag");
            transaction.d();
            galleryFragment.setListener(createGalleryListener(activity, galleryFragment, adManager, isAdEnabled));
        } else {
            activity.g().a().c(galleryFragment).d();
        }
        return galleryFragment;
    }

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
                // The extra keys and request code 404 must match what CollageArtActivity reads and
                // what the result handler checks.
                Intent i = new Intent(activity, CollageArtActivity.class);
                i.putExtra("photo_id_list", selectedPhotoIds);
                i.putExtra("photo_orientation_list", imageOrientation);
                i.putExtra("is_scrap_book", isScrapBook);
                i.putExtra("is_shape", isShapeScrap);
                activity.startActivityForResult(i, 404);
            }

            @Override
            public void onClose() {
                // This close path calls b() where the other close listeners call a(), and it does
                // not switch tabs.
                activity.g().a().b(galleryFragment).d();
                if (isEnabled && adManager != null) {
                    adManager.showStartAppInterstitial(activity, null);
                }
            }
        };
    }


    /**
     * Always creates a new, untagged fragment; the layout id also serves as its category id.
     */
    public static NotificationFragment showUserPostsFragment(FragmentActivity activity,
                                                             int fragmentLayoutId,
                                                             int userId,
                                                             boolean isUserPosts)
    {
        FragmentManager fragmentManager = activity.g();

        NotificationFragment notifFragment = new NotificationFragment();
        notifFragment.setCategoryId(fragmentLayoutId);
        notifFragment.setSubjectId(userId);
        notifFragment.setExpanded(isUserPosts);

        FragmentTransaction transaction = fragmentManager.a();
        transaction.a(fragmentLayoutId, notifFragment);
        transaction.d();

        return notifFragment;
    }


    public static LeaderBoardFragment getLeaderBoardFragment(FragmentActivity activity) {
        return  (LeaderBoardFragment)activity.g().a("LeaderBoardFragment");
    }

    public static LeaderBoardFragment showLeaderBoardFragment(FragmentActivity activity,
                                                              int fragmentId,
                                                              int registerId,
                                                              AdManager adManager)
    {
        FragmentManager fragmentManager = activity.g();
        LeaderBoardFragment leaderBoardFragment = (LeaderBoardFragment)fragmentManager.a("LeaderBoardFragment");

        if (leaderBoardFragment == null) {
            leaderBoardFragment = new LeaderBoardFragment();
            leaderBoardFragment.setLayoutId(fragmentId);
            leaderBoardFragment.setRegisterId(registerId);
            // Ads are always requested as true here; AppState's leaderboard flag can still turn
            // them off.
            leaderBoardFragment.setCloseListener(createLeaderBoardListener(activity, leaderBoardFragment, adManager, true));

            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, leaderBoardFragment, "LeaderBoardFragment");
            transaction.d();
        } else {
            activity.g().a().c(leaderBoardFragment).d();
        }

        return leaderBoardFragment;
    }

    public static LeaderBoardFragment.OnCloseListener createLeaderBoardListener(final FragmentActivity activity,
                                                                                final LeaderBoardFragment leaderBoardFragment, final AdManager adManager, final boolean useAds)
    {
        return new LeaderBoardFragment.OnCloseListener() {
            @Override
            public void onClose() {
                activity.g().a().a(leaderBoardFragment).d();
                boolean isAdsEnabled = useAds;
                if(AppState.instance!=null){
                    isAdsEnabled = AppState.instance.showAdsSocialLeaderBoard;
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
        return  (MakeMemeFragment)activity.g().a("MakeMeme");
    }

    public static ChooseMemeFragment getChooseMemeFragment(FragmentActivity activity) {
        return  (ChooseMemeFragment)activity.g().a("ChooseMeme");
    }

    /**
     * The meme list and online flag apply only to a newly created fragment.
     */
    public static ChooseMemeFragment showChooseMemeFragment(FragmentActivity activity,
                                                            int fragmentId,
                                                            List<Meme> memeList,
                                                            boolean isLoadOnline)
    {
        FragmentManager fragmentManager = activity.g();
        ChooseMemeFragment chooseMemeFragment = (ChooseMemeFragment)fragmentManager.a("ChooseMeme");
        if (chooseMemeFragment == null) {
            chooseMemeFragment = new ChooseMemeFragment();
            chooseMemeFragment.setMemes(memeList);
            chooseMemeFragment.setShowAll(isLoadOnline);
            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, chooseMemeFragment, "ChooseMeme");
            transaction.d();

        } else {
            activity.g().a().c(chooseMemeFragment).d();
        }
        return chooseMemeFragment;
    }

    public static BuyPremiumFragment getBuyPremiumFragment(FragmentActivity activity) {
        return  (BuyPremiumFragment)activity.g().a("BuyPremiumFragment");
    }

    public static BuyPremiumFragment showBuyPremiumFragment(FragmentActivity activity,
                                                            int fragmentId)
    {
        FragmentManager fragmentManager = activity.g();
        BuyPremiumFragment buyPremiumFragment = (BuyPremiumFragment)fragmentManager.a("BuyPremiumFragment");
        if (buyPremiumFragment == null) {
            buyPremiumFragment = new BuyPremiumFragment();
            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, buyPremiumFragment, "BuyPremiumFragment");
            transaction.d();

        } else {
            activity.g().a().c(buyPremiumFragment).d();
        }
        return buyPremiumFragment;
    }

    public static BuyPremiumDialogFragment getBuyPremiumDialogFragment(FragmentActivity activity) {
        return  (BuyPremiumDialogFragment) activity.g().a("BuyPremiumDialogFragment");
    }

    public static BuyPremiumDialogFragment showBuyPremiumDialogFragment(FragmentActivity activity,
                                                            int fragmentId)
    {
        FragmentManager fragmentManager = activity.g();
        BuyPremiumDialogFragment buyPremiumFragment = (BuyPremiumDialogFragment)fragmentManager.a("BuyPremiumDialogFragment");
        if (buyPremiumFragment == null) {
            buyPremiumFragment = BuyPremiumDialogFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.a();
            transaction.a(fragmentId, buyPremiumFragment, "BuyPremiumDialogFragment");
            transaction.d();

        } else {
            activity.g().a().c(buyPremiumFragment).d();
        }
        return buyPremiumFragment;
    }
}
