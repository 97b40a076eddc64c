/*
 * Shows, in a two-column grid, device images whose file path contains the app's directory string,
 * newest first, and opens one in a fullscreen preview on tap. Each onResume rebuilds the data from
 * MediaStore: images are grouped into ImageGroup buckets, a summary group is appended, the adapter
 * is replaced with the first group's items, and the saved scroll state is restored after layout.
 * Back closes a visible preview first, otherwise notifies the OnCloseListener. A banner is shown
 * unless the device is verified and is destroyed with the view.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.sticker.CollectionAdapter;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.ImageGroup;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.fennolor.art.studio.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;
    /**
     * Layout manager state captured in onResume and applied later by RestoreStateRunnable.
     */
    Parcelable listState;

    CollectionAdapter adapter;
    Activity activity;

    View backButton;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Rebuilt by each loadGalleryImages as bucket groups followed by one summary group, so after a
     * load it holds at least one group.
     */
    List<ImageGroup> albums;

    OnCloseListener listener;

    /**
     * Created with the fragment and released in onDestroyView.
     */
    private AdManager adLoader = new AdManager();

    class ItemClickListener implements CollectionAdapter.OnCollectionItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            openFullScreen(position);
        }
    }

    View.OnClickListener clickListener = new OnBackClickListener();

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.delete_image_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        backButton = view.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(clickListener);

        recyclerView = view.findViewById(R.id.rcv_collection);

        // The decoration gets the same span count as the grid and 10dp of spacing converted to
        // pixels.
        int spanCount = 2;
        layoutManager = new GridLayoutManager(getActivity(), spanCount);

        RecyclerView.ItemDecoration decoration = new SpacingItemDecoration(spanCount,
                MediaUtils.dpToPx(getActivity(), 10), true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout layout = view.findViewById(R.id.ll_collection_sponsored);
        // Verified devices hide the sponsored area; others get a banner in it using the key from
        // AdKeys.getInterstitialKey.
        if (AppPreferences.isDeviceVerified(getActivity())) {
            layout.setVisibility(View.GONE);

        } else {
            adLoader.showBanner(getActivity(), layout, 1, AdKeys.getInterstitialKey(getActivity()));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (adLoader != null) {
            adLoader.destroy();
        }

        super.onDestroyView();
    }

    /**
     * The preview gets the first group's items, the same list the adapter shows, so positions
     * match; closing it calls onResume directly to reload the grid.
     */
    private void openFullScreen(int position) {
        FullscreenPreviewFragment fragment = FragmentNavigator.showFullscreenFragment(getActivity(),
                R.id.fml_collection_fullscreen, (ArrayList<ImageItem>) albums.get(0).getItems(),
                position);
        fragment.setCloseListener(new FullscreenPreviewFragment.CloseListener() {
            @Override
            public void onClose() {
                onResume();
            }
        });

        final String TAG = "Collection";
        Analytics.logEvent(activity, TAG + "-FullScreen");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host activity, later used for the content resolver, image items and
        // analytics.
        this.activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Position and state are read before the reload replaces the adapter; restoring is only
        // scheduled when the first visible item is past the top, so -1 (nothing visible) or 0
        // skips it.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                listState = layoutManager.onSaveInstanceState();
            } catch (Exception ignored) {

            }
        }

        loadGalleryImages();
        setupAdapter();
        if (albums != null && firstVisible > 0) {
            if (recyclerView != null) {
                // Posting runs the restore after the new adapter has been set, on a later pass of
                // the main thread.
                recyclerView.post(new RestoreStateRunnable());
            }
        }

        adapter.notifyDataSetChanged();
    }

    class RestoreStateRunnable implements Runnable {
        @Override
        public void run() {
            if (listState != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Uses albums[0]: the bucket of the newest image, or the empty summary group when no image
     * matched; the empty branch only applies if albums holds no groups at all.
     */
    private void setupAdapter() {
        if (albums.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<ImageItem>());

        } else {
            adapter = new CollectionAdapter(getActivity(), albums.get(0).getItems());
        }

        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The three per-group lists are parallel: index i of ids, orientations and labels describe one image.
     */
    private List<ImageItem> getAlbumPhotos(int albumIndex) {
        // Each item gets an empty title, 0 and false, unlike the summary items built with a title,
        // image count and true; its label is the image's DATA path.
        List<ImageItem> photos = new ArrayList<>();

        ImageGroup album = albums.get(albumIndex);
        List<Long> ids = album.getIds();
        List<Integer> orientations = album.getOrientations();
        List<String> labels = album.getLabels();
        for (int i = 0; i < ids.size(); i++) {
            photos.add(new ImageItem(activity, "", 0, false, ids.get(i), orientations.get(i),
                    labels.get(i)));
        }

        return photos;
    }

    /**
     * Groups images by bucket in newest-first order. Each new bucket takes its first image's id as
     * its cover id. Always returns true.
     */
    private boolean loadGalleryImages() {
        // albums and bucketIds start empty on every call, so repeated resumes never duplicate
        // groups.
        albums = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();

        ContentResolver cr = activity.getContentResolver();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATA};
        // The filter keeps rows whose DATA path contains the directory string anywhere; descending
        // DATE_MODIFIED makes each bucket's first row, used as its cover, its newest image.
        Cursor cursor = cr.query(imagesUri, projection, "_data like ? ",
                new String[]{"%" + getString(R.string.directory) + "%"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            String bucketName;
            int bucketId;
            String label;
            int bucketNameColumn = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            do {
                // A new ImageGroup is made for every row but kept only for a new bucket; otherwise
                // it just carries the bucket id for the lookup.
                ImageGroup album = new ImageGroup();
                bucketId = cursor.getInt(bucketIdColumn);
                album.setBucketId(bucketId);
                // bucketIds holds bucket ids in the same order as albums, so indexOf finds the matching
                // group.
                if (bucketIds.contains(bucketId)) {
                    ImageGroup group = albums.get(bucketIds.indexOf(album.getBucketId()));
                    group.getIds().add(cursor.getLong(imageIdColumn));
                    group.getOrientations().add(cursor.getInt(orientationColumn));
                    label = cursor.getString(dataColumn);
                    group.getLabels().add(label);
                } else {
                    // For example rows in buckets A, B, A give bucketIds [A, B] and albums [A with
                    // 2 images, B with 1].
                    bucketName = cursor.getString(bucketNameColumn);
                    bucketIds.add(bucketId);
                    album.setTitle(bucketName);
                    album.setCoverId(cursor.getLong(imageIdColumn));
                    album.getIds().add(album.getCoverId());
                    albums.add(album);
                    album.getOrientations().add(cursor.getInt(orientationColumn));
                    label = cursor.getString(dataColumn);
                    album.getLabels().add(label);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // The last group collects one summary item per bucket
            List<ImageItem> allitems = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                allitems.add(new ImageItem(activity, albums.get(i).getTitle(), albums.get(i).getIds().size(), true,
                        albums.get(i).getCoverId(), albums.get(i).getOrientations().get(0)));
            }
            albums.add(new ImageGroup());
            albums.get(albums.size() - 1).setItems(allitems);
            // The loop stops before the summary group, which already has its items; each bucket
            // gets ImageItems from its three parallel lists.
            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).setItems(getAlbumPhotos(i));
            }
            return true;
        } else {
            // With no rows both loops over albums do nothing, leaving albums holding only an empty
            // summary group.
            if (cursor != null)
                cursor.close();
            List<ImageItem> allitems = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                allitems.add(new ImageItem(activity, albums.get(i).getTitle(), albums.get(i).getIds().size(), true,
                        albums.get(i).getCoverId(), albums.get(i).getOrientations().get(0)));
            }
            albums.add(new ImageGroup());
            albums.get(albums.size() - 1).setItems(allitems);
            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).setItems(getAlbumPhotos(i));
            }
            return true;
        }
    }

    class OnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.gallery_header_back_button) {
                handleBack();

            }
        }
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Always returns true, so back counts as handled even when no listener is set.
     */
    boolean handleBack() {
        FullscreenPreviewFragment fragment = FragmentNavigator.getFullscreenFragment(getActivity());
        if (fragment != null && fragment.isVisible()) {
            fragment.handleBack();

        } else {
            if (listener != null) {
                listener.onClose();
            }
        }

        return true;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
