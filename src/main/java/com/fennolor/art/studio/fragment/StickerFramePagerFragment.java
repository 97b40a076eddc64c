/*
 * Shows one page of a sticker or frame list in a RecyclerView, with the list chosen and filtered
 * by the fragment arguments. onCreateView reads the arguments once, picks the frame or sticker
 * list, and filters it by the "type" value. It then wires a StickerFrameAdapter whose click and
 * delete callbacks report to the StickerListener captured in onAttach. On the type 1 page the user
 * can delete a downloaded item, which removes its file and sets its kind back to 1. The host can
 * later call applyFilter or the refresh methods to update the page, and refreshEmptyState keeps
 * the empty-state animation in step with the item count.
 */
package com.fennolor.art.studio.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.databinding.StickerFrameBinding;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerListener;
import com.fennolor.art.studio.sticker.StickerFrameAdapter;
import com.fennolor.art.studio.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StickerFramePagerFragment extends Fragment {

    /**
     * Kept across view recreation so the inflated layout, adapter and filtered list are built only
     * once per fragment instance.
     */
    private StickerFrameBinding mBinding;
    /**
     * Stays null unless the host activity implements StickerListener, so every callback checks it
     * before use.
     */
    private StickerListener mListener;
    private StickerFrameAdapter mAdapter;
    /**
     * Holds the list handed to the adapter; for type 0 it is the same list object read from the
     * arguments, not a filtered copy.
     */
    private List<StickerInfo> mItems;

    private List<StickerInfo> mFrameList;
    private List<StickerInfo> mStickerList;

    private int mType;
    private boolean isFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip all setup and return the existing root view. If there are no arguments,
        // mAdapter is never created, which is why refreshItem and refreshAdapter check it for
        // null.
        if (mBinding == null) {
            mBinding = DataBindingUtil.inflate(inflater, cas.man.suit.photo.editor.R.layout.fragment_sticker_frame_pager, container, false);

            if (getArguments() != null) {
                mType = getArguments().getInt("type", 0);
                isFrame = getArguments().getBoolean("is_frame", false);
                mFrameList = getArguments().getParcelableArrayList("frame_list");
                mStickerList = getArguments().getParcelableArrayList("sticker_list");

                List<StickerInfo> sourceItems = isFrame ? mFrameList : mStickerList;

                // A type outside 0 to 3 leaves this empty list in place, so the page shows only
                // the empty state.
                mItems = new ArrayList<>();

                // type 0: all, 1: owned (status 2), 2: enabled only, 3: by online type
                if (mType == 0) {
                    mItems = sourceItems;
                } else if (mType == 1) {
                    for (StickerInfo stickerInfo : sourceItems) {
                        if (stickerInfo.getKind() == 2)
                            mItems.add(stickerInfo);
                    }
                } else if (mType == 2) {
                    mItems = filterEnabled(sourceItems);
                } else if (mType == 3) {
                    String type = getArguments().getString("online_type", "");
                    mItems = filterByOnlineType(sourceItems, type);
                }

                mAdapter = new StickerFrameAdapter(mItems, getActivity(), cas.man.suit.photo.editor.R.layout.item_sticker_shop);

                if (mType == 1) {
                    mAdapter.setShowDeleteButton(true);
                    mAdapter.setOnStickerDeleteListener(new StickerFrameAdapter.OnStickerDeleteListener() {
                        @Override
                        public void onStickerDelete(StickerInfo stickerInfo, int position) {
                            // Builds a relative path from the list kind and the thumb URL; for
                            // example, a frame with thumb URL "a1" gives "/f/a1", which is
                            // resolved under the app directory.
                            String path = "/s/";
                            if (isFrame)
                                path = "/f/";
                            MediaUtils.deleteWithDataFile(MediaUtils.getAppDir(getActivity(), path + stickerInfo.getThumbUrl(), "", false));
                            // Kind 1 makes the bind listener show GET or the watch-video text
                            // again if this same object is bound anywhere later.
                            stickerInfo.setKind(1);
                            mAdapter.removeItem(position);
                            // Must run after removeItem so that deleting the last owned item
                            // switches the page to the empty layout.
                            refreshEmptyState();

                            if (mListener != null)
                                mListener.onStickerDeleted(stickerInfo.getThumbUrl());

                        }
                    });
                }

                mAdapter.setShowExtra(false);
                mAdapter.setOnStickerClickListener(new StickerFrameAdapter.OnStickerClickListener() {
                    @Override
                    public void onStickerClick(StickerInfo stickerInfo, int position) {
                        if (mListener != null)
                            mListener.onStickerSelected(stickerInfo, position);

                    }
                });
                mAdapter.setOnStickerBoundListener(new StickerFrameAdapter.OnStickerBoundListener() {
                    @Override
                    public void onStickerBound(StickerInfo stickerInfo, StickerFrameAdapter.StickerViewHolder holder) {
                        // Status 2 and any status other than 1 show USE. Status 1 shows the
                        // watch-video text for a premium pack, and GET otherwise.
                        if (stickerInfo.getKind() == 2) {
                            holder.getActionButton().setText("USE");
                        } else if (stickerInfo.getKind() == 1) {
                            if (stickerInfo.isPremium()) {
                                holder.getActionButton().setText(StickerFramePagerFragment.this.getString(cas.man.suit.photo.editor.R.string.download_watch_video));
                            } else {
                                holder.getActionButton().setText("GET");
                            }
                        } else {
                            holder.getActionButton().setText("USE");
                        }
                    }
                });

                // The dimension is converted to whole pixels for the item decoration; includeEdge
                // false is passed so no spacing is added at the list edges.
                int paddingSpace = (int) getResources().getDimension(cas.man.suit.photo.editor.R.dimen.padding_main_frame_list);

                mBinding.recyclerView.setHasFixedSize(true);
                mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(paddingSpace, 2);
                spaceItemDecoration.setIncludeEdge(false);
                mBinding.recyclerView.addItemDecoration(spaceItemDecoration);
                mBinding.recyclerView.setAdapter(mAdapter);

                refreshEmptyState();
            }
        }

        return mBinding.getRoot();
    }

    /**
     * Called after the initial setup, after a delete and after applyFilter, the points where the
     * item count can change. It cancels the animation when items are present so the hidden view
     * does not keep looping.
     */
    private void refreshEmptyState() {
        if (mAdapter.getItemCount() <= 0) {
            mBinding.emptyLayout.setVisibility(View.VISIBLE);
            mBinding.emptyAnimationView.setAnimation("em.json");
            mBinding.emptyAnimationView.loop(true);
            mBinding.emptyAnimationView.setScale(1.8f);
            mBinding.emptyAnimationView.playAnimation();
        } else {
            mBinding.emptyLayout.setVisibility(View.GONE);
            mBinding.emptyAnimationView.cancelAnimation();
        }
    }

    public int getType() {
        return mType;
    }

    public void applyFilter() {
        // Always keeps kind 2 items, whatever mType is, and hands a new list to the adapter
        // without changing mItems.
        List<StickerInfo> sourceItems = isFrame ? mFrameList : mStickerList;
        List<StickerInfo> list = new ArrayList<>();

        for (StickerInfo stickerInfo : sourceItems) {
            if (stickerInfo.getKind() == 2) {
                list.add(stickerInfo);
            }
        }

        mAdapter.setItems(list);
        mAdapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Redraws one row in place, for example after an item's kind changes, without rebuilding the
     * list.
     */
    public void refreshItem(int position) {
        if (mAdapter != null)
            mAdapter.notifyItemChanged(position);
    }

    public void refreshAdapter() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps items whose download URL string exactly equals the "online_type" argument; the default
     * empty string matches only items with an empty URL.
     */
    private List<StickerInfo> filterByOnlineType(List<StickerInfo> mItems, String type) {
        List<StickerInfo> items = new ArrayList<>();
        for (StickerInfo stickerInfo : mItems) {
            if (stickerInfo.getDownloadUrl().equals(type))
                items.add(stickerInfo);
        }

        return items;
    }

    private List<StickerInfo> filterEnabled(List<StickerInfo> mItems) {
        List<StickerInfo> items = new ArrayList<>();
        for (StickerInfo stickerInfo : mItems) {
            if (stickerInfo.isLocked()) {
                items.add(stickerInfo);
            }
        }
        return items;
    }

    public List<StickerInfo> getItems() {
        // Returns an empty list rather than null when the view was never set up or the arguments
        // were missing.
        return mItems == null ? new ArrayList<StickerInfo>() : mItems;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement StickerListener is tolerated, and item clicks and
        // deletions are then not reported anywhere.
        try {
            mListener = (StickerListener) context;
        } catch (ClassCastException ignore) {
        }
    }
}
