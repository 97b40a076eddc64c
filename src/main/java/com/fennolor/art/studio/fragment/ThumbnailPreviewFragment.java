/*
 * Previews stickers or frames in a ViewPager, starting at the "position" argument, with arrow
 * buttons that step between pages and are hidden at either end. Tapping an item that is not
 * downloaded (kind 1) starts a download. Premium items on unverified devices first go through a
 * rewarded video. The rewarded callback stores the chosen sticker and position in selectedSticker
 * and selectedPosition, and the video-completed listener later downloads from those fields.
 * Tapping an already downloaded item forwards it to the host's StickerListener. A finished
 * download marks the item as kind 2, relabels its page, notifies the listener and may show an
 * interstitial. setStickers must be called before onCreateView.
 */
package com.fennolor.art.studio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.sticker.PreviewPagerAdapter;
import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.ads.RewardVideoCallback;
import com.fennolor.art.studio.ads.RewardedAdCallback;
import com.fennolor.art.studio.download.FileDownloader;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerListener;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.AppPreferences;

import java.util.List;

public class ThumbnailPreviewFragment extends Fragment {

	private FragmentActivity hostActivity;
	private StickerListener stickerListener;
	/**
	 * The ad manager is created together with the fragment and destroyed in onDestroyView.
	 */
	private AdManager adController = new AdManager();
	private FileDownloader downloader;
	private boolean isFrame;
	private PreviewPagerAdapter thumbnailAdapter;
	private List<StickerInfo> stickers;
	private ViewPager previewPager;
	/**
	 * selectedPosition and selectedSticker are written by onRewarded and read by onVideoCompleted;
	 * they stay unset until a rewarded video reports a reward.
	 */
	private int selectedPosition;
	private StickerInfo selectedSticker;

	/**
	 * Creates a new instance, passing "position" and "is_frame" as
	 * arguments.
	 */
	public static ThumbnailPreviewFragment newInstance(int position, boolean isFrame) {
		
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("is_frame", isFrame);
		ThumbnailPreviewFragment fragment = new ThumbnailPreviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

    public void setStickers(List<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        hostActivity = getActivity();

        final int position;

        Bundle args = getArguments();
        if (args != null) {
			// With no arguments at all, the pager starts on page 0.
			position = args.getInt("position");
		} else {
			position = 0;
		}
		downloader = new FileDownloader(getActivity());
		// This reads getArguments() without the null check used above, so the arguments must be set, as
		// newInstance does.
		isFrame = getArguments().getBoolean("is_frame", false);

		thumbnailAdapter = new PreviewPagerAdapter(getActivity(), stickers, isFrame);
		thumbnailAdapter.setListener(new ThumbnailClickListener());

		

		// The fallback interstitial is prepared only for devices that are not verified.
		if (!AppPreferences.isDeviceVerified(getActivity()))
			adController.initStartAppInterstitial(getActivity(), AdKeys.getFallbackKey(getActivity()));

		adController.setRewardVideoListener(getActivity(),
				new RewardVideoCallback() {
					@Override
					public void onVideoCompleted(boolean rewarded) {

						// A download starts only when the video reports a reward and onRewarded
						// has already stored a sticker; the ad flag is false, so no interstitial
						// follows the video.
						if (rewarded && selectedSticker != null) {
							downloadSticker(selectedSticker, selectedPosition, false);
						}

					}
				});
		final View leftArrow = v
				.findViewById(R.id.imv_preview_arrow_left);
		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// previewPager is assigned further down in this method, before any arrow can be
				// clicked.
				if (previewPager.getCurrentItem() > 0)
					previewPager.setCurrentItem(previewPager.getCurrentItem() - 1);
			}
		});
		final View rightArrow = v
				.findViewById(R.id.imv_preview_arrow_right);
		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The right arrow stops at the last index, getCount() - 1.
				if (previewPager.getCurrentItem() < thumbnailAdapter.getCount() - 1)
					previewPager.setCurrentItem(previewPager.getCurrentItem() + 1);
			}
		});
		previewPager = v
				.findViewById(R.id.vpg_preview_img);

		previewPager.setAdapter(thumbnailAdapter);
		previewPager.setCurrentItem(position);

        // Sets the arrows for the starting page; after that, onPageSelected keeps them in sync.
        updateArrowVisibility(position, leftArrow, rightArrow);

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

                updateArrowVisibility(position, leftArrow, rightArrow);
			}
		});

		return v;
	}

    /**
     * Hides the left arrow on the first page and the right arrow on the last page. With 3 items,
     * position 0 hides only the left arrow and position 2 hides only the right. With a single
     * item, position 0 is both first and last, so both arrows are hidden.
     */
    private void updateArrowVisibility(int position, View leftArrow, View rightArrow) {
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        if (position == thumbnailAdapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void dismissPreview() {
		hostActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	private void downloadSticker(final StickerInfo sticker, final int position, final boolean showAd) {

		FileDownloader.DownloadCallback callback = new FileDownloader.DownloadCallback() {

			@Override
			public void onSuccess(List<String> stickers) {

                // Mark the sticker as downloaded.
                sticker.setKind(2);
				// The page view is found by its "preview" plus position tag, so the label changes
				// only if the pager currently holds that page's view.
				View v = previewPager.findViewWithTag("preview" + position);
				if (v != null) {
					TextView text = v.findViewById(R.id.txt_preview_download);
					if (text != null) {
						text.setText("USE");
					}
				}
				// stickerListener is null when the host activity does not implement
				// StickerListener; the download still counts, but the host is not told.
				if (stickerListener != null) {
					stickerListener.onPackDownloaded(position);
				}

				// The rewarded-video path passes false here, so no interstitial follows a download
				// the user paid for by watching a video.
				if (showAd) {

					if (!AppPreferences.isDeviceVerified(hostActivity))
						adController.showStartAppInterstitial(hostActivity, null);

				}
			}

			@Override
			public void onDismiss() {

			}

			@Override
			public void onFailure() {

			}
		};

		// Frames and stickers are downloaded the same way; only the last download flag and the
		// analytics label differ.
		if (isFrame) {

            downloader.download(hostActivity, sticker.getTitleLocal(),
                    sticker.getIconUrl(), sticker.getThumbUrl(),
                    sticker.getThumbUrl(), callback, true);
            Analytics.logEvent(hostActivity, "ShopDownload", "Frame: " + sticker.getThumbUrl());

        } else {
            downloader.download(hostActivity, sticker.getTitleLocal(),
                    sticker.getIconUrl(), sticker.getThumbUrl(),
                    sticker.getThumbUrl(), callback, false);
            Analytics.logEvent(hostActivity, "ShopDownload", "Sticker: " + sticker.getThumbUrl());
        }
	}

	

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host as the listener only when it implements StickerListener; otherwise the
        // cast fails, the exception is ignored and the field stays null.
        try {
            stickerListener = (StickerListener) context;
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void onDestroyView() {

        if (adController != null) {
            adController.destroy();
        }
        super.onDestroyView();
    }

    class ThumbnailClickListener implements
			PreviewPagerAdapter.PreviewListener {

		@Override
		public void onCloseClicked(View clickedView) {
			dismissPreview();
		}

		@Override
		public void onItemClicked(View clickedView,
                                     final StickerInfo sticker, final int position) {
            // Kind 1 means the sticker has not been downloaded yet.
            if (sticker.getKind() == 1) {

				// Premium items need a rewarded video only on devices that are not verified; all
				// other undownloaded items download at once and may show an interstitial
				// afterwards.
				if (sticker.isPremium() && !AppPreferences.isDeviceVerified(hostActivity)) {
					
					adController.showRewardedVideo(hostActivity,
								new RewardedAdCallback() {
							@Override
							public void onRewarded() {
								selectedSticker = sticker;
								selectedPosition = position;
							}
							
							@Override
							public void onRewardFailed() {
								// If the rewarded video fails, the item is downloaded anyway, with
								// the interstitial allowed.
								downloadSticker(sticker, position, true);
							}
						});
				} else {
				    downloadSticker(sticker, position, true);
                }
			} else {
				if (stickerListener != null) {
					stickerListener.onStickerSelected(sticker, position);
				}
			}
		}
	}
}
