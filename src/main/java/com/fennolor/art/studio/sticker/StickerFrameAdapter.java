/*
 * Lists StickerInfo items in a RecyclerView with a row layout chosen by the caller. Each item's
 * image is loaded with Picasso from a string path, a resource id or a local file, depending on the
 * item's kind. Setters switch how rows look and which controls appear. Listeners receive taps on
 * the image, the download and delete buttons, and a more area on the last row. Binding reads the
 * flags and listeners as they are at that moment, so a setter affects rows bound afterwards. One
 * selected position is tracked, and selectedIcon is shown on that row.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.widget.LetterSpacingTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class StickerFrameAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; removeItem removes entries from this same list.
     */
    private List<StickerInfo> items;
    private Context context;
    private OnStickerClickListener stickerClickListener;
    private OnStickerDeleteListener stickerDeleteListener;
    private OnStickerMoreListener stickerMoreListener;

    private OnStickerBoundListener boundListener;

    /**
     * Corner radius in pixels, taken from a dimension resource and used by the rounded-corners
     * transformation.
     */
    private int cornerRadius;
    /**
     * A value of zero or less leaves the layout's own image width in setSize, and likewise for
     * itemHeight.
     */
    private float itemWidth;
    private float itemHeight;

    private boolean usePlaceholderColor;
    private boolean showExtra;
    private boolean showDeleteButton;
    private boolean roundedCorners = true;
    private boolean fitCenter = true;
    private boolean placeholderBackground = true;
    private boolean showMoreButton = false;


    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    /**
     * Every row is inflated from this layout; the title, download, delete, more and selected-icon
     * views may be missing from it, and bind checks each of them for null.
     */
    private int itemLayoutRes;

    public StickerFrameAdapter(List<StickerInfo> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.itemLayoutRes = layoutRes;
        cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    public void setItems(List<StickerInfo> items) {
        this.items = items;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setFitCenter(boolean fitCenter) {
        this.fitCenter = fitCenter;
    }

    public void setPlaceholderBackground(boolean placeholderBackground) {
        this.placeholderBackground = placeholderBackground;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView frameImage;
        private RelativeLayout moreLayout;
        private Button downloadButton;
        private Button deleteButton;
        private LetterSpacingTextView titleText;
        private ImageView selectedIcon;

        /**
         * Hands out the download button, for example to an OnStickerBoundListener that changes it
         * per item.
         */
        public Button getActionButton() {
            return downloadButton;
        }

        public StickerViewHolder(View itemView) {
            super(itemView);

            frameImage = itemView.findViewById(R.id.imv_item_sticker_frame);
            titleText = itemView.findViewById(R.id.txt_item_shop_title);
            downloadButton = itemView.findViewById(R.id.btn_item_shop_download);
            deleteButton = itemView.findViewById(R.id.btn_item_shop_delete);
            moreLayout = itemView.findViewById(R.id.rlt_item_sticker_more);
            selectedIcon = itemView.findViewById(R.id.imv_item_selected);
        }

        /**
         * Sizes arrive as truncated floats, so an itemWidth of 120.7 gives the image 120 px, while
         * 0 keeps the layout's value.
         */
        public void setSize(int width, int height) {
            if (width > 0) {
                frameImage.getLayoutParams().width = width;
            }
            if (height > 0) {
                frameImage.getLayoutParams().height = height;
            }
        }
    }

    public void setUsePlaceholderColor(boolean usePlaceholderColor) {
        this.usePlaceholderColor = usePlaceholderColor;
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);
        // The size is applied once, when the holder is created, so a later setItemWidth only
        // affects holders created after it.
        holder.setSize((int) itemWidth, (int) itemHeight);
        return holder;
    }

    public void bindViewHolder(StickerViewHolder holder, final int position) {

        final StickerInfo sticker = items.get(position);

        RequestCreator requestCreator = null;
        // Kind 1 and kind 2 fallback load from getTitleLocal(), kind 0 from resId; any other kind
        // starts no image request.
        if (sticker.getKind() == 1) {
            requestCreator = Picasso.with(context).load(sticker.getTitleLocal());
        } else if (sticker.getKind() == 0) {
            requestCreator = Picasso.with(context).load(sticker.resId);
        } else if (sticker.getKind() == 2) {
            // Load from the file when it exists, otherwise fall back to getTitleLocal()
            File imgFile = new File(sticker.getTitle());
            if (imgFile.exists()) {
                requestCreator = Picasso.with(context).load(Uri.fromFile(imgFile));
            } else {
                requestCreator = Picasso.with(context).load(sticker.getTitleLocal());
            }
        }

        // Without a request, no placeholder or background is set, and the view keeps what an
        // earlier bind left.
        if (requestCreator != null) {

            int evenPlaceHolder = R.drawable.place_holder_item_even;
            int oddPlaceHolder = R.drawable.place_holder_item_odd;

            // With usePlaceholderColor, the same slots take color resources instead of drawables.
            if (usePlaceholderColor) {
                evenPlaceHolder = R.color.place_holder_even;
                oddPlaceHolder = R.color.place_holder_odd;
            }

            // Rows alternate: positions 0 and 2 use the even placeholder, 1 and 3 the odd one; the
            // same resource serves as the error image and, when placeholderBackground is set, as
            // the view background.
            if (position % 2 == 0) {
                requestCreator.placeholder(evenPlaceHolder)
                        .tag(context)
                        .error(evenPlaceHolder);
                if (placeholderBackground) {
                    holder.frameImage.setBackgroundResource(evenPlaceHolder);
                }
            } else {
                requestCreator.placeholder(oddPlaceHolder)
                        .tag(context)
                        .error(oddPlaceHolder);
                if (placeholderBackground) {
                    holder.frameImage.setBackgroundResource(oddPlaceHolder);
                }
            }
            if (roundedCorners) {
                // Rounds the corners by cornerRadius with a margin of 0.
                requestCreator.transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(cornerRadius, 0));
            }

            if (fitCenter) {
                // fit() decodes at the view's measured size, and centerCrop fills that size by
                // cropping.
                requestCreator.fit().centerCrop();
            }

            requestCreator.into(holder.frameImage);
        }
        if (holder.titleText != null) {
            holder.titleText.setLetterSpacing(10);
            // The title shows the sticker's getThumbUrl() value.
            holder.titleText.setText(sticker.getThumbUrl());
        }


        if (holder.downloadButton != null) {
            // The bound listener is only called for rows whose layout has a download button.
            if (boundListener != null) {
                boundListener.onStickerBound(sticker, holder);
            }
            // The handler is set only when a click listener exists at bind time; if it does not, a
            // recycled button keeps whatever handler an earlier bind gave it.
            if (stickerClickListener != null) {
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is the one captured at bind time; removeItem rebinds the
                        // later rows so this stays in step with the list.
                        stickerClickListener.onStickerClick(sticker, position);
                    }
                });
            }
        }

        // When showDeleteButton is false, the button's visibility is left as the layout or a
        // previous bind set it.
        if (holder.deleteButton != null && showDeleteButton) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stickerDeleteListener != null) {
                        stickerDeleteListener.onStickerDelete(sticker, position);
                    }
                }
            });
        }

        if (stickerClickListener != null) {
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stickerClickListener.onStickerClick(sticker, position);
                }
            });
        }

        if (holder.moreLayout != null && showMoreButton) {

            // Only the last row shows the more area; with 8 items, that is position 7.
            if (position == getItemCount() - 1) {
                holder.moreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.moreLayout.setVisibility(View.GONE);
            }
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stickerMoreListener != null) {
                        // Passes the sticker of the row this was bound on, which was the last item
                        // at bind time.
                        stickerMoreListener.onStickerMore(sticker);
                    }
                }
            });
        }

        if (holder.selectedIcon != null) {
            // Only the row matching selectedPosition shows the icon; with -1 no row does.
            if (position == selectedPosition) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The old row is always refreshed; a negative position clears the selection.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        if (position >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.stickerClickListener = listener;
    }


    public void setOnStickerMoreListener(OnStickerMoreListener listener) {
        this.stickerMoreListener = listener;
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        this.stickerDeleteListener = listener;
    }

    public void setOnStickerBoundListener(OnStickerBoundListener listener) {
        this.boundListener = listener;
    }

    public void removeItem(int pos) {
        // Removes the item from the shared list, tells the RecyclerView the row is gone, then
        // rebinds the rows from pos onward so the positions captured in their click handlers are
        // refreshed.
        items.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, items.size());
    }


    public interface OnStickerClickListener {
        void onStickerClick(StickerInfo sticker, int position);
    }

    public interface OnStickerMoreListener {
        void onStickerMore(StickerInfo sticker);
    }

    public interface OnStickerDeleteListener {
        void onStickerDelete(StickerInfo sticker, int position);
    }

    public interface OnStickerBoundListener {
        void onStickerBound(StickerInfo sticker, StickerViewHolder holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StickerViewHolder.
        bindViewHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
