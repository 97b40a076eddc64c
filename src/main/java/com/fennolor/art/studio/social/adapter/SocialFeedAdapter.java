/*
 * Feeds a RecyclerView from one mixed list, where each entry's runtime class picks its row: a Post
 * becomes a post row, null or a native ad object becomes a native ad row, a banner view becomes a
 * rectangle ad row, and a List becomes a horizontal hashtag strip; an extra loader row can follow
 * the last entry. getItemViewType classifies a position, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it. Post images load through Picasso, and GIFs
 * play through Glide only after a tap. Post-row actions other than a GIF tap go to one
 * OnPostActionListener, along with the post and the position of that bind. The setters change
 * plain fields without notifying, so display flags affect only rows bound afterwards, while the
 * item count follows showBottomLoader at once.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.fennolor.art.studio.social.socialconfig.DateFormatter;
import com.fennolor.art.studio.widget.SpaceItemDecoration;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.volokh.danylo.hashtaghelper.HashTagHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.android.publish.ads.banner.Mrec;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, post previews get a RoundedCornersTransformation with cornerRadius and no margin.
     */
    private boolean roundedCorners = true;
    /**
     * Despite its name, this flag only decides whether Picasso's fit() is applied to post
     * previews.
     */
    private boolean crossFade = true;
    /**
     * When true, the chosen placeholder is also set as the preview ImageView's background, so that
     * colour shows around or behind the loaded image.
     */
    private boolean placeholderBackground = true;
    /**
     * Decides whether odd positions get a different placeholder colour from even positions. With
     * false, both parities use the even colour.
     */
    private boolean alternatingPlaceholders = true;
    /**
     * Preview corner radius in pixels, read once from a dimension resource in the constructor.
     */
    private int cornerRadius;
    /**
     * May stay null. Every callback site checks it at click time, so an unset listener just makes
     * taps do nothing.
     */
    private OnPostActionListener listener;
    /**
     * View type codes. Both ad codes 5 and 6 share one rectangle layout, and codes 7 and 8 share
     * one hashtag strip layout.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_BOTTOM = 2;
    private static final int TYPE_ADS = 3;
    private static final int TYPE_ADMOB_ADS = 4;
    private static final int TYPE_ADMOB_ADS_RECTANGLE = 5;
    private static final int TYPE_RECTANGLE_ADS = 6;
    private static final int TYPE_HASH_TAG_CATEGORY = 7;
    private static final int TYPE_HASH_TAG_LIST = 8;
    /**
     * Mixed entries: Post, null, ad objects or Lists. This is the caller's own list object, which
     * removeItem mutates in place.
     */
    private List<Object> items;
    /**
     * Adds one extra row after the last entry. getItemCount and getItemViewType both read it, so
     * it must match what the RecyclerView was last told.
     */
    private boolean showBottomLoader;
    /**
     * Switches post rows to a Haha button and shows the not-funny controls and counts.
     */
    private boolean hahaMode;
    /**
     * Once set by hideBottomLoader, a loader row that is still bound shows no progress bar.
     */
    private boolean bottomHidden;
    /**
     * -1 matches no adapter position, so the selected icon stays hidden until this holds a real
     * position.
     */
    private int selectedPosition = -1;
    public Context context;
    /**
     * Read in onBindViewHolder to choose the placeholder pair. Nothing in this class assigns it
     * after initialization.
     */
    private boolean placeholderEven = true;
    /**
     * Only lets the edit button show. The signed-in user must also be the post's author.
     */
    private boolean showEditButton;

    /**
     * Keeps the given list by reference, so later changes the caller makes to it appear here once
     * notified. getDimension returns pixels as a float, and the cast truncates them.
     */
    public SocialFeedAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    /**
     * Swaps the backing list without notifying. The caller must notify the RecyclerView for the
     * new entries to show.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Takes effect on the next bind of each post row.
     */
    public void setHahaMode(boolean hahaMode) {
        this.hahaMode = hahaMode;
    }

    /**
     * Applies to previews loaded on later binds.
     */
    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    /**
     * Applies to previews loaded on later binds.
     */
    public void setCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
    }

    /**
     * Applies to previews loaded on later binds.
     */
    public void setPlaceholderBackground(boolean placeholderBackground) {
        this.placeholderBackground = placeholderBackground;
    }

    /**
     * Applies to placeholders chosen on later binds.
     */
    public void setAlternatingPlaceholders(boolean alternatingPlaceholders) {
        this.alternatingPlaceholders = alternatingPlaceholders;
    }

    /**
     * Applies on later binds. The ownership checks in onBindViewHolder still apply.
     */
    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    /**
     * The flags change before getLastPosition runs. With showBottomLoader already false, the count
     * no longer holds the loader row, so the loader's position, notified as removed, is one past
     * the last real entry.
     */
    public void hideBottomLoader() {
        // Setting bottomHidden also keeps a loader row hidden if the RecyclerView binds it again
        // before the removal animation ends.
        bottomHidden = true;
        showBottomLoader = false;
        notifyItemRemoved(getLastPosition() + 1);
    }

    /**
     * Counts the loader row when showBottomLoader is true, so it is the index of the loader in
     * that case and of the last entry otherwise.
     */
    private int getLastPosition() {
        return getItemCount() - 1;
    }

    /**
     * Changes getItemCount by one immediately without notifying. With 10 entries the count goes
     * from 10 to 11, so the caller should notify an insert or removal at position 10 to match.
     */
    public void setShowBottomLoader(boolean showBottomLoader) {
        this.showBottomLoader = showBottomLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == TYPE_BOTTOM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_bottom, parent, false);
            return new BottomLoaderViewHolder(view);
        } else if (viewType == TYPE_ADS) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads, parent, false);
            return new FacebookAdViewHolder(view);
        } else if (viewType == TYPE_ADMOB_ADS) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_admob_unified, parent, false);
            return new AdmobAdViewHolder(view);
        } else if (viewType == TYPE_ADMOB_ADS_RECTANGLE || viewType == TYPE_RECTANGLE_ADS) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_rectangle, parent, false);
            return new RectangleAdViewHolder(view);
        } else if (viewType == TYPE_HASH_TAG_LIST) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new HashTagsViewHolder(view);
        } else if (viewType == TYPE_HASH_TAG_CATEGORY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new HashTagCategoryViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social, parent, false);
            return new PostViewHolder(view, listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showBottomLoader) {
            if (position == getItemCount() - 1) {
                return TYPE_BOTTOM;
            } else {
                return getViewType(position);
            }
        } else {
            return getViewType(position);
        }
    }

    // A null entry is treated as a Facebook native ad slot.
    private int getViewType(int position) {
        if (items.get(position) == null) {
            return TYPE_ADS;
        } else {
            // Each branch tests one ad class from a different SDK. The first instanceof that
            // matches decides the row.
            if (items.get(position) instanceof AdView) {
                return TYPE_ADMOB_ADS_RECTANGLE;
            } else if (items.get(position) instanceof Mrec) {
                return TYPE_RECTANGLE_ADS;
            } else if (items.get(position) instanceof UnifiedNativeAd) {
                return TYPE_ADMOB_ADS;
            } else if (items.get(position) instanceof NativeAd) {
                return TYPE_ADS;
            } else if (items.get(position) instanceof List) {
                // A non-empty list whose first element is a HashTagCategory becomes
                // TYPE_HASH_TAG_LIST. An empty list, or one starting with anything else, becomes
                // TYPE_HASH_TAG_CATEGORY. Only element 0 is checked.
                List list = (List) items.get(position);
                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof HashTagCategory) {
                        return TYPE_HASH_TAG_LIST;
                    } else {
                        return TYPE_HASH_TAG_CATEGORY;
                    }
                } else {
                    return TYPE_HASH_TAG_CATEGORY;
                }
            } else {
                // Any other object becomes a post row. onBindViewHolder then casts it to Post, so
                // entries of unknown classes must not be placed in the list.
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_BOTTOM) {
            BottomLoaderViewHolder holder = (BottomLoaderViewHolder) viewHolder;
            // bottomHidden wins over showBottomLoader here, so a loader row bound after
            // hideBottomLoader stays empty.
            if (!bottomHidden) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

        } else if (type == TYPE_ADS) {
            // A null slot also maps to TYPE_ADS. It gets the inflated ad layout with nothing bound
            // into it.
            if (this.items.get(position) != null) {
                FacebookAdViewHolder holder = (FacebookAdViewHolder) viewHolder;
                bindFacebookAd(holder, (NativeAd) this.items.get(position));
            }
        } else if (type == TYPE_ADMOB_ADS) {
            if (this.items.get(position) != null) {
                // getViewType returned TYPE_ADMOB_ADS only for a UnifiedNativeAd, so this cast
                // matches it.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) this.items.get(position);
                AdmobAdViewHolder adsViewHolder = (AdmobAdViewHolder) viewHolder;
                bindAdmobAd(nativeAd, adsViewHolder.getAdView(), adsViewHolder);
            }
        } else if (type == TYPE_RECTANGLE_ADS) {
            if (this.items.get(position) != null) {
                Mrec adView = (Mrec) this.items.get(position);
                RectangleAdViewHolder rectangleHolder = (RectangleAdViewHolder) viewHolder;
                // An Android view can have only one parent. The container is emptied and the ad
                // view taken from the holder that showed it before it is added, so a recycled
                // holder drops the ad it held before.
                if (rectangleHolder.container.getChildCount() > 0) {
                    rectangleHolder.container.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                rectangleHolder.container.addView(adView);
            }
        } else if (type == TYPE_ADMOB_ADS_RECTANGLE) {
            if (this.items.get(position) != null) {
                // The same ad view object is moved into whichever holder shows this position,
                // following the steps used for rectangle ads above.
                AdView adView = (AdView) this.items.get(position);
                RectangleAdViewHolder rectangleHolder = (RectangleAdViewHolder) viewHolder;
                if (rectangleHolder.container.getChildCount() > 0) {
                    rectangleHolder.container.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                rectangleHolder.container.addView(adView);
                // A fresh request is built and loaded on every bind, so the banner reloads each
                // time this row is bound again.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } else if (type == TYPE_HASH_TAG_LIST) {
            if (this.items.get(position) != null) {
                HashTagsViewHolder hashTagsViewHolder = (HashTagsViewHolder) viewHolder;
                List list = (List) this.items.get(position);
                // The raw list goes straight to the category adapter, which this row reuses for
                // every list it is bound to.
                hashTagsViewHolder.adapter.setCategories(list);
            }
        } else if (type == TYPE_HASH_TAG_CATEGORY) {
            if (this.items.get(position) != null) {
                HashTagCategoryViewHolder holder = (HashTagCategoryViewHolder) viewHolder;
                List list = (List) this.items.get(position);
                // The listener is set again on every bind because the holder is recycled. Inside
                // it, the name listener refers to the adapter's field, read when the hashtag is
                // tapped, so a listener set later is still reached.
                holder.categoryAdapter.setListener(new HashtagAdapter.OnHashtagClickListener() {
                    @Override
                    public void onHashtagClick(String hashtag) {
                        if (listener != null) {
                            listener.onHashTagCategoryClick(hashtag);
                        }
                    }
                });
                // Replaces whatever hashtags this recycled strip showed before.
                holder.categoryAdapter.setHashtags(list);
            }
        } else if (type == TYPE_ITEM) {
            final PostViewHolder holder = (PostViewHolder) viewHolder;

            final Post post = (Post) this.items.get(position);

            // These locals hold resource ids. The local placeholderBackground shadows the boolean
            // field, which is why the field is later read as this.placeholderBackground.
            int previewHolderColor = R.color.place_holder_even;
            int placeholderBackground = R.drawable.place_holder_item_even;

            if (placeholderEven) {
                // With placeholderEven and alternatingPlaceholders both true, previewHolderColor
                // becomes the odd colour and placeholderBackground the even colour. Position 0
                // then gets the even colour and position 1 the odd one.
                previewHolderColor = alternatingPlaceholders ? R.color.place_holder_odd : R.color.place_holder_even;
                placeholderBackground = alternatingPlaceholders ? R.color.place_holder_even : R.color.place_holder_even;
            } else {
                previewHolderColor = alternatingPlaceholders ? R.drawable.place_holder_item_odd : R.drawable.place_holder_item_even;
                placeholderBackground = R.drawable.place_holder_item_even;
            }


            // The click listeners below keep the position of this bind. It only changes when the row
            // is bound again, which is why removeItem also notifies the rows after the removed one.
            int backgroundResource;
            // TYPE_GIF marks a GIF post. A still preview is loaded first and the GIF only plays
            // after a tap. The loaded flag is cleared so that the next tap starts a fresh GIF
            // load.
            if (post.imageType == Post.TYPE_GIF) {
                post.setIsLoadedGif(false);
                holder.gifLoadingIcon.setVisibility(View.VISIBLE);
                // Picasso shows the GIF path as a still image. Tagging the request with the
                // context groups all of this adapter's requests under one tag, so they can be
                // paused or cancelled together.
                RequestCreator requestCreator = Picasso.with(context).load(post.imagePath);
                if (requestCreator != null) {
                    requestCreator.tag(context);
                    // Row parity picks the placeholder: even positions use placeholderBackground
                    // and odd ones use previewHolderColor. The same id serves as the error image
                    // when the load fails.
                    if (position % 2 == 0) {
                        requestCreator.placeholder(placeholderBackground).error(placeholderBackground);
                        backgroundResource = placeholderBackground;
                    } else {
                        requestCreator.placeholder(previewHolderColor).error(previewHolderColor);
                        backgroundResource = previewHolderColor;
                    }
                    // Reads the boolean field, not the local resource id above.
                    if (this.placeholderBackground) {
                        holder.previewImage.setBackgroundResource(backgroundResource);
                    }
                    if (roundedCorners) {
                        requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    }

                    // fit() waits until the ImageView has a size and scales the image to it. It is
                    // the only thing the crossFade flag controls.
                    if (this.crossFade) {
                        requestCreator.fit();
                    }

                    // into() replaces any pending Picasso request for this ImageView, so a
                    // recycled row cannot receive the previous post's preview.
                    requestCreator.into(holder.previewImage);
                }
            } else {
                // A recycled holder may still run the loading animation from a GIF load on an
                // earlier post. It is cancelled here and the play icon hidden, because stills have
                // neither.
                stopLoading(holder.loadingAnimation);
                holder.gifLoadingIcon.setVisibility(View.GONE);
                RequestCreator requestCreator = Picasso.with(context).load(post.imagePath);
                if (requestCreator != null) {
                    requestCreator.tag(context);
                    if (position % 2 == 0) {
                        requestCreator.placeholder(placeholderBackground).error(placeholderBackground);
                        backgroundResource = placeholderBackground;
                    } else {
                        requestCreator.placeholder(previewHolderColor).error(previewHolderColor);
                        backgroundResource = previewHolderColor;
                    }

                    if (this.placeholderBackground) {
                        holder.previewImage.setBackgroundResource(backgroundResource);
                    }

                    if (roundedCorners) {
                        requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    }

                    if (this.crossFade) {
                        requestCreator.fit();
                    }

                    requestCreator.into(holder.previewImage);
                }
            }

            // A null or empty avatar URL shows the default avatar, not a recycled holder's previous
            // one. With no author, the listener is told so instead of having click handlers set.
            if (post.author != null) {
                if (post.author.avatarUrl != null && !post.author.avatarUrl.equals("")) {
                    // fit() sizes the avatar to the view. The same drawable is used as placeholder
                    // and as error image.
                    RequestCreator requestCreator = Picasso.with(context).load(post.author.avatarUrl);
                    int holderDrawable = R.drawable.ic_avatar_user_2;
                    requestCreator.placeholder(holderDrawable).error(holderDrawable);
                    requestCreator.fit();
                    requestCreator.into(holder.avatarImage);
                } else {
                    // Cancelling first stops an avatar load started for an earlier post in this
                    // holder from arriving after the default image is set.
                    Picasso.with(context).cancelRequest(holder.avatarImage);
                    holder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                }

                // The title is tappable only when a display name exists. Both the title and the
                // avatar report onAuthorClick with this bind's position.
                if (post.author.getDisplayName() != null) {
                    holder.titleText.setText(post.author.getDisplayName());
                    holder.titleText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAuthorClick(post, position);
                            }

                        }
                    });
                }

                holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAuthorClick(post, position);
                        }

                    }
                });
            } else if (listener != null) {
                listener.onAuthorUnavailable(post, position);
            }

            // A null or empty caption hides the text view. The hashtag highlighter attached in the
            // holder constructor colours hashtags in whatever text is set.
            if (post.caption != null && !post.caption.equals("")) {
                holder.captionText.setVisibility(View.VISIBLE);
                holder.captionText.setText(post.caption);
            } else {
                holder.captionText.setVisibility(View.GONE);
            }

            // Only negative timestamps are shown, and they are negated before formatting: dateTime
            // -5000 is passed as 5000. Zero or any positive value hides the date.
            if (post.dateTime >= 0) {
                holder.dateTimeText.setVisibility(View.GONE);
            } else {
                holder.dateTimeText.setVisibility(View.VISIBLE);
                holder.dateTimeText.setText(DateFormatter.format(context, -post.dateTime));
            }

            // For a GIF post a tap toggles playback through loadGif and the listener is not told.
            // Other posts report onImageClick.
            holder.previewImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (post.imageType == Post.TYPE_GIF) {
                        loadGif(post, holder, true);
                    } else {
                        if (listener != null) {
                            listener.onImageClick(post, position);
                        }
                    }
                }
            });

            // The selected icon may be missing from the layout, in which case findViewById
            // returned null and this step is skipped.
            if (holder.selectedIcon != null) {
                if (position == selectedPosition) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }
            }

            // These three listeners are set on every bind, so they always use the current post and
            // position. The follow button is wired even when it is hidden below.
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeClick(post, position);
                    }

                }
            });
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(post, position);
                    }

                }
            });
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFollowClick(post, position);
                    }

                }
            });

            // In Haha mode only the bare count is shown. Otherwise the label is pluralised: a size
            // of 1 gives "1 like" and a size of 3 gives "3 likes". A null or empty list hides both
            // the count and its icon.
            if (post.likedList != null && post.likedList.size() > 0) {
                holder.likeTotalText.setVisibility(View.VISIBLE);
                holder.likeTotalIcon.setVisibility(View.VISIBLE);
                if (hahaMode) {
                    holder.likeTotalIcon.setImageResource(R.drawable.ic_haha_total);
                    holder.likeTotalText.setText(post.likedList.size() + "");
                } else {
                    holder.likeTotalIcon.setImageResource(R.drawable.ic_love_press);
                    holder.likeTotalText.setText(post.likedList.size() + (post.likedList.size() > 1 ? " likes" : " like"));
                }

                holder.likeTotalText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeCountClick(post, position);
                        }

                    }
                });
                holder.likeTotalIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeCountClick(post, position);
                        }

                    }
                });
            } else {
                holder.likeTotalText.setVisibility(View.GONE);
                holder.likeTotalIcon.setVisibility(View.GONE);
            }

            // The like button shows Haha wording and icons in this mode. Its click still goes to
            // onLikeClick.
            if (hahaMode) {
                holder.likeButtonText.setText("Haha");
                if (post.isLiked()) {
                    holder.likeIcon.setImageResource(R.drawable.ic_haha_pressed);
                } else {
                    holder.likeIcon.setImageResource(R.drawable.ic_haha);
                }

                // The hashtags passed are those the highlighter found in the caption text bound
                // above.
                holder.notFunnyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNotFunnyClick(holder.getHashTagList(), post, position);
                        }

                    }
                });
                // The pressed icon shows only for a signed-in user on a post that has an author
                // and that isNotFunnyByCurrentUser reports true. Every other case resets the icon,
                // since the holder is recycled.
                if (AppState.currentUser == null) {
                    holder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                } else if (post.author == null) {
                    holder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                } else if (post.isNotFunnyByCurrentUser(AppState.currentUser.userId)) {
                    holder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny_pressed);
                } else {
                    holder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                }

                holder.notFunnyButton.setVisibility(View.VISIBLE);
                // A count of zero or less hides the total. Any positive count is shown as a bare
                // number.
                int notFunnyCount = post.getNotFunnyCount();
                if (notFunnyCount > 0) {
                    holder.notFunnyTotalText.setText(notFunnyCount + "");
                    holder.notFunnyTotalLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.notFunnyTotalLayout.setVisibility(View.GONE);
                }
            } else {
                // Outside Haha mode the not-funny controls are hidden and the like button shows
                // Like or Unlike for the current state.
                holder.notFunnyTotalLayout.setVisibility(View.GONE);
                holder.notFunnyButton.setVisibility(View.GONE);
                if (post.isLiked()) {
                    holder.likeIcon.setImageResource(R.drawable.ic_loved);
                    holder.likeButtonText.setText("Unlike");
                } else {
                    holder.likeIcon.setImageResource(R.drawable.ic_love);
                    holder.likeButtonText.setText("Like");
                }
            }

            // The dot separator appears only when a comment count is shown. The count is
            // pluralised like the likes: 1 gives "1 comment" and 2 gives "2 comments".
            if (post.commentList != null && post.commentList.size() > 0) {
                holder.commentText.setVisibility(View.VISIBLE);
                holder.dotText.setVisibility(View.VISIBLE);
                holder.commentText.setText(post.commentList.size() + (post.commentList.size() > 1 ? " comments" : " comment"));
                holder.commentText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCommentClick(post, position);
                        }

                    }
                });
            } else {
                holder.commentText.setVisibility(View.GONE);
                holder.dotText.setVisibility(View.GONE);
            }

            // Signed-out users see Follow on every post. A post without an author hides the
            // button. A signed-in user's own post hides it too, and other posts show Following or
            // Follow depending on isFollowedByUser.
            if (AppState.currentUser == null) {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setText(context.getResources().getString(R.string.follow));
            } else if (post.author == null) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                // Calls equals on the author's userId, so a post with an author must carry a
                // non-null userId here.
                if (post.author.userId.equals(AppState.currentUser.userId)) {
                    holder.followButton.setVisibility(View.GONE);
                } else {
                    if (post.author.isFollowedByUser(AppState.currentUser.userId)) {
                        holder.followButton.setVisibility(View.VISIBLE);
                        holder.followButton.setText(context.getResources().getString(R.string.following));
                    } else {
                        holder.followButton.setVisibility(View.VISIBLE);
                        holder.followButton.setText(context.getResources().getString(R.string.follow));
                    }
                }

            }

            // Edit shows only when all four conditions hold. The callback also receives the
            // caption hashtags found by the highlighter.
            if (AppState.currentUser != null && post.author != null && AppState.currentUser.userId.equals(post.author.userId) && showEditButton) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEditPost(v, post, position, holder.getHashTagList());
                        }

                    }
                });
            } else {
                holder.editButton.setVisibility(View.GONE);
            }

            // The ad area inside the post layout is hidden on every post bind. Ads use their own
            // row types.
            holder.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the loading.json animation from the app's assets, loops it and makes it visible. A
     * null view, as when the layout lacks it, is ignored.
     */
    private void startLoading(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setAnimation("loading.json");
            loadingAnimation.loop(true);
            loadingAnimation.playAnimation();
            loadingAnimation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the animation and also cancels it, so it stops running while out of sight.
     */
    private void stopLoading(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.cancelAnimation();
        }
    }

    /**
     * Only hides the view and leaves any animation state as it is.
     */
    private void hideLoading(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a caller stop a playing GIF in a given holder. It acts only when the post's loaded flag
     * is set, the holder is a post holder and its preview currently holds a running GifDrawable.
     * The play icon then shows again. It does not clear the loaded flag, so the next tap resumes
     * through loadGif.
     */
    public void pauseGif(Post post, RecyclerView.ViewHolder holder) {
        if (post.isIsLoadedGif() && holder != null && holder instanceof PostViewHolder) {
            PostViewHolder postHolder = (PostViewHolder) holder;
            Drawable drawable = postHolder.previewImage.getDrawable();
            if (drawable != null && drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                    postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called on a tap of a GIF preview. With the loaded flag clear, it starts a Glide GIF load.
     * With the flag set, it reloads when the preview is empty, or toggles a GifDrawable that is
     * already shown. A tap while the preview still holds a non-GIF image, such as Picasso's still
     * during a load, matches no branch and does nothing.
     */
    private void loadGif(final Post post, final PostViewHolder postHolder, boolean pauseIfRunning) {
        if (post.isIsLoadedGif()) {
            Drawable drawable = postHolder.previewImage.getDrawable();
            // The flag is set but the view is empty, so the load is run again with a placeholder
            // colour.
            if (drawable == null) {
                post.setIsLoadedGif(true);
                postHolder.gifLoadingIcon.setVisibility(View.GONE);
                startLoading(postHolder.loadingAnimation);
                Glide.with(context).asGif().load(post.imagePath).apply(new RequestOptions().placeholder(R.color.place_holder_even).error(R.color.place_holder_even)).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        stopLoading(postHolder.loadingAnimation);
                        // Returning false lets Glide go on with its own handling, which puts the
                        // GIF or the error drawable into the ImageView after the animation stops.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        stopLoading(postHolder.loadingAnimation);
                        // Clearing the flag and showing the play icon again make the next tap
                        // start a fresh load instead of toggling.
                        post.setIsLoadedGif(false);
                        postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(postHolder.previewImage);
            } else if (drawable instanceof GifDrawable) {
                // A running GIF stops only when pauseIfRunning is true. A stopped one restarts
                // from the drawable already in the view, with no new load.
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable.isRunning()) {
                    if (pauseIfRunning) {
                        gifDrawable.stop();
                        hideLoading(postHolder.loadingAnimation);
                        postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    gifDrawable.start();
                    hideLoading(postHolder.loadingAnimation);
                    postHolder.gifLoadingIcon.setVisibility(View.GONE);
                }
            }
        } else {
            // The flag is set before the load finishes. Taps during the load therefore reach the
            // flag-set branch, where the still preview matches neither case.
            post.setIsLoadedGif(true);
            startLoading(postHolder.loadingAnimation);
            postHolder.gifLoadingIcon.setVisibility(View.GONE);
            // The error colour replaces the preview if the GIF cannot be loaded. The failure
            // listener below then clears the flag so a later tap can retry.
            Glide.with(context).asGif().load(post.imagePath).apply(new RequestOptions().error(R.color.place_holder_even)).listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    stopLoading(postHolder.loadingAnimation);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    stopLoading(postHolder.loadingAnimation);
                    post.setIsLoadedGif(false);
                    postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(postHolder.previewImage);
        }
    }

    /**
     * Unregistering first detaches the ad from any views it was registered with, so the same ad
     * can be registered again with this holder's views on each bind.
     */
    private void bindFacebookAd(FacebookAdViewHolder holder, NativeAd ad) {
        ad.unregisterView();
        holder.titleView.setText(ad.getAdvertiserName());
        // The body view may be missing from the layout, so it is filled only when found.
        if (holder.bodyView != null) {
            holder.bodyView.setText(ad.getAdBodyText());
        }

        holder.socialContextView.setText(ad.getAdSocialContext());
        // INVISIBLE keeps the button's space, so the layout does not shift when an ad has no call
        // to action.
        holder.ctaButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        holder.ctaButton.setText(ad.getAdCallToAction());
        holder.sponsoredView.setText(ad.getSponsoredTranslation());
        // The AdChoices view of the ad the holder showed before is replaced by this ad's.
        if (holder.choicesContainer.getChildCount() > 0) {
            holder.choicesContainer.removeAllViews();
        }
        AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), ad, true);
        holder.choicesContainer.addView(adChoicesView, 0);

        // Only the title and the call-to-action button are passed as clickable. The media and icon
        // views are passed separately at registration.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.titleView);
        clickableViews.add(holder.ctaButton);
        ad.registerViewForInteraction(holder.itemView, holder.mediaView, holder.iconView, clickableViews);
    }

    /**
     * Fills the asset views that AdmobAdViewHolder registered on the UnifiedNativeAdView. The
     * casts rely on those views being a TextView, a Button, an ImageView and a RatingBar in the
     * layout. Missing optional assets are hidden, and setNativeAd comes last so the ad is attached
     * after its views hold its content.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, AdmobAdViewHolder holder) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon keeps its space through INVISIBLE, while a missing rating or advertiser
        // collapses with GONE.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The dot separates price and store, so it shows only when both exist. With a price but no
        // store, the dot and the store view go GONE and the price shows. With neither, all three
        // become INVISIBLE so the row keeps its height.
        if (nativeAd.getPrice() != null || nativeAd.getStore() != null) {
            if (nativeAd.getPrice() != null && nativeAd.getStore() != null) {
                holder.dotText.setVisibility(View.VISIBLE);
            } else {
                holder.dotText.setVisibility(View.GONE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        } else {
            holder.dotText.setVisibility(View.INVISIBLE);
            adView.getPriceView().setVisibility(View.INVISIBLE);
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binds the ad to the view so the SDK can track the registered asset views. It follows the
        // text and image updates above.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Post holders that already exist keep the listener they were created with for caption hashtag
     * clicks. The other callbacks read this field at click time.
     */
    public void setListener(OnPostActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the entry from the caller's own list, then notifies a change from that position on.
     * Rows after it are bound again, and their click listeners pick up their shifted positions.
     */
    public void removeItem(int position) {
        this.items.remove(position);
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position, this.items.size());
    }

    /**
     * One more than the entry count while the loader is shown: 10 entries give 11 rows.
     */
    public int getItemCount() {
        return showBottomLoader ? items.size() + 1 : items.size();
    }

    /**
     * Post callbacks carry the post and the adapter position from the bind that created the click
     * listener. onAuthorUnavailable is called during binding, not on a click.
     */
    public interface OnPostActionListener {
        void onLikeClick(Post post, int position);

        void onCommentClick(Post post, int position);

        void onFollowClick(Post post, int position);

        void onImageClick(Post post, int position);

        void onAuthorClick(Post post, int position);

        void onLikeCountClick(Post post, int position);

        void onEditPost(View v, Post post, int position, List<String> hashtags);

        void onNotFunnyClick(List<String> hashtags, Post post, int position);

        void onHashTagClick(String text);

        void onHashTagCategoryClick(String text);

        void onAuthorUnavailable(Post post, int position);
    }

    /**
     * Holds only the progress bar that onBindViewHolder shows or hides from bottomHidden.
     */
    public static class BottomLoaderViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public BottomLoaderViewHolder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.pgb_item_social_bottom);
        }
    }

    /**
     * Looks up every post-row view once, in the constructor. Views missing from the layout stay
     * null, and onBindViewHolder checks only selectedIcon for null.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateTimeText;
        private RelativeLayout likeLayout;
        private RelativeLayout commentLayout;
        private TextView likeTotalText;
        private TextView commentText;
        private Button followButton;
        private ImageView avatarImage;
        private ImageView likeTotalIcon;

        private TextView likeButtonText;
        private ImageView likeIcon;
        private TextView dotText;
        private ImageButton editButton;

        private ImageView selectedIcon;
        private Switch hideSwitch;

        private ImageView gifLoadingIcon;
        private LottieAnimationView loadingAnimation;

        private RelativeLayout notFunnyButton;
        private ImageView notFunnyIcon;
        private LinearLayout notFunnyTotalLayout;
        private TextView notFunnyTotalText;

        private LinearLayout adLayout;

        private Button addMoreButton;

        private HashTagHelper hashTagHighlighter;

        private Switch hideCategorySwitch;

        private LinearLayout hideCategoryLayout;


        /**
         * The listener passed here is kept by the hashtag click callback for this holder's
         * lifetime, so replacing the adapter's listener later does not reach caption hashtag taps
         * in existing holders.
         */
        public PostViewHolder(View itemView, final OnPostActionListener listener) {
            super(itemView);
            this.previewImage = itemView.findViewById(R.id.imv_item_social_preview);
            this.titleText = itemView.findViewById(R.id.txt_item_social_title);
            this.captionText = itemView.findViewById(R.id.txt_item_social_caption);
            this.dateTimeText = itemView.findViewById(R.id.txt_social_date_time);
            this.likeLayout = itemView.findViewById(R.id.btn_item_social_like);
            this.commentLayout = itemView.findViewById(R.id.btn_item_social_comment);
            this.likeTotalText = itemView.findViewById(R.id.txt_item_social_like_total);
            this.commentText = itemView.findViewById(R.id.txt_item_social_comment);
            this.followButton = itemView.findViewById(R.id.btn_item_social_follow);
            this.avatarImage = itemView.findViewById(R.id.imv_social_avatar);
            this.likeTotalIcon = itemView.findViewById(R.id.imv_item_social_like_total);

            this.likeButtonText = itemView.findViewById(R.id.txt_item_social_like_btn);
            this.likeIcon = itemView.findViewById(R.id.imv_item_social_like_btn);
            this.dotText = itemView.findViewById(R.id.txt_item_social_dot);
            this.editButton = itemView.findViewById(R.id.imv_item_social_edit_post);
            this.selectedIcon = itemView.findViewById(R.id.imv_item_selected);
            this.hideSwitch = itemView.findViewById(R.id.swc_item_social_hide);
            this.gifLoadingIcon = itemView.findViewById(R.id.imv_item_social_gif_loading);
            this.loadingAnimation = itemView.findViewById(R.id.lav_item_social_loading);
            this.notFunnyButton = itemView.findViewById(R.id.btn_item_social_not_funny);
            this.notFunnyIcon = itemView.findViewById(R.id.imv_item_social_not_funny);
            this.notFunnyTotalLayout = itemView.findViewById(R.id.ll_item_social_not_funny_total);
            this.notFunnyTotalText = itemView.findViewById(R.id.txt_item_social_not_funny_total);
            this.adLayout = itemView.findViewById(R.id.ll_item_social_ad);
            this.addMoreButton = itemView.findViewById(R.id.btn_item_social_add_more_like);

            this.hideCategorySwitch = itemView.findViewById(R.id.swc_item_social_hide_category);
            this.hideCategoryLayout = itemView.findViewById(R.id.ll_item_social_hide_category);


            // The highlight colour is resolved from the holder's context. A tapped hashtag is
            // handed to onHashTagClick.
            hashTagHighlighter = HashTagHelper.Creator.create(ContextCompat.getColor(itemView.getContext(), R.color.hash_tag_highlight), new HashTagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    if (listener != null) {
                        listener.onHashTagClick(hashTag);
                    }
                }
            });
            // Attaching to the caption view makes every later setText highlight and link that
            // caption's hashtags.
            hashTagHighlighter.handle(captionText);
        }

        /**
         * Returns the hashtags the helper currently finds in the caption, which reflect the post
         * bound last.
         */
        private List<String> getHashTagList() {
            return hashTagHighlighter.getAllHashTags();
        }
    }

    /**
     * Fields are package-private so bindFacebookAd can fill them directly.
     */
    public static class FacebookAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout choicesContainer;
        ImageView iconView;
        TextView titleView;
        com.facebook.ads.MediaView mediaView;
        TextView socialContextView;
        TextView bodyView;
        TextView sponsoredView;
        Button ctaButton;

        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            this.choicesContainer = itemView.findViewById(R.id.ad_choices_container);
            this.iconView = itemView.findViewById(R.id.native_ad_icon);
            this.titleView = itemView.findViewById(R.id.native_ad_title);
            this.mediaView = itemView.findViewById(R.id.native_ad_media);
            this.socialContextView = itemView.findViewById(R.id.native_ad_social_context);
            this.bodyView = itemView.findViewById(R.id.native_ad_body);
            this.sponsoredView = itemView.findViewById(R.id.native_ad_sponsored_label);
            this.ctaButton = itemView.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * The native ad view and its asset views are wired once per holder. bindAdmobAd then only
     * fills content on each bind.
     */
    public static class AdmobAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;
        private TextView dotText;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        public AdmobAdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);

            com.google.android.gms.ads.formats.MediaView mediaView =
                    adView.findViewById(R.id.ad_media);

            // The media view must be registered before setNativeAd is called, so the SDK can place
            // the ad's main image or video in it.
            adView.setMediaView(mediaView);

            // Whenever the media view inserts an ImageView child, which happens for image ads, the
            // child is capped to a fixed height and centre-cropped. Other children, such as video
            // views, are left untouched.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        // getDimension returns pixels as a float, and the cast truncates them to
                        // whole pixels.
                        imageView.getLayoutParams().height =
                                (int) parent.getContext().getResources().getDimension(R.dimen.max_height_media_view_admob);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.requestLayout();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }

            });

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            // The dot sits outside the native ad view, so it is looked up from itemView and kept
            // on the holder for bindAdmobAd.
            dotText = itemView.findViewById(R.id.txt_item_social_ad_dot);
        }
    }

    /**
     * Holds the container that onBindViewHolder empties and refills with whichever banner view the
     * bound position holds.
     */
    public static class RectangleAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public RectangleAdViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item_social_ad_rectangle);
        }
    }

    /**
     * The row itself is a horizontal RecyclerView whose single HashtagAdapter is kept and rebound
     * with new hashtags and a new click listener on each bind.
     */
    public static class HashTagCategoryViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        HashtagAdapter categoryAdapter;

        public HashTagCategoryViewHolder(View itemView) {
            super(itemView);
            // This cast relies on the inflated layout's root being a RecyclerView.
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            categoryAdapter = new HashtagAdapter(R.layout.item_feed_hash_tag_text);
            recyclerView.setAdapter(categoryAdapter);

        }
    }

    /**
     * Shows a list of HashTagCategory objects in a horizontal strip. The adapter is created once
     * and given new categories on each bind.
     */
    public static class HashTagsViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        HashTagCategoryAdapter adapter;

        public HashTagsViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new HashTagCategoryAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);
            // The padding dimension is converted to whole pixels and used as the spacing of the
            // item decoration.
            int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            recyclerView.addItemDecoration(new SpaceItemDecoration(padding, 1));
        }
    }
}
