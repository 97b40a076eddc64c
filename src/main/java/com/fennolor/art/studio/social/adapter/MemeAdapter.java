/*
 * Renders section titles and meme or comic thumbnails from one list of Meme entries, with each
 * entry's isTitle() choosing its row type. Title rows show a card with a name, an image and a
 * background color chosen by isMeme(). Other rows show a thumbnail loaded with Picasso, plus
 * either a download button or a looping Lottie spinner, depending on the entry's download state.
 * Taps on thumbnails and on download buttons both go to onMemeClick, and taps on title cards go to
 * onTitleClick with the entry's kind. setMemes only stores the list and calls no notify method, so
 * callers must refresh the view themselves.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.social.model.Meme;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating rows, for Picasso requests and for color lookups.
     */
    private Context context;
    private List<Meme> memes;
    private OnMemeClickListener listener;
    private int memeLayoutId, titleLayoutId;
    /**
     * Thumbnail edge in pixels. Its default of 0 is skipped by setImageSize, so the layout's own
     * size stays.
     */
    private int thumbSize;
    /**
     * onCreateViewHolder compares against viewTypeTitle only, so any other value is inflated as a
     * thumbnail row.
     */
    private final int viewTypeTitle = 1;
    private final int viewTypeMeme = 2;

    public interface OnMemeClickListener {
        void onMemeClick(Meme meme, int position);

        /**
         * isMeme gives the kind of the tapped section title, and position is the adapter position
         * at bind time.
         */
        void onTitleClick(boolean isMeme, int position);
    }

    public MemeAdapter(Context context, int titleLayoutId, int memeLayoutId) {
        this.context = context;
        this.memeLayoutId = memeLayoutId;
        this.titleLayoutId = titleLayoutId;
    }

    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
    }

    public void setListener(OnMemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry decides its own row type, so titles and items can be mixed in any order. For
        // example, [title, meme, meme, title, comic] gives the types 1, 2, 2, 1, 2.
        return memes.get(position).isTitle() ? viewTypeTitle : viewTypeMeme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view;
        MemeViewHolder memeViewHolder;
        // Every viewType other than viewTypeTitle takes the else branch and gets the thumbnail
        // layout.
        if (viewType == viewTypeTitle) {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(titleLayoutId, parent, false);
            return new TitleViewHolder(view);
        } else {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(memeLayoutId, parent, false);
            memeViewHolder = new MemeViewHolder(view);
            memeViewHolder.setImageSize(thumbSize, thumbSize);
        }
        return new MemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MemeViewHolder) {
            final Meme meme = memes.get(position);
            MemeViewHolder memeViewHolder = (MemeViewHolder) holder;
            RequestCreator requestCreator;
            // The flag passed to getThumb follows isMeme(), so meme and comic entries ask for
            // different thumbnails, and only meme thumbnails get the extra fit().centerCrop() calls.
            if (meme.isMeme()) {
                requestCreator = Picasso.with(context)
                        .load(meme.getThumb(context, true));
                requestCreator.fit().centerCrop();

            } else {
                requestCreator = Picasso.with(context)
                        .load(meme.getThumb(context, false));
            }
            requestCreator.placeholder(R.color.place_holder_even)
                    .error(R.color.place_holder_even);
            requestCreator.into(memeViewHolder.image);
            // Listeners are set again on every bind. This replaces the ones from an earlier
            // position when a holder is recycled, and each captures the position it was bound at.
            memeViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMemeClick(meme, position);
                    }
                }
            });

            // Download state: TYPE_DOWNLOADED hides both the button and the spinner, TYPE_DOWNLOADING
            // shows the spinner, and any other value shows the button.
            if (meme.getDownloadType() == Meme.TYPE_DOWNLOADED) {
                memeViewHolder.downloadButton.setVisibility(View.GONE);
                hideLoading(memeViewHolder.loadingAnimation, memeViewHolder.loadingView);
            } else if (meme.getDownloadType() == Meme.TYPE_DOWNLOADING) {
                memeViewHolder.downloadButton.setVisibility(View.GONE);
                showLoading(memeViewHolder.loadingAnimation, memeViewHolder.loadingView);
            } else {
                memeViewHolder.downloadButton.setVisibility(View.VISIBLE);
                hideLoading(memeViewHolder.loadingAnimation, memeViewHolder.loadingView);
            }

            // The download button fires the same callback as the image, so the listener gets no
            // hint of which view was tapped.
            memeViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMemeClick(meme, position);
                    }
                }
            });
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            final Meme meme = memes.get(position);
            RequestCreator requestCreator;
            // Both branches load getRestId() and the entry's title name the same way. Only the
            // card color differs: make_meme for memes and make_meme_comic otherwise.
            if (meme.isMeme()) {
                requestCreator = Picasso.with(context)
                        .load(meme.getRestId());
                titleViewHolder.title.setText(meme.getTitleName());
                titleViewHolder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.make_meme));
            } else {
                requestCreator = Picasso.with(context)
                        .load(meme.getRestId());
                titleViewHolder.title.setText(meme.getTitleName());
                titleViewHolder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.make_meme_comic));
            }
            requestCreator.placeholder(R.color.place_holder_even)
                    .error(R.color.place_holder_even);
            requestCreator.into(titleViewHolder.image);
            // Copied to a final local so the anonymous click listener can read it.
            final boolean isMeme = meme.isMeme();
            titleViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(isMeme, position);
                    }
                }
            });
        }
    }

    /**
     * Returns early when either view is missing, so layouts without a spinner are tolerated.
     * Otherwise it loads the animation asset, sets it to loop, plays it and then shows the
     * container.
     */
    public void showLoading(LottieAnimationView animationView, View view) {
        if (animationView == null || view == null) return;
        animationView.setAnimation("loading.json");
        animationView.loop(true);
        animationView.playAnimation();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only the container's visibility changes here; the animation view itself is left as it is.
     */
    public void hideLoading(LottieAnimationView animationView, View view) {
        if (animationView == null || view == null) return;
        view.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return memes.size();
    }

    /**
     * Ids equal positions, so an entry's id changes whenever entries are inserted or moved before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for thumbnail rows. It looks up the image, download button, loading container and
     * animation by id from the thumbnail layout.
     */
    public class MemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageButton downloadButton;
        private LottieAnimationView loadingAnimation;
        private View loadingView;

        public MemeViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imv_item_make_meme);
            downloadButton = view.findViewById(R.id.imv_item_download);
            loadingView = view.findViewById(R.id.rlt_item_make_meme_loading);
            loadingAnimation = view.findViewById(R.id.lav_item_make_meme_loading);
        }

        /**
         * The image and the loading overlay are resized together so the spinner covers the
         * thumbnail. Non-positive values keep the layout's own dimension; for example,
         * setImageSize(200, 0) sets both widths to 200 and leaves both heights unchanged.
         */
        public void setImageSize(int width, int height) {
            if (width > 0) {
                image.getLayoutParams().width = width;
                loadingView.getLayoutParams().width = width;
            }

            if (height > 0) {
                image.getLayoutParams().height = height;
                loadingView.getLayoutParams().height = height;
            }
        }
    }

    /**
     * Holder for section titles. The card is both the click target and the view whose background
     * color marks meme or comic.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private CardView card;

        public TitleViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imv_item_make_meme);
            title = view.findViewById(R.id.txt_item_make_meme_content);
            card = view.findViewById(R.id.rlt_item_sticker_main_root);
        }
    }

}
