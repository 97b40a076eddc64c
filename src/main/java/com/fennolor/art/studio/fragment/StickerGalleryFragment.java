/*
 * Shows one tab's stickers in a grid, filled either from the files of the directory given in
 * "path" or from the ids in "sticker_list". The binding, list and adapter are created only on the
 * first onCreateView and are reused when the view is recreated. loadFromDirectory and loadFromIds
 * only replace stickerList, so refresh must follow for the grid to show the change. Clicks and the
 * preselected "click_item" go to the hosting activity as a StickerListener.
 */
package com.fennolor.art.studio.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.databinding.StickerFrameBinding;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerListener;
import com.fennolor.art.studio.sticker.StickerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerGalleryFragment extends Fragment {

    private StickerFrameBinding binding;
    private StickerAdapter adapter;
    private List<StickerInfo> stickerList;
    private StickerListener listener;

    private int tabId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tabId = getArguments().getInt("id", -1);

        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);
            stickerList = new ArrayList<>();
            if (getArguments() != null) {
                String path = getArguments().getString("path", null);
                if (path != null && !path.equals("")) {
                    String name = getArguments().getString("title");
                    loadFromDirectory(path, name);

                    // Applied only when it is a "#" colour string, which Color.parseColor then
                    // parses.
                    String bgColor = getColorForTitle(name);
                    if (bgColor != null && !bgColor.equals("") && bgColor.startsWith("#")) {
                        binding.getRoot().setBackgroundColor(Color.parseColor(bgColor));
                    }
                }
                else {
                    loadFromIds(getArguments().getIntArray("sticker_list"));

                    int bgColor = getArguments().getInt("bg_color", -1);
                    if (bgColor != -1) {
                        binding.getRoot().setBackgroundColor(bgColor);
                    }
                }

                // Reports the preselected item before the adapter exists; onItemClicked ignores -1
                // and out-of-range positions.
                int position = getArguments().getInt("click_item", -1);
                onItemClicked(position);
            }
            else {
                addIds(new int[]{});
            }

            adapter = new StickerAdapter(stickerList, getActivity());
            adapter.setClickListener(listener);
            binding.recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), calcColumnCount(getActivity()));
            binding.recyclerView.setLayoutManager(layoutManager);

            binding.recyclerView.setAdapter(adapter);
        }
        return binding.getRoot();
    }

    /**
     * Tag of the first settings image whose thumbUrl equals title, or null when nothing matches or
     * no settings are loaded.
     */
    public String getColorForTitle(String title) {
        if (AppConfig.settings != null && AppConfig.settings.getImages() != null) {
            for (StickerInfo info: AppConfig.settings.getImages()) {
                if (info.getThumbUrl().equals(title)) {
                    return info.getTag();
                }
            }
        }
        return null;
    }

    /**
     * Files are sorted by path and only names that MediaUtils.isBinaryFile accepts are kept. A
     * missing or empty directory yields an empty list.
     */
    public void loadFromDirectory(String path, String name) {
        stickerList = new ArrayList<>();

        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        if (MediaUtils.isBinaryFile(files[i].getName())) {
                            stickerList.add(new StickerInfo(files[i].getAbsolutePath(), "", name, ""));
                        }
                    }
                }
        }
    }

    /**
     * A null array yields an empty list.
     */
    public void loadFromIds(int[] ids) {
        stickerList = new ArrayList<>();

        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                stickerList.add(new StickerInfo(ids[i]));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity becomes the listener only if it implements StickerListener; otherwise
            // listener stays null and clicks go unreported.
            listener = (StickerListener) context;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Screen width divided by the item image size, truncated: 1080 px over 250 px gives 4 columns.
     */
    private int calcColumnCount(Context context) {
        return (int)(context.getResources().getDisplayMetrics().widthPixels/getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size));
    }

    private void addIds(int[] ids) {
        if (ids == null) return;
        for (int i=0; i<ids.length; i++) {
            stickerList.add(new StickerInfo(ids[i]));
        }
    }

    /**
     * Needs adapter, which onCreateView creates, so it must not be called before the view exists.
     */
    public void refresh() {
        adapter.setItems(stickerList);
        adapter.notifyDataSetChanged();
    }

    public void onItemClicked(int position) {
        if (stickerList == null || position >= stickerList.size() || position < 0) return;
        StickerInfo data = stickerList.get(position);
        if (listener != null) {
            listener.onStickerSelected(data, position);
        }
    }

    /**
     * Null when the holder for position is not currently laid out, for example when it is scrolled
     * off screen.
     */
    public View getItemView(int position) {
        if (binding.recyclerView != null && binding.recyclerView.findViewHolderForAdapterPosition(position) != null) {
            return binding.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        }
        return null;
    }


}
