/*
 * Builds ViewPager pages that preview sticker packs. Each page holds a three-column grid of
 * thumbnails, a title, an action label, and close and action click targets that report to a
 * PreviewListener. The constructor derives one thumbnail size for all pages from
 * AppConfig.previewGridWidth. The first page laid out while that width is still 0 measures its
 * grid and stores the real width there for adapters built later.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.model.ResourcePaths;
import com.fennolor.art.studio.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private PreviewListener listener;
    private List<StickerInfo> items;
    private float thumbWidth;
    private float thumbHeight;
    private boolean widescreen;

    public PreviewPagerAdapter(Context context, List<StickerInfo> items, boolean widescreen) {
        this.context = context;
        this.items = items;
        this.widescreen = widescreen;


        float thumbSum;
        // Until a grid width has been measured, the usable width is the smaller of two values: the
        // screen width less four paddings, and the thumbnail-width dimension less two paddings.
        // Once measured, the real grid width less two paddings is used.
        if (AppConfig.previewGridWidth == 0) {
            thumbSum = Math.min(context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4.0f), context.getResources().getDimension(R.dimen.preview_thumbnail_width) - (context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2.0f));
        } else {
            thumbSum = AppConfig.previewGridWidth - (context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2.0f);
        }

        // Four dividers are removed and the rest is split over three columns; 960 px less 4 × 10
        // px dividers leaves 920, so each thumbnail is about 306.7 px wide.
        thumbSum -= context.getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4;
        this.thumbWidth = thumbSum / 3;
        // Widescreen thumbnails are a third taller than wide, so 306.7 px wide gives about 408.9
        // px high; otherwise they are square.
        if (widescreen) {
            this.thumbHeight = (thumbWidth * 4f) / 3.0f;
        } else {
            this.thumbHeight = thumbWidth;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the objects returned by instantiateItem, so the page layout's root must be a
        // RelativeLayout for this cast.
        return view == (RelativeLayout) object;
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Makes num placeholder StickerInfo entries whose names come from ResourcePaths.thumbPath for
     * indexes 0 to num - 1; num 0 yields an empty list.
     */
    private List<StickerInfo> createItems(int num, String category, boolean widescreen) {
        List<StickerInfo> list = new ArrayList<>();
        for (int index = 0; index < num; index++) {
            String name = ResourcePaths.thumbPath(context, category, widescreen, index);
            list.add(new StickerInfo(name, "", category, "", 0));
        }
        return list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_thumb_preview, container, false);
        layout.setTag("preview" + position);
        // A position outside items still returns the inflated layout, but it is neither filled nor
        // added to the container.
        if (items != null && position < items.size()) {
            StickerInfo info = items.get(position);

            // getOrder() gives the number of thumbnails, and getThumbUrl() gives the category they
            // are built from.
            StickerFrameAdapter adapter = new StickerFrameAdapter(
                    createItems(info.getOrder(), info.getThumbUrl(), widescreen),
                    context, R.layout.item_thumb_preview
            );
            adapter.setRoundedCorners(false);
            adapter.setFitCenter(false);
            adapter.setPlaceholderBackground(false);
            adapter.setItemWidth(thumbWidth);
            adapter.setItemHeight(thumbHeight);


            RecyclerView recyclerView = layout.findViewById(R.id.rcv_preview_sticker_thumb);
            recyclerView.setHasFixedSize(true);
            // The spacing decoration uses 3 columns to match the span count of the
            // GridLayoutManager.
            recyclerView.addItemDecoration(new SpacingItemDecoration(3, MediaUtils.dpToPx(context, 10), true));
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);

            // Only tags beginning with '#' are applied as the grid background, parsed by
            // Color.parseColor; for example "#FFFFFF" gives white.
            if (info.getTag() != null && !info.getTag().equals("") && !info.getTag().equals("0") && info.getTag().startsWith("#")) {
                recyclerView.setBackgroundColor(Color.parseColor(info.getTag()));
            }

            // The listener is registered only while the width is unknown; after the first layout
            // pass it removes itself and records the grid's width.
            if (AppConfig.previewGridWidth == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older versions use the
                        // earlier method name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        AppConfig.previewGridWidth = recyclerView.getWidth();
                    }
                });
            }
            // The title shows the same value that was used above as the thumbnail category.
            TextView txtTitle = layout.findViewById(R.id.txt_preview_sticker_title);
            txtTitle.setText(info.getThumbUrl());

            TextView txtDownload = layout.findViewById(R.id.txt_preview_download);
            // Kind 1 shows a download label, the watch-video string when premium; every other kind
            // shows USE.
            if (info.getKind() == 1) {
                if (info.isPremium()) {
                    txtDownload.setText(context.getString(R.string.download_watch_video));
                } else {
                    txtDownload.setText("DOWNLOAD");
                }
            } else {
                txtDownload.setText("USE");
            }

            layout.findViewById(R.id.rtl_preview_sticker_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener can be called after pages
                    // exist.
                    if (listener != null) {
                        listener.onCloseClicked(v);
                    }
                }
            });
            layout.findViewById(R.id.ll_full_screen_navigation_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the StickerInfo and pager position of this page.
                        listener.onItemClicked(v, info, position);
                    }
                }
            });
            container.addView(layout);
        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public interface PreviewListener {
        void onItemClicked(View v, StickerInfo info, int position);

        void onCloseClicked(View v);
    }
}
