/*
 * Shows the image passed in the launching intent and lets the user share it to other apps, go back
 * to MainActivity, open a collection, or post it. An interstitial ad is shown before several of
 * these actions. onCreate reads imagePath, twitterMessage and saveMessage from the extras and
 * builds a one-item mediaItems list for the fullscreen preview. myClickHandler and the ad
 * callbacks read those same fields later. A save counter stored in AppPreferences decides when the
 * rating panel appears. A back press first goes to whichever overlaid fragment is visible, and the
 * activity closes only when none is.
 */
package com.fennolor.art.studio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.ads.InterstitialAdCallback;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.data.UnityHelper;
import com.fennolor.art.studio.fragment.BuyPremiumFragment;
import com.fennolor.art.studio.fragment.CollectionFragment;
import com.fennolor.art.studio.fragment.FullscreenPreviewFragment;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.filter.decode.BitmapDecoder;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.fennolor.art.studio.social.data.CommonUtils;
import com.fennolor.art.studio.social.fragment.PostCreateFragment;
import com.fennolor.art.studio.social.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.social.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveActivity extends AppCompatActivity {
	/**
	 * Request code for the single-app share started with startActivityForResult; onActivityResult
	 * matches it to show an interstitial after the user returns.
	 */
	int shareRequestCode = 335;
	/**
	 * Path of the image to show and share. A null path from the extras finishes the activity, so
	 * it is set whenever setup continues with extras; it stays null when there are no extras at
	 * all.
	 */
	String imagePath;
	String twitterMessage;
    private String saveMessage;
    /**
     * Owns the banner and interstitial ads for this screen; it is released in onDestroy.
     */
    private AdManager adHelper =  new AdManager();
    /**
     * Preview list built only for non-GIF images, so it stays null for GIFs or when there are no
     * extras, and openFullscreen then does nothing.
     */
    private ArrayList<ImageItem> mediaItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
        ImageView imvSave = findViewById(R.id.imvSaveImage);
        // Becomes true only when the caller sets is_save_image, so other launches of this screen
        // check the rating counter without raising it.
        boolean increaseSaveCount = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imagePath");
            // Without a path there is nothing to show or share, so the screen closes; the return
            // skips the rest of setup on an activity that is already finishing.
            if(imagePath ==null){
                finish();
                return;
            }
            twitterMessage = extras.getString("twitter_message");
            final boolean isSaveImage = extras.getBoolean("is_save_image");

            // GIFs go through Glide so they keep their animation; other files are decoded to a
            // full-size bitmap.
            if (CommonUtils.isGifUrl(imagePath)) {
                com.bumptech.glide.Glide.with(this).asGif().load(Uri.fromFile(new File(imagePath))).into(imvSave);
            } else {
                File mFile = new File(imagePath);
                // A missing file leaves the view empty, but the preview list below is still built
                // from the path.
                if (mFile.exists()) {
                    UnityHelper.logMessage(mFile.getAbsolutePath());
                    Bitmap myBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                    imvSave.setImageBitmap(myBitmap);
                }

                // Stays 0 when EXIF reading throws, and is ORIENTATION_UNDEFINED when the tag is
                // absent; ImageItem receives it for the preview.
                int orientation = 0;
                try {
                    ExifInterface ei = new ExifInterface(imagePath);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaItems = new ArrayList<>();
                mediaItems.add(new ImageItem(this, orientation, imagePath));
            }

            saveMessage =extras.getString("saveMessage");
            if(isSaveImage){
                increaseSaveCount = true;
            }
        }
        else {
            // Without extras the launcher icon is shown instead, decoded at a quarter of its width
            // and height (inSampleSize 4) to save memory.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 4;
            Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher, bitmapOptions);
            if(launcherIcon!=null)
            imvSave.setImageBitmap(launcherIcon);
        }
        // Runs in both branches; when there are no extras the flag is false, so the counter is
        // only compared, not raised.
        updateRatingPrompt(increaseSaveCount);
		LinearLayout lyt_adBannerArea = findViewById(R.id.ll_save_sponsored);
		// Verified devices hide the banner area and skip loading the fallback interstitial.
		if(AppPreferences.isDeviceVerified(this)){
			lyt_adBannerArea.setVisibility(View.GONE);
		}else {
			adHelper.showBanner(this, lyt_adBannerArea,  2, AdKeys.getSecondaryKey(this));
			adHelper.initStartAppInterstitial(this,AdKeys.getFallbackKey(this));

		}
		View btnSaveZoom = findViewById(R.id.btn_freestyle);
		btnSaveZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFullscreen();
			}
		});

        View ll_save_social_post_feed = findViewById(R.id.ll_save_social_post_feed);
        // The post-to-feed and buy-premium rows are hidden, so their click cases below run only if
        // something makes those views visible again.
        ll_save_social_post_feed.setVisibility(View.GONE);

        findViewById(R.id.ll_save_buy_premium).setVisibility(View.GONE);

        TextView txt_save_social_post_feed = findViewById(R.id.txt_save_social_post_feed);
        // Label is the post text followed by the app title with every space removed.
        txt_save_social_post_feed.setText(getString(R.string.post_to_social) + " " + getString(R.string.main_title).replaceAll(" ",""));

	}

    /**
     * Raises the stored save count when asked, and once the count reaches
     * AppState.getRatingThreshold() shows the rating panel with its looping animation. Both
     * buttons hide the panel and store setHideRating, so every later call returns at the first
     * check. Example: with a threshold of 3 and a stored count of 2, a fresh save stores 3 and the
     * panel appears.
     */
    private void updateRatingPrompt(boolean shouldIncreaseSaveCount) {
        if(AppPreferences.isHideRating(this)){
            return;
        }
        int saveCount = AppPreferences.getSaveImage(this);
        if(shouldIncreaseSaveCount){
            saveCount +=1;
            AppPreferences.setSaveImage(this,saveCount);
        }
        // Uses >=, so the panel reappears on every later visit until one of its buttons is
        // pressed.
        if(saveCount >= AppState.getRatingThreshold() ) {
            final LottieAnimationView lottieView = findViewById(R.id.lav_save_rating);
            lottieView.setAnimation("5stars.json");
            lottieView.loop(true);
            lottieView.setScale(0.2f);
            lottieView.playAnimation();

            TextView txt_help_title = findViewById(R.id.txt_save_social_help_rating_title);
            // The format string receives the app title with spaces removed.
            txt_help_title.setText(String.format(getString(R.string.save_help_rating_title), getString(R.string.main_title).replace(" ", "")));

            final LinearLayout helpLayout = findViewById(R.id.ll_save_help_rating);
            helpLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.txt_save_social_rating).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpLayout.setVisibility(View.GONE);
                    lottieView.cancelAnimation();
                    // The panel closes before the store listing opens, and the hide flag is stored
                    // so the prompt does not come back; the analytics call records this choice.
                    MediaUtils.openStoreListing(SaveActivity.this);
                    AppPreferences.setHideRating(SaveActivity.this,true);
                    Analytics.trackRatingPrompt(SaveActivity.this, false, true);
                }
            });
            findViewById(R.id.txt_save_social_rating_no_thanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpLayout.setVisibility(View.GONE);
                    lottieView.cancelAnimation();
                    // Declining also stores the hide flag, so both buttons end the prompt for
                    // good.
                    AppPreferences.setHideRating(SaveActivity.this,true);
                    Analytics.trackRatingPrompt(SaveActivity.this, false, false);
                }
            });

            // Report the first time the prompt is shown
            if(!AppPreferences.isShowHelpRate(this)) {
                // The flag persists in preferences, so the shown event is tracked once across all
                // visits, not each time the panel appears.
                AppPreferences.setShowHelpRate(this,true);
                Analytics.trackRatingPrompt(SaveActivity.this, true, false);
            }
        }

    }

    /**
     * Opens the preview at index 0 of the one-item list; GIFs never get a list, so this button
     * does nothing for them.
     */
    private void openFullscreen() {
        if(mediaItems!=null) {
            FragmentNavigator.showFullscreenFragment(this, R.id.fml_save_fullscreen, mediaItems, 0);
        }
	}

	/**
	 * Handles clicks by the clicked view's id. The share cases build an ACTION_SEND intent
	 * carrying a URI from MediaUtils.getUriForFile, and on API 24 (N) and up they add the
	 * read-grant flag so the receiving app can open that URI. Each case logs its analytics event
	 * only after startActivity returns without throwing; a failed launch shows a toast instead.
	 */
	public void myClickHandler(View vw) {
		boolean isSuccess = false;
		File imageFile;
		// Made from the app label and this package name; only one share case below attaches it as
		// EXTRA_TEXT.
		final String shareMessage = "\n\n" + getString(R.string.save_image_created) + " " + getAppLabel(this) + ".\n\n" +
				" https://play.google.com/store/apps/details?id=" + SaveActivity.this.getPackageName();
		switch (vw.getId()) {
		case R.id.share_image_more:
			try {
				isSuccess = false;
				Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
                shareImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareImageIntent.setType("image/jpeg");

                // With no path nothing is started and isSuccess stays false, so neither an event
                // nor a toast follows.
                if (imagePath != null) {
                    imageFile = new File(imagePath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        shareImageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareImageIntent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getUriForFile(this, imageFile, false));
                    // The chooser offers every app that accepts image/jpeg; any exception from
                    // this launch goes to the catch and shows a toast.
                    startActivity(Intent.createChooser(shareImageIntent, "Share"));
                    isSuccess = true;
                }
            } catch (Exception e) {
				Toast toast = Toast.makeText(this,
						getString(R.string.no_email_intent), Toast.LENGTH_LONG);
				toast.setGravity(
						Gravity.CENTER,
						toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}
			if(isSuccess) {
				Analytics.logEvent(SaveActivity.this, "ShareMethod", "More");
			}
			break;

		case R.id.share_image_instagram:
			try {
				isSuccess = false;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				shareIntent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getUriForFile(SaveActivity.this, new File(imagePath), false));

				shareIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
				
				// With the package fixed, startActivity throws ActivityNotFoundException when that
				// app is not installed, and the catch turns this into a toast.
				shareIntent.setPackage("com.instagram.android");
				
				// Started for a result so that onActivityResult can show an interstitial once the
				// user comes back.
				startActivityForResult(shareIntent, shareRequestCode);
				isSuccess = true;
			} catch (Exception e) {
				Toast toast = Toast.makeText(SaveActivity.this,
						getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
				toast.setGravity(
						Gravity.CENTER,
						toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}
			if(isSuccess) {
				Analytics.logEvent(SaveActivity.this, "ShareMethod", "Instagram");
			}

			break;
		case R.id.share_image_twitter:
            // The share runs only after the interstitial closes, so the installed-app check
            // happens then, not at click time.
            adHelper.showStartAppInterstitial(SaveActivity.this, new InterstitialAdCallback() {
                @Override
                public void onAdClosed() {
                    if(MediaUtils.isPackageInstalled(getString(R.string.twitter_package), SaveActivity.this)){
                        // Logs only when the helper reports that the share started.
                        if(BitmapDecoder.shareToTwitter(SaveActivity.this, twitterMessage, imagePath)) {
                            Analytics.logEvent(SaveActivity.this, "ShareMethod", "Twitter");
                        }
                    }else {
                        Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG);
                        toast.setGravity(
                                Gravity.CENTER,
                                toast.getXOffset() / 2,
                                toast.getYOffset() / 2);
                        toast.show();
                    }
                }
            });

			break;

		case R.id.share_image_whatsapp:
            adHelper.showStartAppInterstitial(this, new InterstitialAdCallback() {
                @Override
                public void onAdClosed() {
                    // The callback runs after myClickHandler has returned, and the outer isSuccess
                    // is reassigned, so it can't be captured here; a local flag replaces it.
                    boolean isSuccess = false;
                    try {
                        Intent shareIntent = new Intent();
                        File mFile = new File(imagePath);
                        shareIntent.setType("image/*");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getUriForFile(SaveActivity.this, mFile,false));
                        // This is the only share that attaches shareMessage as text.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                        isSuccess = true;
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_whatsapp_app), Toast.LENGTH_LONG);
                        toast.setGravity(
                                Gravity.CENTER,
                                toast.getXOffset() / 2,
                                toast.getYOffset() / 2);
                        toast.show();
                    }if(isSuccess) {
                        Analytics.logEvent(SaveActivity.this, "ShareMethod", "Whatsapp");
                    }
                }
            });
			break;

			case R.id.share_image_facebook:
			adHelper.showStartAppInterstitial(this, new InterstitialAdCallback() {
				@Override
				public void onAdClosed() {
					// Same local-flag pattern as the case above; this share sends the image with
					// no text.
					boolean isSuccess = false;
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						intent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getUriForFile(SaveActivity.this, new File(imagePath), false));
						intent.setPackage("com.facebook.katana");
						startActivity(intent);
						isSuccess = true;
					} catch (Exception e) {
						Toast toast = Toast.makeText(SaveActivity.this,
								getString(R.string.no_face_app), Toast.LENGTH_LONG);
						toast.setGravity(
								Gravity.CENTER,
								toast.getXOffset() / 2,
								toast.getYOffset() / 2);
						toast.show();
					}
					if(isSuccess) {
						Analytics.logEvent(SaveActivity.this, "ShareMethod", "Facebook");
					}
				}
			});
			break;
			
		case R.id.menu_back:
			finish();
			break;
			
		case R.id.menu_home:
                Analytics.logEvent(SaveActivity.this, "Share-Home");
                // Clears the static cachedShare before leaving the screen.
                AppState.cachedShare = null;
                adHelper.showStartAppInterstitial(SaveActivity.this, new InterstitialAdCallback() {
                        @Override
                        public void onAdClosed() {
                            // Finishes this screen, then starts MainActivity with CLEAR_TOP, which
                            // removes any activities above an existing MainActivity in the task.
                            SaveActivity.this.finish();
                            Intent homeIntent = new Intent(SaveActivity.this.getApplicationContext(),
                                    MainActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                        }
                    });
			break;
			
			case R.id.ll_save_social_gallery:
				// The outcome of the storage request returns through onRequestPermissionsResult
				// below.
				SaveStoragePermission.requestSaveStorage(this);
			break;
			case R.id.ll_save_social_edit_more:
				Analytics.logEvent(SaveActivity.this, "Share-EditMore");
                adHelper.showStartAppInterstitial(SaveActivity.this, new InterstitialAdCallback() {
                        @Override
                        public void onAdClosed() {
                            SaveActivity.this.finish();
                            Intent homeIntent = new Intent(SaveActivity.this.getApplicationContext(),
                                    MainActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Same route as the home case, plus the openButton extra.
                            homeIntent.putExtra("openButton", true);
                            startActivity(homeIntent);
                        }
                    });
					break;

				case R.id.ll_save_social_post_feed:
					// When a user is chosen in the post flow, this screen closes and MainActivity
					// opens with the openProfile extra.
					MediaUtils.postPhotoToSocial(this, imagePath, R.id.fml_post_dialog_fragment, R.id.fml_save_register_fragment, saveMessage, "PostInSave", new PostCreateFragment.OnUserSelectListener() {
						@Override
						public void onUserSelected(User user) {
							SaveActivity.this.finish();
							Intent homeIntent = new Intent(SaveActivity.this.getApplicationContext(),
									MainActivity.class);
							homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							homeIntent.putExtra("openProfile", true);
							startActivity(homeIntent);
						}
					});
			break;


			case R.id.ll_save_buy_premium:
				// Uses the same container as the collection shown by openGallery.
				FragmentNavigator.showBuyPremiumFragment(this, R.id.fml_save_gallery_fragment_container);
				break;



		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == shareRequestCode) {
            // The callback is null because nothing needs to happen after the ad.
            adHelper.showStartAppInterstitial(this, null);

        }
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
		// Forwarded so that SaveStoragePermission can check the request code and grant results.
		SaveStoragePermission.handlePermissionResult(this, permsRequestCode, grantResults);
	}

	/**
	 * Logs the collection visit, then shows the collection in the gallery container and passes it
	 * this screen's AdManager.
	 */
	public void openGallery() {
		Analytics.logEvent(SaveActivity.this, "Share-Collection");
		FragmentNavigator.showCollectionFragment(this, R.id.fml_save_gallery_fragment_container, adHelper, true);
	}

	/**
	 * Shows the rationale dialog. The positive button calls rationale.proceed() and the negative
	 * button calls rationale.cancel().
	 */
	public void requestPermission(permissions.dispatcher.PermissionRequest rationale){
		showPermissionDialog(rationale);
	}

	/**
	 * Because the dialog can't be cancelled, it closes only through one of its two buttons, so
	 * every rationale ends in proceed() or cancel().
	 */
	private void showPermissionDialog(final permissions.dispatcher.PermissionRequest rationale){
		new android.support.v7.app.AlertDialog.Builder(this)
				.setPositiveButton(R.string.positive_dialog_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								rationale.proceed();
							}
						})
				.setNegativeButton(R.string.negative_dialog_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								rationale.cancel();
							}
						}).setTitle(R.string.permission_education_title)
				.setCancelable(false)
				.setMessage(R.string.permission_education_message)
				.show();
	}


    /**Returns the application's label, used in the share message.
     * @param context the context of this application
     * @return the application's label*/
    public static String getAppLabel(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public void onBackPressed() {
        // Order matters: the fullscreen preview is checked first, then the collection, post,
        // register and premium fragments. Only the first visible one handles the back press, and
        // the activity itself closes only when none is visible.
        FullscreenPreviewFragment fullScreenFragment =  FragmentNavigator.getFullscreenFragment(this);
        if (fullScreenFragment != null && fullScreenFragment.isVisible()) {
            fullScreenFragment.handleBack();
            return;
        }
        SocialRegisterFragment registerFragment =  FragmentNavigator.getRegisterFragment(this);
        PostCreateFragment postFragment =  FragmentNavigator.getPostFragment(this);
        CollectionFragment collectionFragment =  FragmentNavigator.getCollectionFragment(this);
        BuyPremiumFragment buyPremiumFragment =  FragmentNavigator.getBuyPremiumFragment(this);
        if (collectionFragment != null && collectionFragment.isVisible()) {
            collectionFragment.onBackPressed();
            return;
        }else if (postFragment != null && postFragment.isVisible()) {
            postFragment.requestClose();
            return;
        }else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.onBackPressed();
            return;
        } else if(buyPremiumFragment !=null && buyPremiumFragment.isVisible()){
            buyPremiumFragment.close();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ads are released before the activity is torn down.
        if(adHelper !=null){
            adHelper.destroy();
        }
        super.onDestroy();
    }
}
